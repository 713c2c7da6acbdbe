/*
 * Turns JSON response strings into LogicResult contents. Each public method reads the top-level
 * "code" and "message", marks the result successful only when code is exactly "0", then maps the
 * "data" member into the model object or list that method produces. The class holds no state
 * besides its log tag, so one instance can parse any number of responses in any order. A
 * JSONException is logged and not rethrown: result fields written before it stay, and later ones
 * are never set.
 */
package com.veldanix.jmb.logic.feedback.parser;

import android.text.TextUtils;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.feedback.model.FeedBackInfo;
import com.veldanix.jmb.logic.feedback.model.HistoryFeedBackInfo;
import com.veldanix.jmb.logic.feedback.model.ProblemInfo;
import com.veldanix.jmb.logic.feedback.model.QuestionnaireInfo;
import com.veldanix.jmb.logic.feedback.model.SurveyInfo;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackInfoParser {

    private static final String TAG = "FeedBackInfoParser";

    /**
     * Success is true only for code "0": a code of "1", any other value, or a missing code
     * (optString gives "") all leave it false. The data object's reservation_code becomes the
     * result's data as a String.
     */
    public void parseReservation(LogicResult result, String str) {
        try {
            // Malformed text throws JSONException here, before any setter runs, so the result is
            // left exactly as the caller passed it.
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            // code is stored as the raw string too, so callers can tell "1" from other failing
            // codes even though success is false for both.
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            // optJSONObject yields null when "data" is absent or not an object; the result's data
            // is then left untouched rather than cleared.
            JSONObject jsonObj1 = jsonObj.optJSONObject("data");
            if (jsonObj1 != null) {
                // A missing reservation_code key still sets data, to the empty string that
                // optString returns.
                result.setData(jsonObj1.optString("reservation_code"));
            }
        } catch (JSONException e) {
            // Only logged; the caller has to detect a parse failure by inspecting the result,
            // since the exception does not reach it.
            Logger.error(TAG, e);
        }
    }

    /**
     * Same status handling as parseReservation but reads no data, for responses where only code
     * and message are used.
     */
    public void parseResult(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * 解析问卷返回结果
     *
     * @param result
     * @param str
     */
    public void parseSurvey(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            // Present data becomes a SurveyInfo with survey_code and survey_url; absent keys
            // become empty strings, not null.
            JSONObject jsonObj1 = jsonObj.optJSONObject("data");
            if (jsonObj1 != null) {
                SurveyInfo info = new SurveyInfo();
                info.setSurvey_code(jsonObj1.optString("survey_code"));
                info.setSurvey_url(jsonObj1.optString("survey_url"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Same as parseSurvey, plus is_answer copied as a string, so callers compare its text rather
     * than read a boolean.
     */
    public void parseSurveyAnswer(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            JSONObject jsonObj1 = jsonObj.optJSONObject("data");
            if (jsonObj1 != null) {
                SurveyInfo info = new SurveyInfo();
                info.setSurvey_code(jsonObj1.optString("survey_code"));
                info.setSurvey_url(jsonObj1.optString("survey_url"));
                info.setIs_answer(jsonObj1.optString("is_answer"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 解析可选类型的结果
     *
     * @param result
     * @param str
     */
    public void parseKdTypes(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            // getJSONArray throws when "data" is missing or not an array; the outer catch then
            // logs it, leaving success, code and message set but no data, so a code of "0" can
            // still arrive with no list.
            JSONArray array = jsonObj.getJSONArray("data");
            if (array != null) {
                List<KdTypeInfo> list = new ArrayList<>();
                JSONObject jsonObjTemp = null;
                for (int i = 0; i < array.length(); i++) {
                    // Items are read by index, so the resulting list keeps the order of the data
                    // array.
                    jsonObjTemp = array.optJSONObject(i);

                    KdTypeInfo info = new KdTypeInfo();
                    info.setTypeId(jsonObjTemp.optString("typeId"));
                    info.setTypeName(jsonObjTemp.optString("typeName"));

                    JSONArray childTypes = null;
                    // Inner try so that a missing or non-array childType only drops that item's
                    // children instead of aborting the whole list through the outer catch.
                    try {
                        childTypes = jsonObjTemp.getJSONArray("childType");
                    } catch (JSONException e) {
                        Logger.error(TAG, "childType value is null");
                    }

                    // An empty childType array is treated like a missing one and setChildType is
                    // not called. Only one level is read; a childType nested inside a child is
                    // ignored.
                    if (childTypes != null && childTypes.length() > 0) {
                        List<KdTypeInfo> tempList = new ArrayList<>();
                        JSONObject jsonObjTemp1 = null;
                        for (int j = 0; j < childTypes.length(); j++) {
                            jsonObjTemp1 = childTypes.optJSONObject(j);
                            KdTypeInfo info1 = new KdTypeInfo();
                            info1.setTypeId(jsonObjTemp1.optString("typeId"));
                            info1.setTypeName(jsonObjTemp1.optString("typeName"));
                            tempList.add(info1);
                        }
                        info.setChildType(tempList);
                    }
                    list.add(info);
                }

                result.setData(list);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 解析反馈列表
     *
     * @param result
     * @param str
     */
    public void parseFeedBackList(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            // As in parseKdTypes, a missing or non-array data member throws here and ends parsing
            // with the status fields already set.
            JSONArray array = jsonObj.getJSONArray("data");
            if (array != null) {
                List<FeedBackInfo> list = new ArrayList<>();
                JSONObject jsonObjTemp = null;
                for (int i = 0; i < array.length(); i++) {
                    jsonObjTemp = array.optJSONObject(i);

                    FeedBackInfo info = new FeedBackInfo();
                    info.setDealStatus(jsonObjTemp.optString("dealStatus"));
                    info.setDealResult(jsonObjTemp.optString("dealResult"));
                    info.setTypeName(jsonObjTemp.optString("typeName"));
                    info.setCreateTime(jsonObjTemp.optString("createTime"));
                    info.setContent(jsonObjTemp.optString("content"));
                    info.setDealTime(jsonObjTemp.optString("dealTime"));

                    // optJSONArray returns null when imgList is absent, so that item keeps no
                    // image list at all instead of an empty one.
                    JSONArray imgList = jsonObjTemp.optJSONArray("imgList");
                    if (imgList != null) {
                        List<String> imgs = new ArrayList<>();
                        for (int j = 0; j < imgList.length(); j++) {
                            // toString turns any element into text, e.g. a number 7 becomes "7"
                            // and a JSON null becomes "null".
                            imgs.add(imgList.get(j).toString());
                        }
                        info.setImgList(imgs);
                    }

                    list.add(info);
                }

                result.setData(list);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 解析历史反馈列表
     *
     * @param result
     * @param str
     */
    public void parseHistoryFeedBackList(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            JSONArray array = jsonObj.getJSONArray("data");
            if (array != null) {
                List<HistoryFeedBackInfo> list = new ArrayList<>();
                JSONObject jsonObjTemp = null;
                for (int i = 0; i < array.length(); i++) {
                    jsonObjTemp = array.optJSONObject(i);

                    HistoryFeedBackInfo info = new HistoryFeedBackInfo();

                    // Keys are copied one to one into the snake_case setters; any missing key
                    // becomes an empty string rather than skipping the item.
                    info.setChild_name(jsonObjTemp.optString("child_name"));
                    info.setChild_code(jsonObjTemp.optString("child_code"));
                    info.setFeedback_content(jsonObjTemp.optString("feedback_content"));
                    info.setChild_type(jsonObjTemp.optString("child_type"));
                    info.setStation_evaluate(jsonObjTemp.optString("station_evaluate"));
                    info.setJz_date(jsonObjTemp.optString("jz_date"));
                    info.setJz_vaccine(jsonObjTemp.optString("jz_vaccine"));
                    info.setCreate_time(jsonObjTemp.optString("create_time"));
                    info.setReply_time(jsonObjTemp.optString("reply_time"));
                    info.setReply_content(jsonObjTemp.optString("reply_content"));
                    list.add(info);
                }

                result.setData(list);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads a problem list whose items carry title, createTime, readNum, contentUrl and an
     * optional nested type chain.
     */
    public void parseProblemList(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            boolean flag = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                flag = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                flag = false;
            }
            result.setSuccess(flag);
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            // A missing or non-array data throws here, as in the other list parsers; an empty
            // array sets an empty list.
            JSONArray array = jsonObj.getJSONArray("data");
            List<ProblemInfo> list = new ArrayList<>();
            JSONObject jsonObjTemp = null;
            for (int i = 0; i < array.length(); i++) {
                jsonObjTemp = array.optJSONObject(i);

                ProblemInfo info = new ProblemInfo();
                info.setTitle(jsonObjTemp.optString("title"));
                info.setCreateTime(jsonObjTemp.optString("createTime"));
                info.setReadNum(jsonObjTemp.optString("readNum"));
                info.setContentUrl(jsonObjTemp.optString("contentUrl"));
                // type is optional; without it the item's type is never set.
                JSONObject typeObj = jsonObjTemp.optJSONObject("type");
                // type 使用 name/name 格式
                if (typeObj != null) {
                    // Builds a slash-joined path by following childType links until one is missing
                    // or not an object: {name:"A",childType:{name:"",childType:{name:"C"}}} gives
                    // "A/C", since empty names are skipped together with their slash, while an
                    // empty root name with child "B" gives "/B".
                    StringBuilder type = new StringBuilder();
                    JSONObject typeObjTemp = typeObj;
                    if (!TextUtils.isEmpty(typeObj.optString("name"))) {
                        type.append(typeObj.optString("name"));
                    }
                    while ((typeObjTemp = typeObjTemp.optJSONObject("childType")) != null) {
                        if (!TextUtils.isEmpty(typeObjTemp.optString("name"))) {
                            type.append("/");
                            type.append(typeObjTemp.optString("name"));
                        }
                    }
                    info.setType(type.toString());
                }
                list.add(info);
            }

            // The list is set as data even when the array was empty, giving callers an empty list
            // rather than null.
            result.setData(list);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Parses a child's survey: data is {id, type, url}; with no survey data is empty and the
     * result holds none.
     */
    public void parseChildSurvey(LogicResult result, String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            // Same rule as the other methods in one expression: only the code "0" counts as
            // success.
            result.setSuccess(!StringUtils.isEmpty(code) && "0".equals(code));
            result.setCode(code);
            result.setMessage(jsonObj.optString("message"));

            JSONObject data = jsonObj.optJSONObject("data");
            // A data object whose url is missing or empty is ignored entirely, even when id and
            // type are present, so result data is then left unchanged.
            if (data != null && !TextUtils.isEmpty(data.optString("url"))) {
                QuestionnaireInfo info = new QuestionnaireInfo();
                info.setId(data.optString("id"));
                info.setType(data.optString("type"));
                info.setUrl(data.optString("url"));
                // showType falls back to the type value when the showType key is absent, e.g.
                // {type:"a"} gives showType "a".
                info.setShowType(data.optString("showType", data.optString("type")));
                result.setData(info);
            }
        } catch (JSONException e) {
            // As elsewhere, a JSONException after setMessage leaves the status fields set and data
            // unset.
            Logger.error(TAG, e);
        }
    }
}
