/*
 * Turns the JSON replies of the message calls into model objects on a LogicResult. Every public
 * parse method first runs parseHead, which sets success and message and usually code. If the text
 * is not a JSON object nothing else happens; otherwise the method reads data in the shape that
 * call expects and sets it only when that shape is present. Field values come through optString,
 * so missing keys read as empty strings, and opt adds a second key for fields the server may name
 * two ways. toMessageInfo and toAdInfo are public static and need no parser instance.
 */
package com.veldanix.jmb.logic.message.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.message.model.JrkdDetailInfo;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.logic.message.model.VersionInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关接口返回的解析. 返回格式为 {code, message, data}，code 为 "0" 时成功.
 */
public class MessageResponseParser {

    private static final String TAG = "MessageResponseParser";

    /**
     * Fills success, code and message; returns the body, or null when it is not a JSON object.
     */
    private JSONObject parseHead(LogicResult result, String str, boolean setCode) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            // Success needs code to read exactly "0": a numeric 0 becomes "0" through optString
            // and passes, while "00" or a missing code fails.
            result.setSuccess(!StringUtils.isEmpty(code) && "0".equals(code));
            // With setCode false, whatever code result already held is left alone.
            if (setCode) {
                result.setCode(code);
            }
            result.setMessage(jsonObj.optString("message"));
            // Returned even when code is not "0", so callers go on to parse data in failure
            // replies too.
            return jsonObj;
        } catch (JSONException e) {
            Logger.error(TAG, e);
        } catch (NullPointerException e) {
            Logger.error(TAG, e);
        }
        // On failure null is returned and every caller stops before touching data.
        return null;
    }

    /**
     * Reads key first and asks StringUtils.isEmpty whether to fall back to other; with other null
     * the first value is returned as is. For {"id":"3","ad_id":"7"} the result is "3".
     */
    private static String opt(JSONObject obj, String key, String other) {
        String value = obj.optString(key);
        if (StringUtils.isEmpty(value) && other != null) {
            value = obj.optString(other);
        }
        return value;
    }

    /**
     * 解析一条消息.
     */
    public static MessageInfo toMessageInfo(JSONObject obj) {
        // Every field is set, so no field stays null: absent keys give empty strings.
        MessageInfo info = new MessageInfo();
        info.setMessage_code(obj.optString("message_code"));
        info.setMessage_type(obj.optString("message_type"));
        info.setMessage_title(obj.optString("message_title"));
        info.setMessage_content(obj.optString("message_content"));
        info.setMessage_time(obj.optString("message_time"));
        // The only field with an explicit fallback: a reply without is_read yields "0".
        info.setIs_read(obj.optString("is_read", "0"));
        info.setChild_code(obj.optString("child_code"));
        info.setVaccine_code(obj.optString("vaccine_code"));
        info.setElm_error_msg(obj.optString("elm_error_msg"));
        info.setNo_read_count(obj.optString("no_read_count"));
        info.setStay_time(obj.optString("stay_time"));
        info.setMessageTypeNew(obj.optString("messageTypeNew"));
        info.setEvalId(obj.optString("evalId"));
        info.setContentUrl(obj.optString("contentUrl"));
        return info;
    }

    /**
     * Never returns null: a null array gives an empty list and non-object entries are skipped, so
     * [{...}, 5, {...}] yields two messages.
     */
    private List<MessageInfo> toMessageList(JSONArray array) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    list.add(toMessageInfo(obj));
                }
            }
        }
        return list;
    }

    /**
     * data 为对象时解析成一条消息.
     */
    private void parseSingleMessage(LogicResult result, String str, boolean setCode) {
        // Shared by the three single-message parsers, which differ only in whether code is
        // written.
        JSONObject jsonObj = parseHead(result, str, setCode);
        if (jsonObj == null) {
            return;
        }
        JSONObject data = jsonObj.optJSONObject("data");
        // If data is missing or not an object, result's data keeps its earlier value.
        if (data != null) {
            result.setData(toMessageInfo(data));
        }
    }

    /**
     * 消息类型列表: data 为消息数组.
     */
    public void parseMessageTypeList(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONArray array = jsonObj.optJSONArray("data");
        // Unlike parseMessageList, data that is not an array leaves result's data untouched
        // instead of setting an empty list.
        if (array != null) {
            result.setData(toMessageList(array));
        }
    }

    /**
     * 消息列表: data 为消息数组，或者带 list 数组的对象.
     */
    public void parseMessageList(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONArray array = jsonObj.optJSONArray("data");
        // Falls back to the list inside an object, for replies shaped like
        // {"data":{"list":[...]}}.
        if (array == null && jsonObj.optJSONObject("data") != null) {
            array = jsonObj.optJSONObject("data").optJSONArray("list");
        }
        // Always sets a list, empty when neither shape matched, so readers get a list and not
        // null.
        result.setData(toMessageList(array));
    }

    /**
     * 读消息（标记已读）. The code set by the query (the message code) is kept.
     */
    public void parseUnreadInfo(LogicResult result, String str) {
        // The existing code on result survives because the flag is false.
        parseSingleMessage(result, str, false);
    }

    /**
     * 各种新消息的数量，data 为一条消息（含 no_read_count）.
     */
    public void parseUnreadCountInfo(LogicResult result, String str) {
        parseSingleMessage(result, str, true);
    }

    /**
     * 删除消息的结果.
     */
    public void parseUnreadSummary(LogicResult result, String str) {
        parseSingleMessage(result, str, true);
    }

    /**
     * 停留时间: data 为含 stay_time 的对象或直接为时间.
     */
    public void parseStayTime(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONObject data = jsonObj.optJSONObject("data");
        if (data != null) {
            result.setData(toMessageInfo(data));
        } else if (!StringUtils.isEmpty(jsonObj.optString("data"))) {
            MessageInfo info = new MessageInfo();
            info.setStay_time(jsonObj.optString("data"));
            result.setData(info);
        }
    }

    /**
     * 广告列表，加到 result 已有的列表之后.
     */
    public void parseAdList(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONArray array = jsonObj.optJSONArray("data");
        // Without a data array, result's list is neither changed nor created.
        if (array == null) {
            return;
        }
        // Uses result's list rather than its data and appends to it, so two calls accumulate the
        // ads of both replies.
        List<Object> list = result.getList();
        if (list == null) {
            list = new ArrayList<Object>();
            result.setList(list);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped without notice.
            if (obj == null) {
                continue;
            }
            list.add(toAdInfo(obj));
        }
    }

    public static AdInfo toAdInfo(JSONObject obj) {
        AdInfo ad = new AdInfo();
        ad.setId(opt(obj, "id", "ad_id"));
        ad.setDownloadUrl(opt(obj, "download_url", "downloadUrl"));
        ad.setIntentUrl(opt(obj, "intent_url", "intentUrl"));
        // update_time wins when present; otherwise updateTime is used, and 0 when both are missing
        // or not numbers.
        ad.setUpdateTime(obj.optLong("update_time", obj.optLong("updateTime")));
        ad.setPriority(obj.optInt("priority"));
        // Missing or non-numeric values give 0, matching the XML parser's default.
        ad.setPicVersion(obj.optDouble("pic_version", 0));
        ad.setMark(obj.optString("mark"));
        ad.setFun_type(obj.optString("fun_type"));
        ad.setCity_code(obj.optString("city_code"));
        ad.setTitle(obj.optString("title"));
        ad.setBactId(obj.optString("bactId"));
        ad.setProductNo(obj.optString("productNo"));
        return ad;
    }

    /**
     * 版本信息.
     */
    public void parseVersion(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONObject data = jsonObj.optJSONObject("data");
        if (data != null) {
            VersionInfo info = new VersionInfo();
            // Each of these four prefers the camelCase key and falls back to snake_case, so either
            // naming fills the same field.
            info.setVersionNumber(opt(data, "versionNumber", "version_number"));
            info.setVersionAddress(opt(data, "versionAddress", "version_address"));
            info.setVersionDesc(opt(data, "versionDesc", "version_desc"));
            info.setIsForceUpdate(opt(data, "isForceUpdate", "is_force_update"));
            // These two have no alternate key, so a reply using another name leaves them empty.
            info.setData_type(data.optString("data_type"));
            info.setCheck_msg(data.optString("check_msg"));
            result.setData(info);
        }
    }

    /**
     * 分页内容. Only request 1150 (今日看点) is known; its data is a list of JrkdInfo.
     */
    public void parseByType(LogicResult result, String str, int requestCode) {
        JSONObject jsonObj = parseHead(result, str, true);
        // Any other requestCode still updates success, code and message, but sets no data.
        if (jsonObj == null || requestCode != 1150) {
            return;
        }
        JSONArray array = jsonObj.optJSONArray("data");
        // Accepts the same two shapes as parseMessageList: a bare array, or an object holding
        // list.
        if (array == null && jsonObj.optJSONObject("data") != null) {
            array = jsonObj.optJSONObject("data").optJSONArray("list");
        }
        List<JrkdInfo> list = new ArrayList<JrkdInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Non-object entries are dropped, so the list can be shorter than the array.
                if (obj == null) {
                    continue;
                }
                JrkdInfo info = new JrkdInfo();
                info.setAspectId(obj.optString("aspectId"));
                info.setTitle(obj.optString("title"));
                info.setCoverUrl(obj.optString("coverUrl"));
                info.setContentUrl(obj.optString("contentUrl"));
                info.setCreateTime(obj.optString("createTime"));
                info.setReadNum(obj.optString("readNum"));
                info.setTypeId(obj.optString("typeId"));
                info.setTypeName(obj.optString("typeName"));
                info.setIsRecommend(obj.optString("isRecommend"));
                info.setIsShot(obj.optString("isShot"));
                info.setJzBactId(obj.optString("jzBactId"));
                info.setFunTypeId(obj.optString("funTypeId"));
                info.setIconName(obj.optString("iconName"));
                info.setBactId(obj.optString("bactId"));
                info.setProductNo(obj.optString("productNo"));
                list.add(info);
            }
        }
        // Sets an empty list when nothing matched, so a handled reply with zero items differs from
        // an unknown request code, which leaves data as it was.
        result.setData(list);
    }

    /**
     * 看点详情: data 为 {aspectId, title, aspectContent, createTime, readNum}.
     */
    public void parseAspectDetail(LogicResult result, String str) {
        JSONObject jsonObj = parseHead(result, str, true);
        if (jsonObj == null) {
            return;
        }
        JSONObject data = jsonObj.optJSONObject("data");
        // Data must be an object; an array or a missing data key leaves result's data unchanged.
        if (data != null) {
            JrkdDetailInfo info = new JrkdDetailInfo();
            info.setAspectId(data.optString("aspectId"));
            info.setTitle(data.optString("title"));
            info.setAspectContent(data.optString("aspectContent"));
            info.setCreateTime(data.optString("createTime"));
            info.setReadNum(data.optString("readNum"));
            result.setData(info);
        }
    }
}
