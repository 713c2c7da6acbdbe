/*
 * Turns the response text of a finished asynchronous query into a LogicResult. It switches on the
 * query's request code and hands the text to one ChildrenResponseParser method. Each case makes a
 * fresh LogicResult and a fresh parser, lets the parser fill the result, and returns it. Several
 * codes share one parser method. For codes 1085, 1005, 1096, 1097 and 1087, the request_type
 * parameter sent with the query is copied onto the result before parsing. Any code without a case
 * drops out of the switch and yields null.
 */
package com.veldanix.jmb.logic.children.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.children.parser.ChildrenResponseParser;

/**
 * 儿童请求的工厂，根据请求code，选择调用儿童模块解析类的哪一个方法
 *
 */
public class ChildrenRequestRouter extends AsyncQueryTask {
    /**
     * Supplies no body of its own: the method returns null whatever the request code is.
     */
    @Override
    public String getRequestBody() {
        return null;
    }

    /**
     * The same response string is read differently depending on the request code held by the
     * inherited task state, so the code must match the request that produced the response.
     */
    @Override
    public Object parseResponse(String response) {
        // The int request code is compared against fixed constants; a code with no case skips the
        // whole switch.
        switch (getRequestCode()) {
            case 1003:
                LogicResult city_site_ret = new LogicResult();
                new ChildrenResponseParser().parseChildList(city_site_ret, response);
                return city_site_ret;
            case 1004:
                LogicResult auth_check_ret = new LogicResult();
                new ChildrenResponseParser().parseAuthCheck(auth_check_ret, response);
                return auth_check_ret;
            case 1006:
                LogicResult children_db_list = new LogicResult();
                new ChildrenResponseParser().parseChildDbList(children_db_list, response);
                return children_db_list;
            case 1007:
                LogicResult child_detail_ret = new LogicResult();
                new ChildrenResponseParser().parseChildDetail(child_detail_ret, response);
                return child_detail_ret;
            // Codes 1086 and 1201 share the SMS phone detail parser, so both answers must keep the
            // same layout.
            case 1086:
            case 1201:
                LogicResult chidren_list = new LogicResult();
                new ChildrenResponseParser().parseSmsPhoneDetail(chidren_list, response);
                return chidren_list;
            case 1008:
                LogicResult chidren_list_authinfodb = new LogicResult();
                new ChildrenResponseParser().parseChildDbInfo(chidren_list_authinfodb, response);
                return chidren_list_authinfodb;
            // Codes 1007 and 1009 both go through parseChildDetail, so a change to that parser
            // affects both answers.
            case 1009:
                LogicResult child_get = new LogicResult();
                new ChildrenResponseParser().parseChildDetail(child_get, response);
                return child_get;
            case 1046:
                LogicResult child_verify = new LogicResult();
                new ChildrenResponseParser().parseEmptyResult(child_verify, response);
                return child_verify;

            case 1085:
                LogicResult payOrderRet = new LogicResult();
                // Both the params map and its request_type entry are null-checked. A 1085 response
                // is still parsed when no params were given, just without a request type on the
                // result.
                if (null != getParams() && null != getParams().get("request_type")) {
                    payOrderRet.setRequestType(getParams().get("request_type").toString());
                }
                new ChildrenResponseParser().parsePayOrder(payOrderRet, response);
                return payOrderRet;

            // These three codes share parseResultOnly. The request_type copied from params is the
            // only value set here that can differ between them.
            case 1005:
            case 1096:
            case 1097:

                LogicResult result_only = new LogicResult();
                // Only the entry is checked here, not the map, so getParams() must be non-null for
                // these three codes.
                if (getParams().get("request_type") != null) {
                    result_only.setRequestType(getParams().get("request_type").toString());
                }

                new ChildrenResponseParser().parseResultOnly(result_only, response);
                return result_only;

            case 1079:
                LogicResult is_digitalized = new LogicResult();
                new ChildrenResponseParser().parseDxdzList(is_digitalized, response);
                return is_digitalized;
            case 1080:
                LogicResult opentimestatus = new LogicResult();
                new ChildrenResponseParser().parseDescription(opentimestatus, response);
                return opentimestatus;
            case 1081:
                LogicResult dxdz_info = new LogicResult();
                new ChildrenResponseParser().parseCmInfo(dxdz_info, response);
                return dxdz_info;
            case 1082:
                LogicResult sms_list = new LogicResult();
                new ChildrenResponseParser().parseOpenStatus(sms_list, response);
                return sms_list;
            // Codes 1080 and 1083 both use parseDescription, so their responses must share one
            // layout.
            case 1083:
                LogicResult station_desc = new LogicResult();
                new ChildrenResponseParser().parseDescription(station_desc, response);
                return station_desc;
            case 1084:
                LogicResult cm_info = new LogicResult();
                new ChildrenResponseParser().parseDxdzSmsInfo(cm_info, response);
                return cm_info;
            case 1095:
                LogicResult getMessageSettingRusult = new LogicResult();
                new ChildrenResponseParser().parseMessageData(getMessageSettingRusult, response);
                return getMessageSettingRusult;
            case 1087:
                LogicResult getSetMessageSettingRusult = new LogicResult();
                // toString() is called on the entry directly, so a 1087 request needs request_type
                // in its params. Without it a NullPointerException is thrown before parsing
                // starts.
                getSetMessageSettingRusult.setRequestType(getParams().get("request_type").toString());
                new ChildrenResponseParser().parseUpdateSmsInfo(getSetMessageSettingRusult, response);
                return getSetMessageSettingRusult;
            case 1100:
                LogicResult result_1100 = new LogicResult();
                new ChildrenResponseParser().parseResult1100(result_1100, response);
                return result_1100;
            case 1101:
                LogicResult result_1101 = new LogicResult();
                new ChildrenResponseParser().parseResult1101(result_1101, response);
                return result_1101;
            case 1200:
                LogicResult result_1200 = new LogicResult();
                new ChildrenResponseParser().parseResult1200(result_1200, response);
                return result_1200;
        }
        // Reached only for codes with no case, so the caller gets null instead of a LogicResult.
        return null;
    }
}
