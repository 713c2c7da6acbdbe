/*
 * Turns a JSON response string into a typed wrapper object and records the outcome in a
 * LogicResult. parse picks a Gson target type from the action id, decodes the response with it,
 * and hands the decoded object to dispatchResult. dispatchResult copies the wrapper's code and
 * message into the result, attaches the object as data, and sets the success flag. Nothing is
 * returned, because the caller's LogicResult is filled in place.
 */
package com.veldanix.jmb.logic.recipient.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.ReservationQrCodeInfo;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.recipient.model.CheckOptionInfo;
import com.veldanix.jmb.logic.recipient.model.ErBactInfo;
import com.veldanix.jmb.logic.recipient.model.PaymnetInfo;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;

import java.lang.reflect.Type;

public class RecipientParser {
    private final String tag = "RecipientParser";

    /**
     * Success is set only when data is one of the two wrapper types and its code is exactly "0".
     * For example, code "0" gives true, while "00", "1" or null give false. Any other kind of
     * object leaves code and message null and fails, but it is still stored as data.
     */
    private void dispatchResult(LogicResult ret, Object data) {
        String code = null;
        String msg = null;
        if (data != null) {
            if (data instanceof AdultModelBaseInfo) {
                AdultModelBaseInfo info = (AdultModelBaseInfo) data;
                code = info.getCode();
                msg = info.getMessage();
            } else if (data instanceof AdultModelObjectBaseInfo) {
                AdultModelObjectBaseInfo info = (AdultModelObjectBaseInfo) data;
                code = info.getCode();
                msg = info.getMessage();

            }
            if (TextUtils.isEmpty(code) || !"0".equals(code)) {
                ret.setSuccess(false);
            } else {
                ret.setSuccess(true);
            }
        } else {
            // Null data covers both an unmapped action and a response that Gson decoded to null;
            // in both cases code and message stay null.
            ret.setSuccess(false);
        }
        ret.setCode(code);
        ret.setMessage(msg);
        ret.setData(data);
    }

    /**
     * @param response   响应结果
     * @param actionName action
     */
    public void parse(LogicResult ret, String response, int actionName) {
        // Stays null for any action not listed below, which skips decoding entirely.
        Type type = null;
        switch (actionName) {
            //adult
            case R.id.getRegistrationListUrl_action:
                type = new TypeToken<AdultModelBaseInfo<RegistrationInfo>>() {
                }.getType();
                break;
            case R.id.getRegistrationDetailUrl_action:
                type = new TypeToken<AdultModelObjectBaseInfo<RegistrationInfo>>() {
                }.getType();
                break;
            case R.id.cancelRegistrationUrl_action:
                type = new TypeToken<AdultModelObjectBaseInfo<LogicResult>>() {
                }.getType();
                break;
            case R.id.getApplicationListUrl_action:
                type = new TypeToken<AdultModelBaseInfo<ErBactInfo>>() {
                }.getType();
                break;

            case R.id.getApplicationDetailUrl_action:
                type = new TypeToken<AdultModelObjectBaseInfo<ErBactInfo>>() {
                }.getType();
                break;
            case R.id.cancelApplicationUrl_action:
                type = new TypeToken<AdultModelObjectBaseInfo<LogicResult>>() {
                }.getType();
                break;
            // Plain numeric ids sit beside resource ids in the same switch, and case labels must
            // be distinct, so any clash between them would stop compilation.
            case 1024:
                type = new TypeToken<AdultModelBaseInfo<ReservationInfo>>() {
                }.getType();
                break;
            case 1026:
                type = new TypeToken<AdultModelObjectBaseInfo<ReservationQrCodeInfo>>() {
                }.getType();
                break;

            case 1060:
                type = new TypeToken<AdultModelObjectBaseInfo<PaymnetInfo>>() {
                }.getType();
                break;
            case 1005:
                type = new TypeToken<AdultModelObjectBaseInfo<LogicResult>>() {
                }.getType();
                break;
            case 1007:
                type = new TypeToken<AdultModelObjectBaseInfo<PersonInfo>>() {
                }.getType();
                break;
            case 1009:
                type = new TypeToken<AdultModelObjectBaseInfo<LogicResult>>() {
                }.getType();
                break;
            case 1025:
                type = new TypeToken<AdultModelObjectBaseInfo<ReservationInfo>>() {
                }.getType();
                break;
            // Ids that share a target type fall through to one TypeToken; several actions, here
            // and above, use LogicResult as the payload type.
            case 1100:
            case 1101:
                type = new TypeToken<AdultModelObjectBaseInfo<ChildrenAuthenticationInfo>>() {
                }.getType();
                break;
            case 1027:
            case 1046:
                type = new TypeToken<AdultModelObjectBaseInfo<LogicResult>>() {
                }.getType();
                break;

            case 1108:
                type = new TypeToken<AdultModelObjectBaseInfo<CheckOptionInfo>>() {
                }.getType();
                break;
            default:
                break;
        }
        Object data = null;
        if (type != null) {
            // A new Gson instance is built on each call. Malformed JSON makes Gson throw
            // JsonSyntaxException, which is not caught here, so it reaches the caller and ret is
            // left unfilled.
            data = new Gson().fromJson(response, type);
        }
        // Runs even when no type matched, so ret is marked failed for unknown actions.
        dispatchResult(ret, data);
    }
}
