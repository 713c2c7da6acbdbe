/*
 * Turns a reply string into a typed model and records on a LogicResult whether the server accepted
 * it. parse picks the Gson target type from the request id, deserializes the string, and passes
 * the object to applyResult. applyResult reads the code and message and sets validity, request
 * type, message and payload. GrowthQueryTask calls parse for every reply.
 */
package com.veldanix.jmb.logic.growthrecord.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.logic.growthrecord.model.TagInfo;

import java.lang.reflect.Type;

public class GrowthParser {
    private static final String TAG = "GrowthParser";

    /**
     * Example: code "0" gives valid true. Code "1" gives valid false with the server's message. A
     * null object, or one of neither base type, leaves code and message null and valid false.
     */
    private void applyResult(LogicResult mResponseResult, Object object) {
        String code = null;
        String message = null;
        boolean valid = false;
        if (null != object) {
            if (object instanceof AdultModelBaseInfo) {
                AdultModelBaseInfo info = (AdultModelBaseInfo) object;
                code = info.getCode();
                message = info.getMessage();
            } else if (object instanceof AdultModelObjectBaseInfo) {
                AdultModelObjectBaseInfo info = (AdultModelObjectBaseInfo) object;
                code = info.getCode();
                message = info.getMessage();
            }
            if (!TextUtils.isEmpty(code) && "0".equals(code)) {
                valid = true;
            }
        }
        mResponseResult.setValid(valid);
        // The server code, not a request id, is stored as the result's request type.
        mResponseResult.setRequestType(code);
        mResponseResult.setResponseMessage(message);
        // The payload is set even when the result is invalid, so callers of getPayload must check
        // validity first.
        mResponseResult.setPayload(object);
    }

    public void parse(LogicResult mResponseResult, String responseString, int requestId) {
        Object object = null;
        Type type = null;
        // These ids must match the request ids in GrowthLogic. An id with no case here, such as
        // 1157, leaves type null, so nothing is parsed and the result is invalid.
        switch (requestId) {
            case 1152:
                type = new TypeToken<AdultModelObjectBaseInfo<GrowthInfo>>() {
                }.getType();
                break;
            case 1153:
                type = new TypeToken<AdultModelObjectBaseInfo<HWInfo>>() {
                }.getType();
                break;
            case 1154:
                type = new TypeToken<AdultModelBaseInfo<HWInfo>>() {
                }.getType();
                break;
            case 1155:
                type = new TypeToken<AdultModelBaseInfo<HWInfo>>() {
                }.getType();
                break;
            case 1156:
                type = new TypeToken<AdultModelObjectBaseInfo<HWInfo>>() {
                }.getType();
                break;
            case 1158:
                type = new TypeToken<AdultModelObjectBaseInfo<GrowthInfo>>() {
                }.getType();
                break;
            case 1159:
                type = new TypeToken<AdultModelBaseInfo<TagInfo>>() {
                }.getType();
                break;
            case 1160:
                type = new TypeToken<AdultModelObjectBaseInfo<GrowthInfo>>() {
                }.getType();
                break;
        }
        if (type != null)
            object = new Gson().fromJson(responseString, type);
        applyResult(mResponseResult, object);
    }
}
