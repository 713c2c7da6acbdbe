/*
 * Builds the requests for user accounts and sends each one through a new UserQueryTask, with a
 * numeric request id and this object as the listener. The requests cover login, registration,
 * password change and reset, SMS codes, logout, binding, push settings, agreements and user
 * detail. Parameters go into a ContentValues, with password fields hashed by Md5Utils.md5. They
 * are either folded into the "url" by StringUtils.buildUrl or passed separately under
 * "params_contentvalues", and some calls add a "request_type" that the task copies into the result
 * title. When a task finishes, onResponse matches the same id, applies side effects to
 * UserDbHelper or the AppDroid singleton, and posts a success or failure message code through
 * BaseLogic. Many public methods only delegate to one builder, so they share its request id and
 * result codes.
 */
package com.veldanix.jmb.logic.user.logic;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.manager.UserInfoManager;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.Md5Utils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class UserLogic extends BaseLogic implements AsyncQueryListener {
    @Override
    public void onResponse(int requestId, Response response) {
        // Request id 2019100910 is forwarded as a message with the same number before the response
        // is read, so its result code and payload are ignored.
        if (requestId == 2019100910) {
            sendEmptyMessage(2019100910);
            return;
        }
        // Posting -100 does not return. The switch below still runs, and because the code is not
        // Succeed, every listed id then also posts its empty failure message.
        if (response.getCode() == Response.ResponseCode.NetworkUnavailable) {
            sendEmptyMessage(-100);
        }

        // Every case follows one pattern. Succeed with a valid LogicResult posts the success code.
        // Succeed with a present but invalid result posts the failure code carrying either the
        // result or only its message, depending on the case. Any other code, or a null result,
        // posts the failure code with no object. Ids not listed here, such as 1002 from
        // uploadDeviceInfo, fall to default and post nothing.
        switch (requestId) {
            case 1047:
                // The result is the object UserQueryTask.parseResponse built for this id, which is
                // always a LogicResult for the ids handled here.
                LogicResult lrUserUpdatePwd = (LogicResult) response.getResult();
                // For id 1047 (changePassword), the parsed UserInfo payload is written through
                // UserDbHelper.updatePassword before 2092 is posted. Any receiver of the success
                // message therefore runs after the local store was told about the change.
                if (response.getCode() == Response.ResponseCode.Succeed && lrUserUpdatePwd != null && lrUserUpdatePwd.isValid()) {
                    //修改成功
                    UserDbHelper.getInstance().updatePassword((UserInfo) lrUserUpdatePwd.getPayload());
                    sendMessage(2092, lrUserUpdatePwd!=null ? lrUserUpdatePwd.getResponseMessage() : null);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrUserUpdatePwd != null && !lrUserUpdatePwd.isValid()) {
                    sendMessage(2093, lrUserUpdatePwd!=null ? lrUserUpdatePwd.getResponseMessage() : null);
                } else {
                    //修改失败
                    sendEmptyMessage(2093);
                }
                break;
            case 1055:
                LogicResult lrLogOff = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrLogOff != null && lrLogOff.isValid()) {
                    // A successful logout clears these four AppDroid login flags before anyone
                    // hears of it.
                    AppDroid.getInstance().isLoggingOut=false;
                    AppDroid.getInstance().userHasPhone=false;
                    AppDroid.getInstance().isWxLogin = false;
                    AppDroid.getInstance().isQqLogin = false;
                    // The whole result is posted. Its title holds the reason passed to
                    // logOffWithReason, and it stays unset for a plain logOff because request_type
                    // was null.
                    sendMessage(2102, lrLogOff);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrLogOff != null && !lrLogOff.isValid()) {
                    sendMessage(2103, lrLogOff);
                } else {
                    sendEmptyMessage(2103);
                }
                break;
            case 1057://绑定账号
                LogicResult lrBindAccount = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrBindAccount != null && lrBindAccount.isValid()) {
                    //绑定成功
                    sendMessage(2106, lrBindAccount.getResponseMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrBindAccount != null && !lrBindAccount.isValid()) {
                    // Binding failure posts the whole result, while binding success on the line
                    // above posts only the response message string.
                    sendMessage(2107, lrBindAccount);
                } else {
                    //绑定失败
                    sendEmptyMessage(2107);
                }
                break;
            case 1000:
                LogicResult lrLogin = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrLogin != null && lrLogin.isValid()) {
                    //登录成功
                    if (TextUtils.equals("1", lrLogin.getTitle()) && lrLogin.getPayload() != null) {
                        //自动登录
                        UserInfo userInfo = (UserInfo) lrLogin.getPayload();
                        // The user is saved only when the title, which is the autoLogin value sent
                        // as request_type, equals "1" and a payload exists. For example,
                        // login(..., "1", ...) saves the user, while a call with autoLogin null
                        // only posts 2000.
                        UserDbHelper.getInstance().save(userInfo);
                        // userHasPhone becomes true only for a non-empty phone; a null or "" phone
                        // sets it false.
                        AppDroid.getInstance().userHasPhone = !TextUtils.isEmpty(userInfo.getPhone());
                    }
                    // 2000 is posted for every valid login, whether or not the user was saved
                    // above.
                    sendMessage(2000, lrLogin);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrLogin != null && !lrLogin.isValid()) {
                    sendMessage(2001, lrLogin);
                } else {
                    //登录失败
                    sendEmptyMessage(2001);
                }
                break;
            case 1001:
                LogicResult lrRegister = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrRegister != null && lrRegister.isValid()) {
                    //注册成功
                    sendMessage(2002, lrRegister);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrRegister != null && !lrRegister.isValid()) {
                    // Registration failure posts only the message string, while success posts the
                    // whole LogicResult.
                    sendMessage(2003, lrRegister.getResponseMessage());
                } else {
                    //注册失败
                    sendEmptyMessage(2003);
                }
                break;
            case 999://推送设置
                LogicResult lrUserSetting = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrUserSetting != null && lrUserSetting.isValid()) {
                    // Id 999 is sent by both setPushEnabled and setAgreeProtocol, so 1998 and 1999
                    // cannot tell the receiver which of the two calls produced them.
                    sendMessage(1998, lrUserSetting);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrUserSetting != null && !lrUserSetting.isValid()) {
                    sendMessage(1999, lrUserSetting.getResponseMessage());
                } else {
                    sendEmptyMessage(1999);
                }
                break;
            case 1229:
                LogicResult lrUserCodeConfirm = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrUserCodeConfirm != null && lrUserCodeConfirm.isValid()) {
                    sendMessage(2624, lrUserCodeConfirm);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrUserCodeConfirm != null && !lrUserCodeConfirm.isValid()) {
                    sendMessage(2625, lrUserCodeConfirm);
                } else {
                    sendEmptyMessage(2625);
                }
                break;
            case 998:
                LogicResult lrCommitConfirm = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrCommitConfirm != null && lrCommitConfirm.isValid()) {
                    // Id 998 comes from sendVerifyCode and its aliases. Success posts only the
                    // server message, while failure posts the whole result.
                    sendMessage(1996, lrCommitConfirm.getResponseMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrCommitConfirm != null && !lrCommitConfirm.isValid()) {
                    sendMessage(1997, lrCommitConfirm);
                } else {
                    sendEmptyMessage(1997);
                }
                break;
            case 997:
                LogicResult lrUserForget = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrUserForget != null && lrUserForget.isValid()) {
                    // Id 997 comes from resetPassword, the variant that carries a confirm code.
                    sendMessage(1994, lrUserForget);
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrUserForget != null && !lrUserForget.isValid()) {
                    sendMessage(1995, lrUserForget.getResponseMessage());
                } else {
                    sendEmptyMessage(1995);
                }
                break;
            case 996:
                LogicResult lrResetPwd = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && lrResetPwd != null && lrResetPwd.isValid()) {
                    // Id 996 (resetPasswordByMobile) posts the parsed payload rather than the
                    // LogicResult, so receivers of 1992 get whatever parseNameAndCity stored.
                    sendMessage(1992, lrResetPwd.getPayload());
                } else if (response.getCode() == Response.ResponseCode.Succeed && lrResetPwd != null && !lrResetPwd.isValid()) {
                    sendMessage(1993, lrResetPwd.getResponseMessage());
                } else {
                    sendEmptyMessage(1993);
                }
                break;
            case 1102://校验注册用户
                LogicResult mCheckNameResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mCheckNameResult != null && mCheckNameResult.isValid()) {
                    // Id 1102 (checkLoginName) posts the payload built by parseCheckName.
                    sendMessage(2204, mCheckNameResult.getPayload());
                } else if (response.getCode() == Response.ResponseCode.Succeed && mCheckNameResult != null && !mCheckNameResult.isValid()) {
                    sendMessage(2205, mCheckNameResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2205);
                }
                break;
            case 1129: //用户协议
                LogicResult mLogicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    // The whole result is posted, so receivers of 2258 can read its title, which
                    // holds the agreement type sent by queryUserType.
                    sendMessage(2258, mLogicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2259, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2259);
                }
                break;
            case 1190: //查询用户状态
                LogicResult mStatusResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mStatusResult != null && mStatusResult.isValid()) {
                    // Id 1190 (queryUserStatus) posts the payload from parseCheckNameMessage on
                    // success.
                    sendMessage(2546, mStatusResult.getPayload());
                } else if (response.getCode() == Response.ResponseCode.Succeed && mStatusResult != null && !mStatusResult.isValid()) {
                    sendMessage(2547, mStatusResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2547);
                }
                break;
            case 1227://第三方账户射袋绑定关系
                LogicResult mBindLogicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mBindLogicResult != null && mBindLogicResult.isValid()) {
                    // Id 1227 posts the whole result for both success and failure. The title
                    // carries the requestType given to setOtherNickName.
                    sendMessage(2620, mBindLogicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && mBindLogicResult != null && !mBindLogicResult.isValid()) {
                    sendMessage(2621, mBindLogicResult);
                } else {
                    sendEmptyMessage(2621);
                }
                break;
            case 1206://用户详情
                LogicResult mDetailLogicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mDetailLogicResult != null && mDetailLogicResult.isValid()) {
                    // Id 1206 (queryUserDetail and its aliases) posts the payload from
                    // parseUserOtherInfo.
                    sendMessage(2576, mDetailLogicResult.getPayload());
                } else if (response.getCode() == Response.ResponseCode.Succeed && mDetailLogicResult != null && !mDetailLogicResult.isValid()) {
                    sendMessage(2577, mDetailLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2577);
                }
                break;
            case 1228://第三方账户射袋解绑关系
                LogicResult mUnbindLogicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && mUnbindLogicResult != null && mUnbindLogicResult.isValid()) {
                    sendMessage(2622, mUnbindLogicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && mUnbindLogicResult != null && !mUnbindLogicResult.isValid()) {
                    // Unlike 1227, failure for id 1228 posts only the message string, while
                    // success posts the whole result.
                    sendMessage(2623, mUnbindLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2623);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户注册
     *
     * @param name      用户注册姓名
     * @param password  用户注册密码
     * @param password2 用户注册确认密码
     * @param code      用户注册验证码
     */
    public void register(String name, String password, String password2, String code, String phone, String isAgreeProtocol) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", name);
        // If md5 throws, the trace is printed and the password keys are left out, but the request
        // below is still sent.
        try {
            cv.put("new_login_password", Md5Utils.md5(password));
            cv.put("again_login_password", Md5Utils.md5(password2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("confirm_code", code);
        cv.put("mobile_number", phone);
        cv.put("is_agree_protocol", isAgreeProtocol);
        HashMap<String, Object> params = new HashMap<>();
        // All fields are encoded into the query string of the register URL. A key whose value is
        // null is still handed to buildUrl.
        params.put("url", StringUtils.buildUrl(AppConfig.getRegisterUrl(), cv));
        new UserQueryTask().send(this, null, 1001, params);
    }

    /**
     * 修改密码
     *
     * @param oldPwd  旧密码
     * @param newPwd  新密码
     * @param newPwd2 再次输入的新密码
     */
    public void changePassword(String oldPwd, String newPwd, String newPwd2) {
        ContentValues cv = new ContentValues();
        try {
            // The current user's name is read inside the try block. If there is no user, the
            // exception is caught before any password is put, and the request still goes out with
            // an empty parameter set.
            cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            cv.put("old_login_password", Md5Utils.md5(oldPwd));
            cv.put("new_login_password", Md5Utils.md5(newPwd));
            cv.put("again_login_password", Md5Utils.md5(newPwd2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getUpdateLoginPasswordUrl(), cv));
        // Results return under id 1047, as 2092 or 2093.
        new UserQueryTask().send(this, null, 1047, params);
    }

    /**
     * 第三方登录
     *
     * @param name      用户名
     * @param password  密码
     * @param autoLogin 自动登录标记
     * @param photoUrl  用户头像
     * @param typeName  登录类型
     * @param nickName  昵称
     */
    public void loginWithoutCode(String name, String password, String autoLogin, String photoUrl, String typeName, String nickName) {
        // Passing a null code leaves confirm_code null in the request, which is the only
        // difference from login.
        login(name, password, autoLogin, photoUrl, typeName, nickName, null);
    }

    /**
     * 登录 包括第三方登录
     *
     * @param name      用户名
     * @param password  密码
     * @param autoLogin 自动登录标记
     * @param photoUrl  用户头像
     * @param typeName  登录类型
     * @param nickName  昵称
     * @param code      验证码
     */
    public void login(String name, String password, String autoLogin, String photoUrl, String typeName, String nickName, String code) {
        ContentValues cv = new ContentValues();
        cv.put("login_name", name);
        try {
            // A non-empty photo URL is percent-encoded as UTF-8 before being added; an empty or
            // null one is left out.
            if (!TextUtils.isEmpty(photoUrl)) {
                cv.put("photo_url", URLEncoder.encode(photoUrl, "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("login_type", typeName);
        cv.put("nick_name", nickName);
        try {
            // The password is hashed only when autoLogin is null and the password is non-empty.
            // Any non-null autoLogin sends the password exactly as given; for example, autoLogin
            // "1" with "abc" sends "abc".
            if (autoLogin == null && !TextUtils.isEmpty(password)) {
                cv.put("login_password", Md5Utils.md5(password));
            } else {
                cv.put("login_password", password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("auto_login", autoLogin);
        cv.put("confirm_code", code);
        HashMap<String, Object> params = new HashMap<>();
        // Unlike register, login keeps the bare URL and passes the parameters separately under
        // params_contentvalues.
        params.put("url", AppConfig.getLoginUrl());
        params.put("params_contentvalues", cv);
        // autoLogin doubles as request_type, so it becomes the result title that onResponse
        // compares with "1".
        params.put("request_type", autoLogin);
        new UserQueryTask().send(this, null, 1000, params);
    }

    public void checkPhone(String phone) {
        ContentValues cv = new ContentValues();
        cv.put("phone", phone);
        HashMap<String, Object> params = new HashMap<>();
    }

    /**
     * 上传信息
     */
    public void uploadDeviceInfo() {
        // Until AppDroid.sdkInitialized is true the call returns without sending, so an early call
        // drops the upload rather than queueing it.
        if (!AppDroid.getInstance().sdkInitialized) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("device_type", "1002");
        // The same JPush registration ID is sent under two different keys.
        cv.put("device_push_id", JPushInterface.getRegistrationID(AppDroid.getInstance().getApplicationContext()));
        cv.put("deviceTokenStr", JPushInterface.getRegistrationID(AppDroid.getInstance().getApplicationContext()));
        cv.put("brand", Build.BRAND); //品牌
        cv.put("model", Build.MODEL); //型号
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getSaveDeviceUrl());
        params.put("params_contentvalues", cv);
        // Id 1002 has no case in UserQueryTask or onResponse. The parsed result is null and no
        // message is posted, apart from -100 when the network is unavailable.
        new UserQueryTask().send(this, null, 1002, params);
    }

    /**
     * 设置是否打开推送消息
     */
    public void setPushEnabled(String name, boolean pushEnabled) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", name);
        cv.put("is_push", pushEnabled ? "1" : "0");// 1是开启推送，0是关闭推送
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getUpdatePushSettingUrl(), cv));
        // Results return under id 999, as 1998 or 1999.
        new UserQueryTask().send(this, null, 999, params);
    }

    /**
     * 设置是否同意用户协议
     */
    public void setAgreeProtocol(String name, String code, String isAgreeProtocol) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", name);
        cv.put("is_agree_protocol", isAgreeProtocol);
        HashMap<String, Object> params = new HashMap<>();
        // This uses the same URL and id 999 as setPushEnabled, so its result arrives through the
        // same case in onResponse.
        params.put("url", StringUtils.buildUrl(AppConfig.getUpdatePushSettingUrl(), cv));
        new UserQueryTask().send(this, null, 999, params);
    }

    /**
     * 通过手机验证码 设置密码
     *
     * @param phone    手机号
     * @param newPwd1  新密码
     * @param newPwd2  再次输入的新密码
     */
    public void resetPasswordByMobile(String phone, String newPwd1, String newPwd2) {
        ContentValues cv = new ContentValues();
        cv.put("mobile_number", phone);
        try {
            // Unlike resetPassword, no confirm code is sent here; the result comes back under id
            // 996.
            cv.put("new_login_password", Md5Utils.md5(newPwd1));
            cv.put("again_login_password", Md5Utils.md5(newPwd2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getSetNewPasswordUrl(), cv));
        new UserQueryTask().send(this, null, 996, params);
    }

    /**
     * 根据手机号 请求验证码
     *
     * @param mobileNumber 手机号
     */
    public void requestSmsCode(String mobileNumber, String type) {
        // login_name is sent as null on this path.
        sendVerifyCode(mobileNumber, null, type);
    }

    /**
     * 发送手机验证码
     *
     * @param mobile    手机号
     * @param loginName 用户名
     */
    public void sendVerifyCode(String mobile, String loginName, String type) {
        ContentValues cv = new ContentValues();
        cv.put("mobile_number", mobile);
        cv.put("login_name", loginName);
        cv.put("code_type", type);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getConfirmCodeUrl(), cv));
        // Results return under id 998, as 1996 or 1997.
        new UserQueryTask().send(this, null, 998, params);
    }

    /**
     * 通过手机号、密码与验证码重置密码
     *
     * @param phoneNumber 手机号
     * @param confirmCode 验证码
     * @param password    重置密码
     * @param rePassword  再次重置密码
     */
    public void resetPassword(String phoneNumber, String confirmCode, String password, String rePassword) {
        ContentValues cv = new ContentValues();
        cv.put("mobile_number", phoneNumber);
        cv.put("confirm_code", confirmCode);
        try {
            cv.put("new_login_password", Md5Utils.md5(password));
            cv.put("again_login_password", Md5Utils.md5(rePassword));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        // The reset goes to the confirm-code check URL under id 997, with the result posted as
        // 1994 or 1995.
        params.put("url", StringUtils.buildUrl(AppConfig.getCheckConfirmCodeUrl(), cv));
        new UserQueryTask().send(this, null, 997, params);
    }

    public void logOff() {
        // A null reason leaves isLogOff null and the result title unset.
        logOffWithReason(null);
    }

    /**
     * 登出
     *
     * @param logout 登出标记
     */
    public void logOffWithReason(String logout) {
        ContentValues cv = new ContentValues();
        cv.put("isLogOff", logout);
        // The user name and session id are added only when a current user exists; otherwise only
        // isLogOff is sent.
        if (AppDroid.getInstance().getUserInfo() != null) {
            cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            cv.put("sessionId", AppDroid.getInstance().getUserInfo().getSessionId());
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getLogoutUrl());
        params.put("params_contentvalues", cv);
        // The reason also becomes request_type, which UserQueryTask copies into the result title.
        params.put("request_type", logout);
        new UserQueryTask().send(this, null, 1055, params);
    }

    /**
     * 三方登录绑定账户
     *
     * @param mobileNumber 手机号码
     * @param confirmCode  验证码
     * @param userName     用户名
     * @param userId       用户Id
     */
    public void bindAccount(String mobileNumber, String confirmCode, String userName, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("mobile_number", mobileNumber);
        cv.put("confirm_code", confirmCode);
        cv.put("user_name", userName);
        cv.put("userId", userId);
        HashMap<String, Object> params = new HashMap<>();
        // The URL comes from the AppConfig.CHECK_PHONE_CONFIRM_CODE_URL field rather than a
        // getter, and the parameters are appended to it as a query string.
        params.put("url", StringUtils.buildUrl(AppConfig.CHECK_PHONE_CONFIRM_CODE_URL, cv));
        new UserQueryTask().send(this, null, 1057, params);
    }

    /**
     * 校验用户是否已注册
     */
    public void checkLoginName(String userName) {
        ContentValues cv = new ContentValues();
        cv.put("login_name", userName);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getCheckLoginNameUrl(), cv));
        // Results return under id 1102, as 2204 with the payload or 2205 with the message.
        new UserQueryTask().send(this, null, 1102, params);
    }

    /**
     * 请求用户协议
     *
     * @param type 查询类型
     */
    public void queryUserType(String type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("device_type", "1002");
        // user_name is added only when AppDroid reports a logged-in user, so anonymous requests
        // carry just type and device_type.
        if (AppDroid.getInstance().isLoggedIn()) {
            cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getUserProtocolUrl());
        params.put("params_contentvalues", cv);
        // The type becomes the result title, which lets one 2258 handler tell agreement types
        // apart.
        params.put("request_type", type);
        new UserQueryTask().send(this, null, 1129, params);
    }

    /**
     * 登录前 查询用户权限
     */
    public void queryUserStatus() {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> params = new HashMap<>();
        // An empty ContentValues is passed, so buildUrl receives no parameters for this call.
        params.put("url", StringUtils.buildUrl(AppConfig.getShowMsgUrl(), cv));
        new UserQueryTask().send(this, null, 1190, params);
    }

    //简单用户信息-id
    public void queryUserDetail(String id) {
        ContentValues cv = new ContentValues();
        cv.put("userId", id);
        HashMap<String, Object> params = new HashMap<>();
        // Results return under id 1206, as 2576 with the payload or 2577 with the message.
        params.put("url", StringUtils.buildUrl(AppConfig.USER_OTHER_INFO_URL, cv));
        new UserQueryTask().send(this, null, 1206, params);
    }

    //绑定射袋账号
    public void setOtherNickName(String userId, String otherId, String nick, String requestType) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("otherId", otherId);
        cv.put("nickName", nick);
        // requestType is sent both as the type field and as request_type, so it also ends up in
        // the result title.
        cv.put("type", requestType);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getBindOtherIdUrl());
        params.put("params_contentvalues", cv);
        params.put("request_type", requestType);
        new UserQueryTask().send(this, null, 1227, params);
    }
    //查询绑定账号
    public void queryRelation(String otherId, String requestType) {
        ContentValues cv = new ContentValues();
        // The value passed as otherId is sent under the "userId" key, together with the type, to
        // the unbind URL.
        cv.put("userId", otherId);
        cv.put("type", requestType);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getUnbindOtherIdUrl());
        params.put("params_contentvalues", cv);
        params.put("request_type", requestType);
        new UserQueryTask().send(this, null, 1228, params);
    }

    public void verifyUserCode(String userId, String code, String requestType) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("code", code);
        HashMap<String, Object> params = new HashMap<>();
        // The request goes to the logoff URL under id 1229. requestType is not sent as a field; it
        // only becomes the result title, and the result is posted as 2624 or 2625.
        params.put("url", AppConfig.getLogOffUrl());
        params.put("params_contentvalues", cv);
        params.put("request_type", requestType);
        new UserQueryTask().send(this, null, 1229, params);
    }

    public void requestAgreement(String type) {
        // requestAgreement and getAgreement both delegate to queryUserType, so their results come
        // back as 2258 or 2259.
        queryUserType(type);
    }

    public void getAgreement(String type) {
        queryUserType(type);
    }

    /**
     * 请求手机验证码
     */
    public void sendVerificationCode(String mobile, String type) {
        // This two-argument overload sends a null login name. The three-argument overload below
        // passes one through; both report under id 998.
        requestSmsCode(mobile, type);
    }

    public void sendVerificationCode(String mobile, String loginName, String type) {
        sendVerifyCode(mobile, loginName, type);
    }

    /**
     * This is the same request as the two-argument sendVerificationCode.
     */
    public void getVerificationCode(String mobile, String type) {
        requestSmsCode(mobile, type);
    }

    /**
     * 校验手机验证码并绑定手机号，结果同 bindAccount
     */
    public void checkVerifyCode(String mobile, String confirmCode, String userId) {
        // The current user's name is used when one exists; otherwise null is sent. The result
        // comes back as 2106 or 2107.
        String userName = AppDroid.getInstance().getUserInfo() != null ? AppDroid.getInstance().getUserInfo().getName() : null;
        bindAccount(mobile, confirmCode, userName, userId);
    }

    public void bindPhone(String mobile, String confirmCode, String userName, String userId) {
        // bindPhone and modifyPhone send the identical bindAccount request, so their callers
        // cannot tell the results apart.
        bindAccount(mobile, confirmCode, userName, userId);
    }

    public void modifyPhone(String mobile, String confirmCode, String userName, String userId) {
        bindAccount(mobile, confirmCode, userName, userId);
    }

    public void requestUserOtherInfo(String userId) {
        // requestUserOtherInfo and getAccountInfo both reduce to queryUserDetail under id 1206.
        queryUserDetail(userId);
    }

    public void getAccountInfo(String userId) {
        queryUserDetail(userId);
    }

    public void thirdPartyLogin(String name, String password, String autoLogin, String photoUrl, String typeName, String nickName) {
        // thirdPartyLogin and autoLogin are identical. Whether the password is hashed and the user
        // saved depends only on the autoLogin argument.
        loginWithoutCode(name, password, autoLogin, photoUrl, typeName, nickName);
    }

    public void autoLogin(String name, String password, String autoLogin, String photoUrl, String typeName, String nickName) {
        loginWithoutCode(name, password, autoLogin, photoUrl, typeName, nickName);
    }

    public void bindThirdAccount(String userId, String otherId, String nickName, String requestType) {
        // The result returns under id 1227, as 2620 or 2621.
        setOtherNickName(userId, otherId, nickName, requestType);
    }

    public void mergeAccount(String userId, String code, String requestType) {
        // The result returns under id 1229, as 2624 or 2625.
        verifyUserCode(userId, code, requestType);
    }

    public void unbindThirdAccount(String userId, String requestType) {
        // The value passed as userId is sent through queryRelation under id 1228.
        queryRelation(userId, requestType);
    }

    public void cancelAccount(String reason) {
        // cancelAccount and unsubscribe both send a logout with the reason, so the result is 2102
        // or 2103 with the reason as its title.
        logOffWithReason(reason);
    }

    public void unsubscribe(String reason) {
        logOffWithReason(reason);
    }

    /**
     * 设置消息提醒，同 setPushEnabled
     */
    public void setMessageRemind(String userId, boolean enabled) {
        // The user is looked up by id in UserInfoManager. An unknown id sends a null user_name,
        // but the request is still made.
        UserInfo user = UserInfoManager.getInstance().getUserInfo(userId);
        setPushEnabled(user != null ? user.getName() : null, enabled);
    }

    public void updateRemindPush(String name, boolean enabled) {
        // Results return under id 999, as 1998 or 1999.
        setPushEnabled(name, enabled);
    }

    /**
     * 切换城市前清除当前城市保存的登录用户
     */
    public void clearUser() {
        // Only users saved under the currently selected city code are deleted, and nothing happens
        // when that code is empty. No request is sent and no message is posted.
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        if (!TextUtils.isEmpty(cityCode)) {
            UserDbHelper.getInstance().deleteByCityCode(cityCode);
        }
    }
}
