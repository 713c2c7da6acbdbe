/*
 * Turns JSON responses from the server into LogicResult contents, one method per response shape.
 * Each method reads the top-level "code" and "message" and marks the result successful only when
 * code is "0". It then maps the "data" object into a model object, a string, or the raw
 * JSONObject. Where a UserInfo is built, its city code comes from the city currently selected in
 * SharedPrefsDbUtil rather than from the response, which is part of the key UserDbHelper uses for
 * its rows. A body that is not valid JSON is logged and leaves the result untouched.
 */
package com.veldanix.jmb.logic.user.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.CheckNameInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.user.model.UserOtherInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户信息解析器
 */
public class UserInfoParser {

    private static final String TAG = "UserInfoParser";

    /**
     * Maps the full user payload, including login type and session id, into a UserInfo. optString
     * returns "" for a missing key, so fields the server omits hold empty strings rather than
     * null.
     */
    public void parseUserInfo(LogicResult result, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            // Only "0" counts as success. The "1" branch and the else both set false, so "1", any
            // other code and a missing code (optString gives "") all end as failure.
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            // The code is stored even when empty, so a caller can tell a missing code ("") from an
            // explicit one such as "1".
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            // optJSONObject returns null when "data" is absent or is not an object; setData is
            // then skipped and the result keeps whatever data it already held.
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setName(dataObject.optString("user_name"));
                userInfo.setPhone(dataObject.optString("mobile_number"));
                userInfo.setPhotoUrl(dataObject.optString("user_photo"));
                userInfo.setPassword(dataObject.optString("login_password"));
                userInfo.setRemind_is_push(dataObject.optString("remind_is_push"));
                // The city code is not taken from the response but from the currently selected
                // city, so the built user is tied to that city when stored.
                userInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                userInfo.setLogin_type(dataObject.optString("login_type"));
                userInfo.setNick_name(dataObject.optString("nick_name"));
                userInfo.setIs_agree_protocol(dataObject.optString("is_agree_protocol"));
                userInfo.setUserId(dataObject.optString("userId"));
                userInfo.setSessionId(dataObject.optString("sessionId"));
                userInfo.setR_login_name(dataObject.optString("r_login_name"));

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取原始数据json对象
     */
    public void parseData(LogicResult result, String jsonStr) {
        // Uses the same status handling, but passes the data JSONObject itself to the result,
        // leaving field extraction to the caller.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                result.setData(dataObject);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取用户电话
     */
    public void parseMobile(LogicResult result, String jsonStr) {
        // The result data becomes the mobile_number string, which is "" when data exists without
        // that key.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                // A string, not a UserInfo, is stored here, so callers must cast the result data
                // accordingly.
                result.setData(dataObject.optString("mobile_number"));
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取用户名称、密码和所在的城市
     */
    public void parseNameAndCity(LogicResult result, String jsonStr) {
        // Builds a UserInfo holding only name, password and the selected city code; every other
        // field is left unset.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setName(dataObject.optString("user_name"));
                userInfo.setPassword(dataObject.optString("login_password"));
                userInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取完整的用户信息
     */
    public void parseFullUserInfo(LogicResult result, String jsonStr) {
        // Works like parseUserInfo but never reads login_type, so that field stays unset on the
        // returned UserInfo.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setName(dataObject.optString("user_name"));
                userInfo.setPhone(dataObject.optString("mobile_number"));
                userInfo.setPhotoUrl(dataObject.optString("user_photo"));
                userInfo.setPassword(dataObject.optString("login_password"));
                userInfo.setRemind_is_push(dataObject.optString("remind_is_push"));
                userInfo.setIs_agree_protocol(dataObject.optString("is_agree_protocol"));
                userInfo.setUserId(dataObject.optString("userId"));
                userInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                userInfo.setSessionId(dataObject.optString("sessionId"));
                userInfo.setNick_name(dataObject.optString("nick_name"));
                userInfo.setR_login_name(dataObject.optString("r_login_name"));

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }


    /**
     * 获取用户名称、密码和所在的城市
     */
    public void parseNameAndPassword(LogicResult result, String jsonStr) {
        // Reads the same three fields as parseNameAndCity and yields an equal UserInfo for the
        // same input.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setName(dataObject.optString("user_name"));
                userInfo.setPassword(dataObject.optString("login_password"));
                userInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取rawData
     */
    public void parseRawData(LogicResult result, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));
            // Unlike parseData, setData is called unconditionally, so a missing or non-object
            // "data" replaces any earlier data with null.
            result.setData(jsonObject.optJSONObject("data"));
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取用户验证结果
     */
    public void parseCheckName(LogicResult result, String jsonStr) {
        // Builds a CheckNameInfo from data.type and data.message. That inner message goes into the
        // info object, while the top-level message stays on the result.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                CheckNameInfo userInfo = new CheckNameInfo();
                userInfo.setType(dataObject.optString("type"));
                userInfo.setMessage(dataObject.optString("message"));

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取用户协议
     */
    public void parseAgreement(LogicResult result, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                // All three protocol fields are copied as strings, has_protocol included, so
                // callers compare text rather than a boolean.
                AgreementInfo userInfo = new AgreementInfo();
                userInfo.setHas_protocol(dataObject.optString("has_protocol"));
                userInfo.setProtocol_url(dataObject.optString("protocol_url"));
                userInfo.setUser_protocol(dataObject.optString("user_protocol"));

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 验证用户名称返回信息
     */
    public void parseCheckNameMessage(LogicResult result, String jsonStr) {
        // Uses the same CheckNameInfo type as parseCheckName but fills only showMsg and openUrl,
        // leaving type and message unset.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                CheckNameInfo info = new CheckNameInfo();
                info.setShowMsg(dataObject.optString("showMsg"));
                info.setOpenUrl(dataObject.optString("openUrl"));

                result.setData(info);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 账户和个人信息
     */
    public void parseUserOtherInfo(LogicResult result, String jsonStr) {
        // Builds a UserOtherInfo from camelCase keys, unlike the snake_case keys the user payloads
        // above use. Flags such as canEditPhoto, canEditPhone and hasPassword are copied as
        // strings, with "" when absent.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String responseCode = jsonObject.optString("code");
            if (!StringUtils.isEmpty(responseCode) && "0".equals(responseCode)) {
                result.setSuccess(true);
            } else if (!StringUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                result.setSuccess(false);
            } else {
                result.setSuccess(false);
            }
            result.setCode(responseCode);
            result.setMessage(jsonObject.optString("message"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                UserOtherInfo userInfo = new UserOtherInfo();
                userInfo.setUserPhoto(dataObject.optString("userPhoto"));
                userInfo.setUserNickName(dataObject.optString("userNickName"));
                userInfo.setEditPhotoMsg(dataObject.optString("editPhotoMsg"));
                userInfo.setCanEditPhoto(dataObject.optString("canEditPhoto"));
                userInfo.setUserId(dataObject.optString("userId"));
                userInfo.setEditPhoneMsg(dataObject.optString("editPhoneMsg"));
                userInfo.setCanEditPhone(dataObject.optString("canEditPhone"));
                userInfo.setMobilePhone(dataObject.optString("mobilePhone"));
                userInfo.setWxNickName(dataObject.optString("wxNickName"));
                userInfo.setQqNickName(dataObject.optString("qqNickName"));
                userInfo.setHasPassword(dataObject.optString("hasPassword"));

                result.setData(userInfo);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, ex);
        }
    }


}
