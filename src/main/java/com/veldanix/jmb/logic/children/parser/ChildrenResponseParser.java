/*
 * Turns JSON response bodies from the server into results stored on a caller-supplied LogicResult.
 * Each public method parses the text and reads the top-level "code" and "message". It marks
 * success only when code is "0". Where the method expects a payload, it maps "data" (an object, an
 * array, or one string field) into model objects and stores them as the result's data. The parser
 * keeps no state beyond its log tag. A JSONException is logged and swallowed, so the caller sees
 * whatever was written to the result before the failure.
 */
package com.veldanix.jmb.logic.children.parser;

import android.text.TextUtils;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.children.model.ChildHealthInfo;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.children.model.CmInfo;
import com.veldanix.jmb.logic.children.model.DxdzInfo;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.logic.children.model.UpdateSMSInfo;
import com.veldanix.jmb.logic.payment.model.AliPayInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields apart from TAG, so one instance can serve any number of calls. Every method
 * writes only to the LogicResult passed in and returns nothing.
 */
public class ChildrenResponseParser {

    /**
     * Tag passed to Logger.error by every catch block below, so parse failures from all methods of
     * this class are logged under one tag.
     */
    private static final String TAG = "ChildrenInfoParser";

    /**
     * 解析孕信档案列表
     *
     * @param result
     * @param content
     */
    public void parseChildList(LogicResult result, String content) {
        // The whole body sits in one try. If content is not valid JSON the constructor throws, the
        // catch only logs, and nothing is written to result, so its success flag, code and data
        // stay as the caller left them.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            // Success needs the code string to equal "0". For example, {"code":"0"} gives true,
            // while {"code":"2"} gives false. A response without "code" also gives false, because
            // optString then yields an empty string. A numeric 0 in the JSON also matches, since
            // optString turns it into "0".
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            // Success, code and message are stored before the payload is read, so a caller can
            // inspect them even when "data" is missing or its mapping fails part way.
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            // optJSONArray returns null when "data" is absent or is not an array. In that case
            // setData is never called, and any data already on result stays there.
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                List<ChildrenInfo> infoList = new ArrayList<ChildrenInfo>();
                // Each element becomes one ChildrenInfo with only the short code, code, name and
                // birth date filled. List order follows the server's array order, and a missing
                // key leaves that field as an empty string.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    ChildrenInfo info = new ChildrenInfo();
                    info.setChild_short_code(obj.optString("child_short_code"));
                    info.setChild_code(obj.optString("child_code"));
                    info.setChild_name(obj.optString("child_name"));
                    info.setChild_birth_date(obj.optString("child_birth_date"));
                    infoList.add(info);
                }
                // An empty "data" array still stores an empty list, which lets a caller tell an
                // empty answer apart from a response with no data field.
                result.setData(infoList);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * JMB档案转移
     *
     * @param result
     * @param content
     */
    public void parseChildDbInfo(LogicResult result, String content) {
        // Uses the same envelope handling as parseChildList, but "data" here is a single object
        // rather than an array.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            // optJSONObject returns null when "data" is missing or is not an object. Then both the
            // result's type and its data are left untouched.
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                // The "type" field goes onto the result itself, not into the model, so callers
                // read it from the LogicResult rather than from the returned ChildrenDBInfo.
                result.setType(obj.optString("type"));
                ChildrenDBInfo info = new ChildrenDBInfo();
                // Only child_code is set on this ChildrenDBInfo. Every other field keeps whatever
                // value the model starts with.
                info.setChild_code(obj.optString("child_code"));
                result.setData(info);
            }

        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    public void parseResultOnly(LogicResult result, String content) {
        // Reads only the envelope, and any "data" in the response is ignored. parseResult1200
        // delegates here, so a change to this method changes that response's handling too.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查询孕信档案列表
     *
     * @param result
     * @param content
     */
    public void parseChildDbList(LogicResult result, String content) {
        // Maps the "data" array into ChildrenDBInfo records carrying the list-level fields. This
        // includes the isbespeak, isdigital, ispay and ischeck flags, which are all kept as raw
        // strings.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                List<ChildrenDBInfo> infoList = new ArrayList<ChildrenDBInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    ChildrenDBInfo info = new ChildrenDBInfo();
                    info.setUserName(obj.optString("user_name"));
                    info.setChild_short_code(obj.optString("child_short_code"));
                    info.setChild_code(obj.optString("child_code"));
                    info.setChild_name(obj.optString("child_name"));
                    info.setChild_type(obj.optString("child_type"));
                    info.setStation_code(obj.optString("station_code"));
                    info.setStation_name(obj.optString("station_name"));
                    info.setChild_birth_date(obj.optString("child_birth_date"));
                    // The JSON key is "age", not "child_age", so a renamed key on either side must
                    // keep this pairing.
                    info.setChild_age(obj.optString("age"));
                    info.setIsbespeak(obj.optString("isbespeak"));
                    info.setIsdigital(obj.optString("isdigital"));
                    info.setIspay(obj.optString("ispay"));
                    info.setIscheck(obj.optString("ischeck"));
                    // city_code does not come from the response. Each record gets the city code
                    // currently selected in SharedPrefsDbUtil, read once per element, so all
                    // records of one call share that value unless the selection changes while the
                    // loop runs.
                    info.setCity_code(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                    infoList.add(info);
                }
                // Records keep the server's order, and an empty array stores an empty list.
                result.setData(infoList);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查询孕信档案信息
     *
     * @param result
     * @param content
     */
    public void parseChildDetail(LogicResult result, String content) {
        // Maps one detail object into a ChildrenInfo. It covers a wider field set than the list
        // parser: station phone, parent and mother data, contact numbers, addresses, emails,
        // permission flags and school data.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                ChildrenInfo info = new ChildrenInfo();
                info.setChild_code(obj.optString("child_code"));
                info.setChild_type(obj.optString("child_type"));
                info.setStation_code(obj.optString("station_code"));
                info.setStation_name(obj.optString("station_name"));
                info.setStation_phone(obj.optString("station_phone"));
                info.setChild_name(obj.optString("child_name"));
                info.setChild_birth_date(obj.optString("child_birth_date"));
                info.setChild_birth_date(obj.optString("child_birth_date"));
                info.setChild_sex(obj.optString("child_sex"));
                info.setChild_sex_name(obj.optString("child_sex_name"));
                info.setChild_birth_weight(obj.optString("child_birth_weight"));
                info.setChild_blood_type(obj.optString("child_blood_type"));
                info.setChild_blood_type_name(obj.optString("child_blood_type_name"));
                info.setChild_id_card(obj.optString("child_id_card"));
                info.setChild_birth_hospital(obj.optString("child_birth_hospital"));
                info.setChild_birth_doctor(obj.optString("child_birth_doctor"));
                info.setChild_birth_code(obj.optString("child_birth_code"));
                info.setChild_birth_status(obj.optString("child_birth_status"));
                info.setChild_birth_status_name(obj.optString("child_birth_status_name"));
                info.setChild_parent_name(obj.optString("child_parent_name"));
                info.setChild_parent_id_card(obj.optString("child_parent_id_card"));
                info.setChild_parent_company(obj.optString("child_parent_company"));
                info.setChild_monther_name(obj.optString("child_monther_name"));
                info.setChild_monther_id_card(obj.optString("child_monther_id_card"));
                info.setChild_monther_company(obj.optString("child_monther_company"));
                info.setChild_mobile_number(obj.optString("child_mobile_number"));
                info.setChild_phone_number(obj.optString("child_phone_number"));
                info.setChild_residence_address(obj.optString("child_residence_address"));
                info.setChild_address(obj.optString("child_address"));
                info.setChild_post_address(obj.optString("child_post_address"));
                info.setChild_email_1(obj.optString("child_email_1"));
                info.setChild_email_2(obj.optString("child_email_2"));
                info.setChild_remark(obj.optString("child_remark"));
                // b001_date and b063_date are copied as plain strings. No date parsing happens
                // here, so any format handling belongs to whoever reads them.
                info.setB001_date(obj.optString("b001_date"));
                info.setB063_date(obj.optString("b063_date"));

                //细节权限
                info.setIs_allow_delete(obj.optString("is_allow_delete"));
                // The permission flags stay as raw strings and are not turned into booleans. Code
                // that tests them must compare against the exact string values the server sends.
                info.setIs_download(obj.optString("is_download"));
                info.setIs_allow_edit(obj.optString("is_allow_edit"));
                info.setIs_allow_reservation(obj.optString("is_allow_reservation"));
                //认证
                info.setIscheck(obj.optString("ischeck"));
                // parity and the gestational week and day fields use camelCase keys, unlike the
                // snake_case keys above. Renaming on either side must keep these exact spellings.
                info.setParity(obj.optString("parity"));
                info.setGestationalWeeks(obj.optString("gestationalWeeks"));
                info.setGestationalDays(obj.optString("gestationalDays"));
                info.setChild_school(obj.optString("child_school"));
                info.setChild_grade(obj.optString("child_grade"));
                info.setChild_class(obj.optString("child_class"));
                // optString never throws, so once "data" is an object this line is always reached
                // and the filled ChildrenInfo is stored.
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Envelope-only parse with the same body as parseResultOnly, parseAckResult and
     * parseVoidResult. Any "data" in the response is ignored.
     */
    public void parseEmptyResult(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Same envelope-only body as parseResultOnly and parseEmptyResult. Only success, code and
     * message end up on the result.
     */
    public void parseAckResult(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 验证是否通过是否允许预定或下载
     *
     * @param result
     * @param content
     */
    public void parseVoidResult(LogicResult result, String content) {
        // The outcome of this check reaches the caller only through success, code and message. No
        // field of "data" is read, so the caller must decide from isSuccess or the code.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查询短信钓战价格
     *
     * @param result
     * @param content
     */
    public void parseDxdzList(LogicResult result, String content) {
        // Maps the "data" array into DxdzInfo entries, each holding name, type, dayPrice and
        // price, in the server's order.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                List<DxdzInfo> infoList = new ArrayList<DxdzInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    DxdzInfo info = new DxdzInfo();
                    info.setName(obj.optString("name"));
                    info.setType(obj.optString("type"));
                    // Prices stay exactly as sent and are not parsed as numbers or rounded. For
                    // example, "9.90" keeps its trailing zero.
                    info.setDayPrice(obj.optString("dayPrice"));
                    info.setPrice(obj.optString("price"));
                    infoList.add(info);
                }
                result.setData(infoList);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Stores the plain string from data.desc as the result data rather than a model object, so
     * callers must treat the data as a String.
     */
    public void parseDescription(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                // If "desc" is missing, optString yields an empty string and that is still stored.
                // Data is therefore set whenever the data object exists.
                result.setData(obj.optString("desc"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Maps data.send_num and data.content into a CmInfo. send_num is kept as a string and not
     * parsed as a number.
     */
    public void parseCmInfo(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                CmInfo info = new CmInfo();
                info.setSend_num(obj.optString("send_num"));
                info.setContent(obj.optString("content"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Works like parseDescription, but the stored string is data.is_open.
     */
    public void parseOpenStatus(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                // The raw flag string is stored whatever value the server uses. No conversion to
                // boolean happens here.
                result.setData(obj.optString("is_open"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Stores data.msg as a String result. Nothing is stored when the data object is missing.
     */
    public void parseMessageData(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                result.setData(obj.optString("msg"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Builds a DxdzSMSInfo from price, count and payment flags, plus a nested ChildrenInfo taken
     * from data.childinfo.
     */
    public void parseDxdzSmsInfo(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                DxdzSMSInfo info = new DxdzSMSInfo();
                info.setPrice(obj.optString("price"));
                info.setCount(obj.optString("count"));
                info.setSms_refund_price(obj.optString("remind_msg"));
                // The key read here is "isAliPay" with a capital P, while parseSmsPhoneDetail
                // reads "isAlipay". Each key must match the response of its own request.
                info.setIsAlipay(obj.optString("isAliPay"));
                info.setIsWpay(obj.optString("isWpay"));
                // Unlike the opt methods, getJSONObject throws JSONException when "childinfo" is
                // missing or not an object. The catch then only logs, so success, code and message
                // are set but setData is skipped.
                JSONObject tempObj = obj.getJSONObject("childinfo");
                ChildrenInfo childrenInfo = new ChildrenInfo();
                childrenInfo.setChild_name(tempObj.optString("child_name"));
                childrenInfo.setChild_short_code(tempObj.optString("child_short_code"));
                childrenInfo.setChild_code(tempObj.optString("child_code"));
                childrenInfo.setChild_name(tempObj.optString("child_name"));
                childrenInfo.setChild_type(tempObj.optString("child_type"));
                childrenInfo.setStation_code(tempObj.optString("station_code"));
                childrenInfo.setStation_name(tempObj.optString("station_name"));
                childrenInfo.setChild_birth_date(tempObj.optString("child_birth_date"));
                childrenInfo.setIscheck(tempObj.optString("ischeck"));
                // The nested child is attached before info is stored, so whenever this method sets
                // data, that data carries a childreninfo.
                info.setChildreninfo(childrenInfo);
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 创建订单
     *
     * @param result
     * @param content
     */
    public void parsePayInfo(LogicResult result, String content) {
        // Stores the pay_info string from the data object as the result data, with no further
        // parsing.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                result.setData(obj.optString("pay_info"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查看短信电话信息
     *
     * @param result
     * @param content
     */
    public void parseSmsPhoneDetail(LogicResult result, String content) {
        // Builds a DxdzSMSInfo with the order's child, dates, expiry, refund values and payment
        // flags, plus a list of phone entries from data.phone_list.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                DxdzSMSInfo info = new DxdzSMSInfo();
                info.setChild_birth(obj.optString("child_birth"));
                info.setChild_code(obj.optString("child_code"));
                info.setChild_name(obj.optString("child_name"));
                // end_date and is_expire appear both at order level and on each phone entry below,
                // and each level is read from its own object.
                info.setEnd_date(obj.optString("end_date"));
                // The response key is begin_date, but it is stored through setBook_date. The same
                // pairing is used for each phone entry below.
                info.setBook_date(obj.optString("begin_date"));
                info.setIs_expire(obj.optString("is_expire"));
                info.setCity_code(obj.optString("city_code"));
                info.setPay_no(obj.optString("pay_no"));
                info.setIsWpay(obj.optString("isWpay"));
                info.setIsAlipay(obj.optString("isAlipay"));
                // The three refund values stay as strings, exactly as sent. No arithmetic between
                // them happens here.
                info.setRefund_fee(obj.optString("refund_fee"));
                info.setRefund_fee_account(obj.optString("refund_fee_account"));
                info.setRefund_fee_load(obj.optString("refund_fee_load"));
                // phone_list is optional. When it is absent or not an array, setPhone_list is not
                // called and the info keeps whatever list the model starts with.
                JSONArray jsonArray = obj.optJSONArray("phone_list");
                if (jsonArray != null) {
                    List<DxdzSMSInfo.PhoneInfo> phoneList = new ArrayList<DxdzSMSInfo.PhoneInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObj = jsonArray.optJSONObject(i);
                        // PhoneInfo is an inner class and needs an enclosing instance. Each entry
                        // is created on a separate new DxdzSMSInfo, not on info, so code inside
                        // PhoneInfo that reads outer fields does not see the values filled here.
                        DxdzSMSInfo.PhoneInfo infoTemp = new DxdzSMSInfo().new PhoneInfo();
                        infoTemp.setPhone_id(tempObj.optString("phone_id"));
                        infoTemp.setPhone_num(tempObj.optString("phone_num"));
                        infoTemp.setBook_date(tempObj.optString("begin_date"));
                        infoTemp.setEnd_date(tempObj.optString("end_date"));
                        infoTemp.setIs_expire(tempObj.optString("is_expire"));
                        infoTemp.setIs_can_refund(tempObj.optString("is_can_refund"));
                        infoTemp.setIs_need_aliaccount(tempObj.optString("is_need_aliaccount"));
                        infoTemp.setRefund_amout(tempObj.optString("refund_amount"));
                        infoTemp.setPay_status(tempObj.optString("pay_status"));
                        infoTemp.setNot_refund_msg(tempObj.optString("not_refund_msg"));
                        phoneList.add(infoTemp);
                    }
                    // The list is attached only after every entry is added, and an empty
                    // phone_list yields an empty list.
                    info.setPhone_list(phoneList);
                }
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 修改电话及退车车费提交申请
     *
     * @param result
     * @param content
     */
    public void parseUpdateSmsInfo(LogicResult result, String content) {
        // Maps data.msg, phone_id and phone_num into an UpdateSMSInfo, all copied as strings.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                UpdateSMSInfo info = new UpdateSMSInfo();
                info.setMsg(obj.optString("msg"));
                info.setPhone_id(obj.optString("phone_id"));
                info.setPhone_num(obj.optString("phone_num"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查询孕信档案认证状态
     *
     * @param result
     * @param content
     */
    public void parseAuthCheck(LogicResult result, String content) {
        // Reads only data.is_check into a ChildrenAuthenticationInfo. Name and phone are left
        // unset here, unlike in parseAuthInfo.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                ChildrenAuthenticationInfo info = new ChildrenAuthenticationInfo();
                info.setIs_check(obj.optString("is_check"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 查询孕信档案认证信息
     *
     * @param result
     * @param content
     */
    public void parseAuthInfo(LogicResult result, String content) {
        // Fills name, mob_phone and is_check. It does not read personCode, which only
        // parseAuthenticationResult copies.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                ChildrenAuthenticationInfo info = new ChildrenAuthenticationInfo();
                info.setName(obj.optString("name"));
                info.setMob_phone(obj.optString("mob_phone"));
                info.setIs_check(obj.optString("is_check"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 预约健康档案
     * 预约健康档案，可批量预约
     *
     * @param result
     * @param content
     */
    public void parseChildHealthList(LogicResult result, String content) {
        // Maps the "data" array into ChildHealthInfo items, each pairing a child_code with its own
        // msg, so a batch response reports one message per child.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                List<ChildHealthInfo> infoList = new ArrayList<ChildHealthInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    ChildHealthInfo info = new ChildHealthInfo();
                    info.setMsg(obj.optString("msg"));
                    info.setChild_code(obj.optString("child_code"));
                    infoList.add(info);
                }
                // An empty batch stores an empty list rather than leaving data unset.
                result.setData(infoList);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * This is the same envelope read as the other methods, but without the branch for code "1".
     * As there, code "0" is read as success.
     */
    public void parseBooleanResult(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            // Nothing from "data" is read. A response with code "0" yields success true and leaves
            // the result's data untouched.
            result.setMessage(message);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 创建支付订单
     *
     * @param result
     * @param content
     */
    public void parsePayOrder(LogicResult result, String content) {
        // Builds the payment parameters for the chosen pay channel from the data object and stores
        // them as the result data.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            boolean isSuccess = false;
            if (StringUtils.isEmpty(code) == false && "0".equals(code)) {
                isSuccess = true;
            } else if (StringUtils.isEmpty(code) == false) {
                if ("1".equals(code)) {
                    //TODO 发行登录Action
                }
            }
            result.setSuccess(isSuccess);
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                // Any pay type other than "wpay" (including none) is treated as Alipay
                if (!TextUtils.isEmpty(result.getPayType()) && "wpay".equals(result.getPayType())) {
                    WpayInfo info = new WpayInfo();
                    info.setAppid(obj.optString("appid"));
                    info.setNoncestr(obj.optString("noncestr"));
                    info.setPackageValue(obj.optString("package"));
                    info.setPartnerid(obj.optString("partnerid"));
                    info.setPrepay_id(obj.optString("prepayid"));
                    info.setPrepayid(obj.optString("prepayid"));
                    info.setSign(obj.optString("sign"));
                    info.setTimestamp(obj.optString("timestamp"));
                    info.setType(obj.optString("type"));
                    info.setMsg(obj.optString("msg"));
                    info.setPayType(obj.optString("payType"));
                    // payInfo is filled in both branches, so code that needs only that string can
                    // rely on it whichever model is stored.
                    info.setPayInfo(obj.optString("payInfo"));
                    result.setData(info);
                } else {
                    // This branch keeps only payInfo, msg, type and payType. Fields such as appid
                    // or sign are not read even if the server sends them.
                    AliPayInfo info = new AliPayInfo();
                    info.setPayInfo(obj.optString("payInfo"));
                    info.setMsg(obj.optString("msg"));
                    info.setType(obj.optString("type"));
                    info.setPayType(obj.optString("payType"));
                    result.setData(info);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 提交认证信息：data 为认证结果，结果的 data 是整个 AdultModelObjectBaseInfo，其 data 为
     * ChildrenAuthenticationInfo。
     */
    public void parseResult1100(LogicResult result, String content) {
        // Shares parseAuthenticationResult with parseResult1101, so a change to that helper
        // affects both responses.
        parseAuthenticationResult(result, content);
    }

    /**
     * 查询认证信息：与提交认证的应答同一结构。
     */
    public void parseResult1101(LogicResult result, String content) {
        parseAuthenticationResult(result, content);
    }

    /**
     * 申请短信退款：只读应答的 code 与 message。
     */
    public void parseResult1200(LogicResult result, String content) {
        // Delegates to parseResultOnly, so a change there changes how this response is read.
        parseResultOnly(result, content);
    }

    /**
     * Private helper for parseResult1100 and parseResult1101. It wraps the payload in an
     * AdultModelObjectBaseInfo instead of storing the model directly.
     */
    private void parseAuthenticationResult(LogicResult result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            // Uses the same success rule as the other methods, written as one expression. For
            // example, {"code":"0"} gives true, and any other code or a missing code gives false.
            result.setSuccess(!StringUtils.isEmpty(code) && "0".equals(code));
            result.setCode(code);
            String message = jsonObject.optString("message");
            result.setMessage(message);
            // Code and message are copied into the wrapper as well, so a caller holding only the
            // wrapper still sees them.
            AdultModelObjectBaseInfo<ChildrenAuthenticationInfo> baseInfo = new AdultModelObjectBaseInfo<>();
            baseInfo.setCode(code);
            baseInfo.setMessage(message);
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj != null) {
                ChildrenAuthenticationInfo info = new ChildrenAuthenticationInfo();
                // personCode is read only in this method, not in parseAuthInfo or parseAuthCheck.
                info.setPersonCode(obj.optString("personCode"));
                info.setName(obj.optString("name"));
                info.setMob_phone(obj.optString("mob_phone"));
                info.setIs_check(obj.optString("is_check"));
                baseInfo.setData(info);
            }
            // Unlike the other parsers, data is set even when the response has no data object. It
            // then holds a wrapper with code and message but no ChildrenAuthenticationInfo.
            result.setData(baseInfo);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }
}
