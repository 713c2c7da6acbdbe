/*
 * Turns JSON reply strings from the appointment and vaccination service into a caller-supplied
 * LogicResult; the methods return nothing. Each one reads the top-level "code" and "message" and
 * marks success only when code is "0". Most then map "data" into a model such as
 * SignReservationInfo, VaccineInfo, ChildrenInfo, EvaluateInfo or AbnormalInfo, or into a plain
 * string. JSONExceptions are logged and swallowed, so a caller may get a result that is filled in
 * only partly or not at all.
 */
package com.veldanix.jmb.logic.appointment.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.appointment.model.AbnormalInfo;
import com.veldanix.jmb.logic.appointment.model.EvaluateInfo;
import com.veldanix.jmb.logic.appointment.model.SignReservationInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*预约解析类*/
public class AppointmentParser {

    /**
     * Logger tag used by every catch block in this class.
     */
    private final String tag = "AppointMentParser";

    /**
     * Reads only the status fields; no data is set. If jsonString is not a JSON object, the
     * constructor throws and the result is left untouched.
     */
    public void parseStatus(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            // optString returns "" for a missing key, so a reply without "code" counts as a
            // failure with an empty error code.
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");

            boolean isSucceed = false;
            // optString also turns a numeric code into text, so both {"code":0} and {"code":"0"}
            // count as success, while "00" does not.
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);

        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    /**
     * Maps data.bespeakId into a SignReservationInfo. If data is absent, the result's data is not
     * touched.
     */
    public void parseSignReservation(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            // optJSONObject returns null when "data" is missing, null or not an object, such as an
            // array, so the status is still recorded without an exception.
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);
            if (json_data != null) {
                SignReservationInfo signReservationInfo = new SignReservationInfo();
                signReservationInfo.setBespeakId(json_data.optString("bespeakId"));

                result.setData(signReservationInfo);
            }
        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    /**
     * The JSON key "vaccine_remind" is stored through setVaccine_desc, so the field name and the
     * key differ.
     */
    public void parseVaccine(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);
            if (json_data != null) {
                VaccineInfo vaccinInfo = new VaccineInfo();
                vaccinInfo.setVaccine_desc(json_data.optString("vaccine_remind"));

                result.setData(vaccinInfo);
            }

        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    /**
     * Copies five string fields from data into a ChildrenInfo. A missing field becomes "" rather
     * than null.
     */
    public void parseChildren(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);

            if (json_data != null) {
                ChildrenInfo childrenInfo = new ChildrenInfo();
                childrenInfo.setIs_has_vaccine(json_data.optString("is_has_vaccine"));
                childrenInfo.setReservation_code(json_data.optString("reservation_code"));
                childrenInfo.setChild_code(json_data.optString("child_code"));
                childrenInfo.setType(json_data.optString("type"));
                childrenInfo.setMsg(json_data.optString("msg"));

                result.setData(childrenInfo);
            }
        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    /**
     * The result data here is the plain "reason" string, not a model object.
     */
    public void parseReason(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);
            if (json_data != null) {

                String reason = json_data.optString("reason");
                result.setData(reason);
            }
        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    /**
     * Unlike the other methods, this one calls setData even when data is absent, so any earlier
     * data is replaced with null.
     */
    public void parseEvaluate(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);

            EvaluateInfo info = null;
            if (json_data != null) {
                info = new EvaluateInfo();
                info.setChild_code(json_data.optString("child_code"));
                info.setChild_name(json_data.optString("child_name"));
                info.setAge(json_data.optString("age"));
                info.setJz_date(json_data.optString("jz_date"));
                info.setJz_vaccine(json_data.optString("jz_vaccine"));
                info.setMobphone(json_data.optString("mobphone"));
            }
            result.setData(info);
        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    //接种说明
    public void parseVaccineDesc(LogicResult result, String jsonString) {
        // Stores data.vaccine_desc as a plain String result; a missing key gives "".
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");
            JSONObject json_data = jResult.optJSONObject("data");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);
            if (json_data != null) {
                result.setData(json_data.optString("vaccine_desc"));
            }

        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }

    //异常反应列表
    public void parseAbnormalList(LogicResult result, String jsonString) {
        // Status is written before the data array is read, so any exception thrown while reading
        // the array leaves the result showing the server's code and success flag with no data.
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);

            // getJSONArray throws a JSONException when "data" is missing or is not an array. For
            // example, {"code":"0"} ends with success true and no data.
            JSONArray JSONArrayData = jResult.getJSONArray("data");
            if (JSONArrayData != null) {
                List<AbnormalInfo> abnormalInfoList = new ArrayList<>();

                // Every element must be a JSON object. If the element at index 1 of three is a
                // string, getJSONObject throws there, and the partly built list is dropped because
                // setData runs only after the loop.
                for (int i = 0; i < JSONArrayData.length(); i++) {
                    AbnormalInfo info = new AbnormalInfo();

                    JSONObject json_data = JSONArrayData.getJSONObject(i);
                    info.setChild_name(json_data.optString("child_name"));
                    info.setAge(json_data.optString("age"));
                    info.setAbnormal_id(json_data.optString("abnormal_id"));
                    info.setFind_date(json_data.optString("find_date"));
                    info.setJz_date(json_data.optString("jz_date"));
                    info.setJz_reaction(json_data.optString("jz_reaction"));
                    info.setJz_site(json_data.optString("jz_site"));
                    info.setOther_reaction(json_data.optString("other_reaction"));
                    info.setVaccine_name(json_data.optString("vaccine_name"));

                    abnormalInfoList.add(info);
                }
                result.setData(abnormalInfoList);
            }

        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }


    /**
     * Builds one AbnormalInfo with the list fields plus reply flags, images and chat messages.
     * getJSONObject throws when "data" is missing or not an object, again after the status has
     * been recorded.
     */
    public void parseAbnormalDetail(LogicResult result, String jsonString) {
        try {
            JSONObject jResult = new JSONObject(jsonString);
            String errorCode = jResult.optString("code");
            String msg = jResult.optString("message");

            boolean isSucceed = false;
            if (!StringUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                isSucceed = true;
            } else if (!StringUtils.isEmpty(errorCode) && "1".equals(errorCode)) {

            }

            result.setSuccess(isSucceed);
            result.setErrorCode(errorCode);
            result.setMessage(msg);

            JSONObject json_data = jResult.getJSONObject("data");

            if (json_data != null) {

                AbnormalInfo info = new AbnormalInfo();
                info.setChild_name(json_data.optString("child_name"));
                info.setAge(json_data.optString("age"));
                info.setAbnormal_id(json_data.optString("abnormal_id"));
                info.setFind_date(json_data.optString("find_date"));
                info.setJz_date(json_data.optString("jz_date"));
                info.setJz_reaction(json_data.optString("jz_reaction"));
                info.setJz_site(json_data.optString("jz_site"));
                info.setOther_reaction(json_data.optString("other_reaction"));
                info.setVaccine_name(json_data.optString("vaccine_name"));

                // The reply fields appear only in the detail reply, not in parseAbnormalList.
                info.setReply_flag(json_data.optString("reply_flag"));
                info.setReply_type(json_data.optString("reply_type"));

                //图片
                JSONArray JSONImagesData = json_data.getJSONArray("images");
                // "images" is required: getJSONArray throws when it is missing. Each element must
                // be an object, and only its "img" string is kept, in array order.
                List<String> imagesList = new ArrayList<>();
                for (int i = 0; i < JSONImagesData.length(); i++) {
                    JSONObject json_images_data = JSONImagesData.getJSONObject(i);
                    String img = json_images_data.optString("img");
                    imagesList.add(img);
                }
                info.setImages(imagesList);

                //内容
                JSONArray JSONContentData = json_data.getJSONArray("content");
                // "content" is also required, so a reply with images but no content array throws
                // here and no data is set.
                List<AbnormalInfo.ChatContent> chatContentList = new ArrayList<>();
                for (int c = 0; c < JSONContentData.length(); c++) {

                    // ChatContent is an inner class, so it needs an enclosing AbnormalInfo
                    // instance. A separate new AbnormalInfo() supplies it, not the info being
                    // filled.
                    AbnormalInfo.ChatContent chatContent = new AbnormalInfo().new ChatContent();

                    JSONObject json_content_data = JSONContentData.getJSONObject(c);

                    chatContent.setSend_content(json_content_data.optString("send_content"));
                    chatContent.setSend_time(json_content_data.optString("send_time"));
                    chatContent.setSend_type(json_content_data.optString("send_type"));
                    chatContent.setSend_user(json_content_data.optString("send_user"));

                    chatContentList.add(chatContent);
                }
                info.setChatContentList(chatContentList);

                // Data is set only after both nested arrays parse, so any earlier exception leaves
                // the result with status fields but no data.
                result.setData(info);
            }

        } catch (JSONException ex) {
            Logger.error(tag, ex);
        }
    }
}
