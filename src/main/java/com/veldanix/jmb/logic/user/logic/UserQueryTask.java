/*
 * Turns the raw response text of each request that UserLogic sends into a LogicResult, picking the
 * UserInfoParser method by the request id read from the task itself. For ids 1000, 1055, 1129 and
 * 1227 to 1229, it first copies any "request_type" parameter into the result title.
 * UserLogic.onResponse reads that title, for example comparing it with "1" to detect an
 * auto-login, and forwards it to listeners. Every id that onResponse handles, apart from
 * 2019100910, has a matching case here.
 */
package com.veldanix.jmb.logic.user.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.user.parser.UserInfoParser;

/**
 * 按请求号选择对应的解析方式
 */
public class UserQueryTask extends AsyncQueryTask {
    @Override
    public String getBodyContent() {
        // Returns null for every request, so this task adds no body content of its own.
        return null;
    }

    @Override
    public Object parseResponse(String response) {
        int requestId = getRequestIdValue();
        switch (requestId) {
            case 1047:
                LogicResult lrUserUpdatePwd = new LogicResult();
                // The parseNameAndPassword payload is cast to UserInfo by onResponse for id 1047,
                // so this parser must keep producing a UserInfo.
                new UserInfoParser().parseNameAndPassword(lrUserUpdatePwd, response);
                return lrUserUpdatePwd;

            case 1057:
                LogicResult lrBindAccount = new LogicResult();
                new UserInfoParser().parseRawData(lrBindAccount, response);
                return lrBindAccount;

            case 1055:
                LogicResult lrLogOff = new LogicResult();
                // When request_type is absent, as with a plain logOff, the title stays unset.
                if (getParams().get("request_type") != null) {
                    lrLogOff.setTitle(getParams().get("request_type").toString());
                }
                new UserInfoParser().parseRawData(lrLogOff, response);
                return lrLogOff;
            case 1102:
                LogicResult lrCheckName = new LogicResult();
                new UserInfoParser().parseCheckName(lrCheckName, response);
                return lrCheckName;
            case 1000:
                LogicResult lrLogin = new LogicResult();
                if (getParams().get("request_type") != null) {
                    lrLogin.setTitle(getParams().get("request_type").toString());
                }
                // The title must be set before parsing so that onResponse can compare it with "1"
                // to decide whether to save the user.
                new UserInfoParser().parseUserInfo(lrLogin, response);
                return lrLogin;
            case 1001:
                LogicResult lrRegister = new LogicResult();
                new UserInfoParser().parseFullUserInfo(lrRegister, response);
                return lrRegister;
            case 999:
                LogicResult lrUserSetting = new LogicResult();
                new UserInfoParser().parseFullUserInfo(lrUserSetting, response);
                return lrUserSetting;
            case 998:
                LogicResult lrUserForget = new LogicResult();
                // Id 998 (verification code) and the 1227 to 1229 group below share parseData.
                new UserInfoParser().parseData(lrUserForget, response);
                return lrUserForget;
            case 997:
                LogicResult lrResetLoginPwd = new LogicResult();
                new UserInfoParser().parseMobile(lrResetLoginPwd, response);
                return lrResetLoginPwd;
            case 996:
                LogicResult lrNickAndCity = new LogicResult();
                new UserInfoParser().parseNameAndCity(lrNickAndCity, response);
                return lrNickAndCity;

            case 1129: //用户协议
                LogicResult lrUserType = new LogicResult();
                if (getParams().get("request_type") != null) {
                    lrUserType.setTitle(getParams().get("request_type").toString());
                }
                new UserInfoParser().parseAgreement(lrUserType, response);
                return lrUserType;
            case 1190: //权限
                LogicResult lrUserStatus = new LogicResult();
                new UserInfoParser().parseCheckNameMessage(lrUserStatus, response);
                return lrUserStatus;
            // The three binding and logoff ids share one branch, so all of them get the
            // request_type title and parseData.
            case 1227://第三方账户射袋绑定关系
            case 1228://第三方账户射袋解绑关系
            case 1229:
                LogicResult lrBindLogicResult = new LogicResult();
                if (getParams().get("request_type") != null) {
                    lrBindLogicResult.setTitle(getParams().get("request_type").toString());
                }
                new UserInfoParser().parseData(lrBindLogicResult, response);
                return lrBindLogicResult;
            case 1206: //用户详情
                LogicResult lrUserDetailLogicResult = new LogicResult();
                new UserInfoParser().parseUserOtherInfo(lrUserDetailLogicResult, response);
                return lrUserDetailLogicResult;
            default:
                // Ids with no case, such as 1002 from uploadDeviceInfo, get null; onResponse has
                // no case for them either.
                return null;
        }
    }
}
