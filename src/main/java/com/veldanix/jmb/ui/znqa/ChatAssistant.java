/*
 * Answers a user's question by keyword lookup in a fixed table and pulls text or single fields out
 * of JSON speech results. answer checks the FAQ rows in order and returns the first matching row's
 * answer, or the default. parseText joins the first candidate word of every segment, and
 * parseField reads a key from the top level or else from trans_result. On a parse error the stack
 * trace is printed and the text built so far, or an empty string, is returned.
 */
package com.veldanix.jmb.ui.znqa;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能问答助手：解析语音识别结果，并对用户的问题给出回答。
 * 讯飞 AIUI 云端问答在这里不可用，回答取自下面的常见问题，找不到时给出默认的提示。
 */
public class ChatAssistant {

    // 按顺序匹配第一个关键词：“取消”在“预约”之前，问取消预约时给出取消的回答
    private static final String[][] FAQ = {
            {"取消", "已提交的预约可在“我的预约”中查看详情并取消。"},
            {"预约", "儿童预约：在首页选择“儿童预约”，选择接种门诊和日期时段后提交即可；成人预约请在“成人接种”中办理。"},
            {"告知", "接种前请阅读“知情告知书”，了解疫苗的作用、禁忌和可能的不良反应。"},
            {"发烧", "接种后出现低热一般可自行缓解，请多喝水、注意休息；体温持续超过38.5℃请及时就医。"},
            {"发热", "接种后出现低热一般可自行缓解，请多喝水、注意休息；体温持续超过38.5℃请及时就医。"},
            {"门诊", "可在“接种点”中查看附近接种门诊的地址、电话和服务时间。"},
            {"记录", "绑定儿童后，可在“接种记录”中查看已接种的疫苗和下次接种时间。"},
    };

    /**
     * Returned for a null or empty question and for any question that contains none of the
     * keywords.
     */
    private static final String DEFAULT_ANSWER = "抱歉，暂时无法回答您的问题，请咨询您所在的接种门诊。";

    /**
     * 回答用户的问题
     */
    public static String answer(String question) {
        if (!TextUtils.isEmpty(question)) {
            for (String[] item : FAQ) {
                // Substring match where the first row wins: "怎么取消预约" contains both "取消" and "预约",
                // and "取消" comes first, so the cancel answer is returned.
                if (question.contains(item[0])) {
                    return item[1];
                }
            }
        }
        return DEFAULT_ANSWER;
    }

    /**
     * 解析听写结果（{"ws":[{"cw":[{"w":"..."}]}]}），取每段的第一个候选词拼成文本
     */
    public static String parseText(String json) {
        StringBuilder text = new StringBuilder();
        // A null or empty input returns "" before any parsing.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.optJSONArray("ws");
            if (words != null) {
                for (int i = 0; i < words.length(); i++) {
                    // getJSONObject throws if an element of ws is not an object; the catch then
                    // returns only the words appended before it.
                    JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                    // A segment with a missing or empty cw list adds nothing instead of failing; a
                    // candidate without "w" adds "" through optString.
                    if (candidates != null && candidates.length() > 0) {
                        text.append(candidates.getJSONObject(0).optString("w"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * 取结果中的一个字段，先在顶层找，再在 trans_result 中找
     */
    public static String parseField(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(json);
            // A top-level key wins even when its value is empty; trans_result is read only when
            // the key is absent, and a key missing there too gives "".
            if (result.has(key)) {
                return result.optString(key);
            }
            JSONObject trans = result.optJSONObject("trans_result");
            if (trans != null) {
                return trans.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
