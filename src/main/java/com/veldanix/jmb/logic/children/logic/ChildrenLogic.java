/*
 * Builds the query parameters for the children and SMS screens' server calls and turns each call's
 * asynchronous reply into a handler message code. A request method fills a ContentValues with the
 * call's fields and puts a "url" into a parameter map, sometimes with a "request_type" entry. The
 * sending methods pass that map to a new ChildrenRequestRouter, with this object as the listener
 * and a fixed request id. onQueryResult matches on those same ids and calls BaseLogic.sendMessage
 * with a success or failure code. The object keeps no fields of its own, so concurrent requests
 * are told apart only by their request id.
 */
package com.veldanix.jmb.logic.children.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns async query results into handler messages and builds the query parameters for the children
 * screens. Each request id in the switch pairs with a success code and a failure code. 1006 maps
 * to 2012/2013, 1079 maps
 * to 2150/2151, 1080 to 2152/2153, 1081 to 2154/2155, 1082 to 2156/2157, 1083 to 2158/2159, 1084
 * to 2160/2161, 1085 to 2162/2163, 1086 to 2164/2165, 1087 to 2166/2167, 1095 to 2180/2181, 1096
 * to 2182/2183, 1097 to 2184/2185, 1100 to 2200/2201, 1101 to 2202/2203, 1200 to 2340/2341 and
 * 1201 to 2342/2343. A new request method must use an id that has a case here, or its result is
 * dropped.
 */
public class ChildrenLogic extends BaseLogic implements AsyncQueryListener {
    /**
     * Receives every reply for this listener. It checks two special cases first, then maps the
     * request id to a message code. How much of the LogicResult goes with the message differs per
     * case: the whole object, its data, its message, or nothing. The receiver for a code must read
     * the payload type that its case sends.
     */
    @Override
    public void onQueryResult(int requestId, Response rp) {
        // This id is handled before the response is read at all. rp is never dereferenced on this
        // path, so the reply's code and result do not matter here, and the message carries no
        // payload.
        if(requestId == 2019100910) {
            sendMessage(2019100910);
            return;
        }
        // There is no return here, so a network failure produces two messages. First -100 is sent,
        // then the switch below runs and sends the request's own failure code without a payload.
        // For example, a network failure on 1006 sends -100 and then 2013.
        if (rp.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }
        // Declared once and reassigned in every case, because Java does not allow a separate local
        // with the same name in each case of one switch block.
        LogicResult lrt;
        // Every case uses the same three-way test. If the code is Succeed and the result is
        // non-null and isSuccess() is true, the success code is sent. If the code is Succeed and
        // the result is non-null but isSuccess() is false, the failure code is sent with a
        // payload. Anything else sends the failure code alone. An id with no case here sends
        // nothing beyond a possible -100.
        switch (requestId) {
            case 1003:
                // The cast runs before the response code is checked. A reply of any code must
                // therefore carry either null or a LogicResult, or this line throws
                // ClassCastException.
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 1003 hands over the whole LogicResult rather than just its data, so the
                    // receiver of 2006 can read both the data and the message.
                    sendMessage(2006, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    // The server answered, but the LogicResult reports failure. Its message
                    // travels with 2007 so the screen can show the server's text.
                    sendMessage(2007, lrt.getMessage());
                } else {
                    // This is reached when the response code is not Succeed, or when the result is
                    // null despite Succeed. 2007 then carries no payload, so its receiver must
                    // cope with an empty message object.
                    sendMessage(2007);
                }
                break;
            case 1004:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // As with 1003, the whole result is passed with 2008 rather than only its
                    // data.
                    sendMessage(2008, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2009, lrt.getMessage());
                } else {
                    sendMessage(2009);
                }
                break;
            case 1005:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For 1005, success carries the message text (getMessage), not the data. The
                    // receiver of 2010 therefore gets a String-like payload.
                    sendMessage(2010, lrt.getMessage());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2011, lrt.getMessage());
                } else {
                    sendMessage(2011);
                }
                break;
            case 1006:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 2012 carries only getData(). The request for this id is sent by
                    // getChildrenList below.
                    sendMessage(2012, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2013, lrt.getMessage());
                } else {
                    sendMessage(2013);
                }
                break;
            case 1007:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 2014 carries the data of the detail request sent by buildChildCodeOnlyValue.
                    sendMessage(2014, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2015, lrt.getMessage());
                } else {
                    sendMessage(2015);
                }
                break;
            case 1008:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 2016 answers putChildInfo. It passes the full LogicResult, so both data and
                    // message reach the receiver.
                    sendMessage(2016, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2017, lrt.getMessage());
                } else {
                    sendMessage(2017);
                }
                break;
            case 1009:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For the delete call, success also sends getMessage(). 2018 and 2019
                    // therefore both carry text when the server answered.
                    sendMessage(2018, lrt.getMessage());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2019, lrt.getMessage());
                } else {
                    sendMessage(2019);
                }
                break;
            case 1046:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // The contact update built by putChildContact reports success as message text
                    // under 2090.
                    sendMessage(2090, lrt.getMessage());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2091, lrt.getMessage());
                } else {
                    sendMessage(2091);
                }
                break;
            case 1079:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // From 1079 to 1086, most success branches pass getData(). The exceptions are
                    // 1085 (below) and 1087, which pass the whole LogicResult.
                    sendMessage(2150, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2151, lrt.getMessage());
                } else {
                    sendMessage(2151);
                }
                break;
            case 1080:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2152, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2153, lrt.getMessage());
                } else {
                    sendMessage(2153);
                }
                break;
            case 1081:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2154, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2155, lrt.getMessage());
                } else {
                    sendMessage(2155);
                }
                break;
            case 1082:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2156, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2157, lrt.getMessage());
                } else {
                    sendMessage(2157);
                }
                break;
            case 1083:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2158, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2159, lrt.getMessage());
                } else {
                    sendMessage(2159);
                }
                break;
            case 1084:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2160, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2161, lrt.getMessage());
                } else {
                    sendMessage(2161);
                }
                break;
            case 1085:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 1085 sends the entire result with 2162, matching requestChildRebuy, whose
                    // map may also carry a request_type.
                    sendMessage(2162, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2163, lrt.getMessage());
                } else {
                    sendMessage(2163);
                }
                break;
            case 1086:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2164, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2165, lrt.getMessage());
                } else {
                    sendMessage(2165);
                }
                break;
            case 1087:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 1087 sends the entire result with 2166; requestChildPhoneFlag sends this id.
                    sendMessage(2166, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2167, lrt.getMessage());
                } else {
                    sendMessage(2167);
                }
                break;
            case 1095:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2180, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2181, lrt.getMessage());
                } else {
                    sendMessage(2181);
                }
                break;
            case 1096:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For 1096, both the success branch and the logical-failure branch pass the
                    // whole LogicResult rather than a message string. The receivers of 2182 and
                    // 2183 read the same payload type.
                    sendMessage(2182, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    // 2183 carries the full LogicResult here, unlike most failure codes in this
                    // switch, which carry only getMessage().
                    sendMessage(2183, lrt);
                } else {
                    sendMessage(2183);
                }
                break;
            case 1097:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For 1097, success sends the message text, but the failure branch below sends
                    // the whole result. 2184 and 2185 therefore carry different payload types.
                    sendMessage(2184, lrt.getMessage());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2185, lrt);
                } else {
                    sendMessage(2185);
                }
                break;
            case 1100:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // 2200 answers requestPersonName and carries the full LogicResult.
                    sendMessage(2200, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2201, lrt.getMessage());
                } else {
                    sendMessage(2201);
                }
                break;
            case 1101:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    sendMessage(2202, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2203, lrt.getMessage());
                } else {
                    sendMessage(2203);
                }
                break;
            case 1200:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For 1200, both branches pass the whole LogicResult, as in 1096, so the
                    // receiver gets data and message whichever way the server decides.
                    sendMessage(2340, lrt);
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2341, lrt);
                } else {
                    sendMessage(2341);
                }
                break;
            case 1201:
                lrt = (LogicResult) rp.getResult();
                if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && lrt.isSuccess()) {
                    // For 1201, success passes only getData(), while the failure branch passes the
                    // full LogicResult.
                    sendMessage(2342, lrt.getData());
                } else if (rp.getResponseCode() == Response.ResponseCode.Succeed && lrt != null && !lrt.isSuccess()) {
                    sendMessage(2343, lrt);
                } else {
                    sendMessage(2343);
                }
                break;
        }
    }

    //组装孩子用户账号验证完全的值
    public void putChildAccountValues(String childShortCode, String childCode, String childName, String childBirthDate,
                                      String childPassword, String operationType) {
        // The six fields are put into the URL built by StringUtils.buildUrl from the find address.
        // The request goes out as 1003, whose reply comes back as 2006 or 2007.
        ContentValues cv = new ContentValues();
        cv.put("child_short_code", childShortCode);
        cv.put("child_code", childCode);
        cv.put("child_name", childName);
        cv.put("child_birth_date", childBirthDate);
        cv.put("child_password", childPassword);
        cv.put("operation_type", operationType);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildFindUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1003, parameters);
    }

    //组装父母提交注册接种信息的值
    public void putChildRegistrationValues(String name, String birth, String mobPhone, String childCode, String imuno,
                                           String cid, String operationType) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("birth", birth);
        cv.put("mobPhone", mobPhone);
        cv.put("childCode", childCode);
        cv.put("imuno", imuno);
        cv.put("cid", cid);
        cv.put("operation_type", operationType);
        Map<String, Object> parameters = new HashMap<String, Object>();
    }

    //组装孩子code值
    public void putChildCodeValue(String childCode) {
        // Sends 1004 with only child_code in the URL built from the bind address. The reply
        // arrives as 2008 (the full result) or 2009.
        ContentValues cv = new  ContentValues();
        cv.put("child_code", childCode);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildBindUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1004, parameters);
    }

    //生成孩子code对象
    public void putChildCodeOnlyValue(String childCode) {
        // Same shape as putChildCodeValue, but built on the unbind address and sent as 1005.
        // Success is reported as 2010 with message text.
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildUnbindUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1005, parameters);
    }

    //生成带空类型的child_code对象
    public void putChildCodeWithEmptyType(String childCode) {
        // Delegates with "" as the type. The type key is then present with an empty value rather
        // than left out.
        putUserChildType(childCode, "");
    }

    //生成userName, child_code, type对象
    public void putUserChildType(String childCode, String type) {
        ContentValues cv = new ContentValues();
        // The user name comes from the AppDroid singleton's current user. getUserInfo() must
        // return a non-null object here, or this line throws NullPointerException.
        cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
        cv.put("child_code", childCode);
        cv.put("type", type);
        Map<String, Object> parameters = new HashMap<String, Object>();
    }

    //孩子信息录入值
    public void putChildRecord(String userName, String childCode, String stationCode, String childName, String childBirthDate, String childSex, String childBirthWeight, String childBloodType, String childIdCard, String childBirthHospital, String childBirthDoctor, String childBirthCode, String childBirthStatus, String childParentName, String childParentCompany, String childParentIdCard, String childMotherName, String childMotherCompany, String childMotherIdCard, String childMobileNumber, String childPhoneNumber, String childResidenceAddress, String childAddress, String childPostAddress, String childEmail1, String childEmail2, String childRemark, String b001Date, String b063Date) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", userName);
        cv.put("child_code", childCode);
        cv.put("station_code", stationCode);
        cv.put("child_name", childName);
        cv.put("child_birth_date", childBirthDate);
        cv.put("child_sex", childSex);
        cv.put("child_birth_weight", childBirthWeight);
        cv.put("child_blood_type", childBloodType);
        cv.put("child_id_card", childIdCard);
        cv.put("child_birth_hospital", childBirthHospital);
        cv.put("child_birth_doctor", childBirthDoctor);
        cv.put("child_birth_code", childBirthCode);
        cv.put("child_birth_status", childBirthStatus);
        cv.put("child_parent_name", childParentName);
        cv.put("child_parent_company", childParentCompany);
        cv.put("child_parent_id_card", childParentIdCard);
        cv.put("child_monther_name", childMotherName);
        cv.put("child_monther_company", childMotherCompany);
        cv.put("child_monther_id_card", childMotherIdCard);
        cv.put("child_mobile_number", childMobileNumber);
        cv.put("child_phone_number", childPhoneNumber);
        cv.put("child_residence_address", childResidenceAddress);
        cv.put("child_address", childAddress);
        cv.put("child_post_address", childPostAddress);
        cv.put("child_email_1", childEmail1);
        cv.put("child_email_2", childEmail2);
        cv.put("child_remark", childRemark);
        cv.put("b001_date", b001Date);
        cv.put("b063_date", b063Date);
        Map<String, Object> parameters = new HashMap<String, Object>();
    }

    //用ChildrenInfo对象组装值
    public void putChildInfo(ChildrenInfo childInfo) {
        ContentValues cv = new ContentValues();
        // As in putUserChildType, the name is read from the AppDroid singleton rather than from a
        // parameter, so a user must be set before this call.
        cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
        cv.put("child_code", childInfo.getChild_code());
        cv.put("station_code", childInfo.getStation_code());
        cv.put("child_name", childInfo.getChild_name());
        cv.put("child_birth_date", childInfo.getChild_birth_date());
        cv.put("child_sex", childInfo.getChild_sex());
        cv.put("child_birth_weight", childInfo.getChild_birth_weight());
        cv.put("child_blood_type", childInfo.getChild_blood_type());
        cv.put("child_id_card", childInfo.getChild_id_card());
        cv.put("child_birth_hospital", childInfo.getChild_birth_hospital());
        cv.put("child_birth_doctor", childInfo.getChild_birth_doctor());
        cv.put("child_birth_code", childInfo.getChild_birth_code());
        cv.put("child_birth_status", childInfo.getChild_birth_status());
        cv.put("child_parent_name", childInfo.getChild_parent_name());
        cv.put("child_parent_company", childInfo.getChild_parent_company());
        cv.put("child_parent_id_card", childInfo.getChild_parent_id_card());
        cv.put("child_monther_name", childInfo.getChild_monther_name());
        cv.put("child_monther_company", childInfo.getChild_monther_company());
        cv.put("child_monther_id_card", childInfo.getChild_monther_id_card());
        cv.put("child_mobile_number", childInfo.getChild_mobile_number());
        cv.put("child_phone_number", childInfo.getChild_phone_number());
        cv.put("child_residence_address", childInfo.getChild_residence_address());
        cv.put("child_address", childInfo.getChild_address());
        cv.put("child_post_address", childInfo.getChild_post_address());
        cv.put("child_email_1", childInfo.getChild_email_1());
        cv.put("child_email_2", childInfo.getChild_email_2());
        cv.put("child_remark", childInfo.getChild_remark());
        cv.put("child_school", childInfo.getChild_school());
        cv.put("child_grade", childInfo.getChild_grade());
        cv.put("child_class", childInfo.getChild_class());
        cv.put("b001_date", childInfo.getB001_date());
        cv.put("b063_date", childInfo.getB063_date());
        cv.put("parity", childInfo.getParity());
        cv.put("gestationalWeeks", childInfo.getGestationalWeeks());
        cv.put("gestationalDays", childInfo.getGestationalDays());
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Unlike the other senders, the values do not go through StringUtils.buildUrl. The bare
        // save address goes under "url" and the ContentValues under "params_contentvalues", so the
        // router gets the fields separately from the address.
        parameters.put("url", AppConfig.getChildSaveUrl());
        parameters.put("params_contentvalues", cv);
        // Sent as 1008; the reply arrives as 2016 (the full result) or 2017.
        new ChildrenRequestRouter().request(this, null, 1008, parameters);
    }

    //child code only model builder
    public void buildChildCodeOnlyValue(String childCode) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // child_code goes into the URL built from the detail address. This is request 1007,
        // answered by 2014 with the result's data, or by 2015.
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildDetailUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1007, parameters);
    }
    //child contact builder
    public void putChildContact(String childCode, String cid, String childMobileNumber, String childAddress) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        cv.put("cid", cid);
        cv.put("child_mobile_number", childMobileNumber);
        cv.put("child_address", childAddress);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // All four contact fields go into the URL built from the update address. The result is
        // 1046, answered by 2090 with message text, or by 2091.
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildUpdateUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1046, parameters);
    }

    //根据城市区域码请求接口
    public void requestByCityCode(String city_code) {
        ContentValues cv = new ContentValues();
        cv.put("city_code", city_code);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // This base address is read from a static field of AppConfig, not a getter. The same holds
        // for the other sms* and health addresses below. Sent as 1079; the reply arrives as 2150
        // or 2151.
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsOpenTypeUrl, cv));
        new ChildrenRequestRouter().request(this, null, 1079, parameters);
    }

    //根据孩子码和手机号请求接口
    public void requestChildPhoneBind(String child_code, String phone_num) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("phone_num", phone_num);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Sent as 1201. Success arrives as 2342 with the data, and a logical failure as 2343 with
        // the whole LogicResult.
        parameters.put("url", StringUtils.buildUrl(AppConfig.checkRefundSmsUrl, cv));
        new ChildrenRequestRouter().request(this, null, 1201, parameters);
    }

    //根据城市区域码, type向服务器请求接口
    public void requestCityType(String city_code, String type) {
        ContentValues cv = new ContentValues();
        cv.put("city_code", city_code);
        cv.put("type", type);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsRecommondDescUrl, cv));
        // city_code and type go into the URL. Sent as 1080; the reply arrives as 2152 (data) or
        // 2153.
        new ChildrenRequestRouter().request(this, null, 1080, parameters);
    }

    //根据孩子码查请求接口
    public void requestChildByCode(String child_code) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsGetChildByCodeUrl, cv));
        // Sent as 1081; the reply arrives as 2154 (data) or 2155.
        new ChildrenRequestRouter().request(this, null, 1081, parameters);
    }

    //根据孩子码请求接口
    public void requestChildStatus(String child_code) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsCheckStatusUrl, cv));
        // Sent as 1082; the reply arrives as 2156 (data) or 2157.
        new ChildrenRequestRouter().request(this, null, 1082, parameters);
    }

    //根据城市区域码和孩子码请求接口
    public void requestCityChildCode(String city_code, String child_code) {
        ContentValues cv = new ContentValues();
        cv.put("city_code", city_code);
        cv.put("child_code", child_code);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsCheckPriceUrl, cv));
        // This method uses 1084, while requestChildTypeMobile below uses 1083. Ids follow the
        // switch, not the order of the methods. The reply arrives as 2160 or 2161.
        new ChildrenRequestRouter().request(this, null, 1084, parameters);
    }

    //请求孩子的type, mobile
    public void requestChildTypeMobile(String child_code, String type, String mobile_phone) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("type", type);
        cv.put("mobile_phone", mobile_phone);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsCheckMobileUrl, cv));
        // Sent as 1083; the reply arrives as 2158 (data) or 2159.
        new ChildrenRequestRouter().request(this, null, 1083, parameters);
    }

    //请求孩子的是否复购
    public void requestChildRebuy(String child_code, String is_rebuy, String phone_num, String city_code, String type) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("is_rebuy", is_rebuy);
        cv.put("phone_num", phone_num);
        cv.put("city_code", city_code);
        cv.put("type", type);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsPayInfoUrl, cv));
        // TextUtils.isEmpty is true for both null and "", so request_type is added only for a
        // non-empty type. For example, type "2" adds request_type "2", while a null type leaves
        // the key out. The type still goes into the URL values above in both cases.
        if (!TextUtils.isEmpty(type)) {
            parameters.put("request_type", type);
        }
        // Sent as 1085; success arrives as 2162 with the full LogicResult.
        new ChildrenRequestRouter().request(this, null, 1085, parameters);
    }

    //根据孩子码、支付宝账号和手机号请求接口
    public void requestChildAliAccount(String child_code, String aliaccount, String phone_num) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("aliaccount", aliaccount);
        cv.put("phone_num", phone_num);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsRefundSmsUrl, cv));
        // Sent as 1200. Both success (2340) and logical failure (2341) carry the full LogicResult.
        new ChildrenRequestRouter().request(this, null, 1200, parameters);
    }

    //根据孩子码请求接口
    public void requestChildCodeNext(String child_code) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsInfoUrl, cv));
        // Sent as 1086; the reply arrives as 2164 (data) or 2165.
        new ChildrenRequestRouter().request(this, null, 1086, parameters);
    }

    //根据孩子码、手机号和flag请求接口
    public void requestChildPhoneFlag(String child_code, String mobile_phone, String phone_id, String flag, String user_name) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("mobile_phone", mobile_phone);
        cv.put("phone_id", phone_id);
        cv.put("flag", flag);
        cv.put("user_name", user_name);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.smsUpdatePhoneUrl, cv));
        // Unlike requestChildRebuy, the flag goes in as request_type without an emptiness check. A
        // null flag is stored as a null value, which a HashMap accepts. Sent as 1087.
        parameters.put("request_type", flag);
        new ChildrenRequestRouter().request(this, null, 1087, parameters);
    }

    //根据孩子码和用户名请求接口
    public void requestChildUserName(String childCode, String userName) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        cv.put("user_name", userName);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The base address comes from a getter here. Sent as 1101; the reply arrives as 2202
        // (data) or 2203 (message).
        parameters.put("url", StringUtils.buildUrl(AppConfig.getAuthenticateUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1101, parameters);

    }

    //根据personCode、姓名和手机号请求接口
    public void requestPersonName(String personCode, String name, String mobPhone) {
        ContentValues cv = new ContentValues();
        // The keys mix styles: personCode and name, but mob_phone. The server reads them exactly
        // as written, so renaming one changes the query. Sent as 1100; the reply arrives as 2200
        // or 2201.
        cv.put("personCode", personCode);
        cv.put("name", name);
        cv.put("mob_phone", mobPhone);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.getSubmitAuthenticateUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1100, parameters);
    }

    //根据孩子码和用户名请求接口
    public void requestChildTypeUser(String childCode, String user_name) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        cv.put("user_name", user_name);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.childHealthUrl, cv));
        // Sent as 1095; the reply arrives as 2180 with the data, or 2181.
        new ChildrenRequestRouter().request(this, null, 1095, parameters);

    }

    //根据孩子码、flag和用户名请求接口
    public void requestChildFlagUser(String child_code, String flag, String user_name) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("flag", flag);
        cv.put("user_name", user_name);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.saveChildHealthUrl, cv));
        // As in requestChildPhoneFlag, the flag is both a URL value and request_type, set without
        // a check. The reply to 1096 carries the full LogicResult on both of its branches.
        parameters.put("request_type", flag);
        new ChildrenRequestRouter().request(this, null, 1096, parameters);
    }

    //根据孩子码、用户名和is_english请求接口
    public void requestChildEnglish(String child_code, String user_name, String is_english) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", child_code);
        cv.put("user_name", user_name);
        cv.put("is_english", is_english);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("url", StringUtils.buildUrl(AppConfig.sendDaemonUrl, cv));
        // Sent as 1097. Success arrives as 2184 with message text, while a logical failure arrives
        // as 2185 with the whole result.
        new ChildrenRequestRouter().request(this, null, 1097, parameters);
    }

    /**
     * 儿童列表；结果为 2012（data 为 ChildrenDBInfo 列表）或 2013。
     */
    public void getChildrenList(String userId, String childType) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("child_type", childType);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Both user_id and child_type go into the URL, even when one of them is null. The list
        // reply comes back through the 1006 case.
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildListUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1006, parameters);
    }

    /**
     * 删除儿童档案；结果为 2018（提示语）或 2019。
     */
    public void deleteChild(String childCode) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // child_code is the only value in the URL built from the delete address. The reply is
        // handled by the 1009 case, which passes message text on both server-answered branches.
        parameters.put("url", StringUtils.buildUrl(AppConfig.getChildDeleteUrl(), cv));
        new ChildrenRequestRouter().request(this, null, 1009, parameters);
    }
}
