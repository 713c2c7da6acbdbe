/*
 * Builds the appointment, vaccination-feedback, signing and payment requests and turns their
 * asynchronous replies into screen messages. Each public method packs its arguments into
 * ContentValues and sends them in one of three ways: encoded into the URL with
 * StringUtils.buildUrl, handed over unencoded under "params_contentvalues" next to a bare URL, or
 * passed through the private query helper, which goes through the inherited queryParams. Every
 * request carries a request code and names this object as its listener. onAsyncQueryResult then
 * maps each code to a success and failure message pair, so a new request needs a matching case
 * there or its reply is silently dropped.
 */
package com.veldanix.jmb.logic.appointment.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.ReservationMsgInfo;
import com.veldanix.jmb.logic.appointment.model.AppointmentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointmentInfo;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.appointment.model.CheckAppointmentInfo;
import com.veldanix.jmb.logic.appointment.model.CheckHasInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.appointment.model.VaccineCountInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * Holds no fields of its own; every call builds a fresh query object, so replies are told apart
 * only by their request code.
 */
public class AppointMentLogic extends BaseLogic implements AsyncQueryListener {
    /**
     * Runs once per finished request. Cases written out by hand follow one rule: a Succeed
     * response with a successful LogicResult sends the success code, a Succeed response the server
     * refused sends the failure code with the server's message, and anything else sends the
     * failure code with no payload.
     */
    @Override
    public void onAsyncQueryResult(int requestCode, Response response) {
        // This code is answered with its own value as a plain notification; the response is not
        // read and the network check below is skipped.
        if (requestCode == 2019100910) {
            sendMessage(2019100910);
        } else {
            // On no network, -100 goes out first. Request 1029 stops there. Every other code still
            // falls into the switch, where the response is not Succeed, so it also ends at its
            // failure path: request 1030 sends -100 and then a bare 2061.
            if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
                sendMessage(-100);
                if (requestCode == 1029) {
                    return;
                }
            }
            // Shared by the hand-written cases; each one casts getResultData to LogicResult before
            // checking it.
            LogicResult result;
            switch (requestCode) {
                // On success this case sends the whole LogicResult rather than its data, so the
                // receiver can also read the requestType that AppointmentQuery copied from the
                // request's "request_type".
                case 1029:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2058, result);
                        break;
                    }
                    // Example: a Succeed response whose result has isSuccess() false and message
                    // "m" sends 2059 with "m"; a null result or a failed response sends a bare
                    // 2059.
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2059, result.getMessage());
                        break;
                    }
                    sendMessage(2059);
                    break;
                // Answers queryVaccineDesc; the success message carries result.getData().
                case 1030:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2060, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2061, result.getMessage());
                        break;
                    }
                    sendMessage(2061);
                    break;
                // Answers checkHasAppointment; 2064/2065 is the same pair that request 1064 uses
                // below, so a receiver cannot tell the two apart by message code.
                case 1032:
                    sendResponse(response, 2064, 2065);
                    break;
                case 1069:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2130, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2131, result.getMessage());
                        break;
                    }
                    sendMessage(2131);
                    break;
                // Answers submitFeedback; unlike its neighbours, success carries the server's
                // message text, not getData().
                case 1070:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2132, result.getMessage());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2133, result.getMessage());
                        break;
                    }
                    sendMessage(2133);
                    break;
                case 1071:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2134, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2135, result.getMessage());
                        break;
                    }
                    sendMessage(2135);
                    break;
                case 1073:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2138, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2139, result.getMessage());
                        break;
                    }
                    sendMessage(2139);
                    break;
                case 1074:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2140, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2141, result.getMessage());
                        break;
                    }
                    sendMessage(2141);
                    break;
                // Answers queryChildStatus; AppointmentQuery parses 1077 with the same
                // parseEvaluate as 1069.
                case 1077:
                    result = (LogicResult) response.getResultData();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                        sendMessage(2146, result.getData());
                        break;
                    }
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2147, result.getMessage());
                        break;
                    }
                    sendMessage(2147);
                    break;
                // Children's appointment requests: the success message carries the parsed data,
                // or the whole result where the screen reads its message or tag.
                case 1048:
                    dispatchResult(response, 2048, 2049);
                    break;
                case 1050:
                    dispatchResponse(response, 2050, 2051);
                    break;
                case 1052:
                    // A refused booking goes out whole as well: the screens read its code
                    // ("1001": an unfinished booking exists) and its message.
                    result = (LogicResult) response.getResultData();
                    // The refused check comes before dispatchResult, so a refused booking never
                    // takes dispatchResult's failure path; successful and failed transport
                    // responses still go through dispatchResult with 2052/2053.
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                        sendMessage(2053, result);
                        break;
                    }
                    dispatchResult(response, 2052, 2053);
                    break;
                case 1054:
                    dispatchResult(response, 2054, 2055);
                    break;
                // Answers signIn, which shares the 2058/2059 pair with request 1029 above.
                case 1058:
                    dispatchResult(response, 2058, 2059);
                    break;
                case 1062:
                    dispatchResponse(response, 2062, 2063);
                    break;
                case 1064:
                    dispatchResponse(response, 2064, 2065);
                    break;
                case 1122:
                    dispatchResponse(response, 2122, 2123);
                    break;
                // 儿保预约（预约类型 "1"）：记录、详情、提交、取消
                case 1208:
                    // The codes for child-care booking run 1208 to 1216 and reply with 2208 to
                    // 2217, the request code plus 1000 for success and plus 1001 for failure.
                    dispatchResult(response, 2208, 2209);
                    break;
                case 1210:
                    dispatchResponse(response, 2210, 2211);
                    break;
                case 1212:
                    dispatchResult(response, 2212, 2213);
                    break;
                case 1214:
                    dispatchResponse(response, 2214, 2215);
                    break;
                // 取消绑定前检查儿童的预约与接种情况
                case 1216:
                    dispatchResponse(response, 2216, 2217);
                    break;
                // From here on, resource ids serve as request codes, and each one answers with its
                // own _success or _failure id through sendResponse.
                case R.id.get_fill_appointment_info_action:
                    sendResponse(response, R.id.get_fill_appointment_info_action_success, R.id.get_fill_appointment_info_action_failure);
                    break;
                case R.id.get_check_appointment_info_action:
                    sendResponse(response, R.id.get_check_appointment_info_action_success, R.id.get_check_appointment_info_action_failure);
                    break;
                case R.id.get_same_kind_vaccine_list_action:
                    sendResponse(response, R.id.get_same_kind_vaccine_list_action_success, R.id.get_same_kind_vaccine_list_action_failure);
                    break;
                case R.id.get_station_day_list_action:
                    sendResponse(response, R.id.get_station_day_list_action_success, R.id.get_station_day_list_action_failure);
                    break;
                case R.id.get_pay_info_action:
                    sendResponse(response, R.id.get_pay_info_action_success, R.id.get_pay_info_action_failure);
                    break;
                case R.id.save_appointment_action:
                    sendResponse(response, R.id.save_appointment_action_success, R.id.save_appointment_action_failure);
                    break;
                case R.id.save_register_action:
                    sendResponse(response, R.id.save_register_action_success, R.id.save_register_action_failure);
                    break;
                case R.id.bespeakMsgList_action:
                    sendResponse(response, R.id.bespeakMsgList_action_success, R.id.bespeakMsgList_action_failure);
                    break;
                case R.id.getVaccineCountById_action:
                    sendResponse(response, R.id.getVaccineCountById_action_success, R.id.getVaccineCountById_action_failure);
                    break;
                // Answers checkCanSign. AppointmentQuery parses it the same way as 1029, but the
                // result goes through sendResponse instead of the hand-written branch.
                case R.id.getCheckCanSignUrl_action:
                    sendResponse(response, R.id.getCheckCanSignUrl_action_success, R.id.getCheckCanSignUrl_action_failure);
                    break;
            }
        }
    }


    /**
     * Asks to sign with the given QR code; the reply comes back under request 1029 and, on
     * success, carries the whole LogicResult.
     */
    public void requestSignUrl(String businessId, String personCode) {
        ContentValues values = new ContentValues();
        values.put("signQrCode", businessId);
        values.put("personCode", personCode);
        HashMap<String, Object> params = new HashMap<>();
        // The person code is also stored as "request_type" in the task params, where
        // AppointmentQuery reads it back into the result's requestType.
        params.put("request_type", personCode);
        params.put("url", StringUtils.buildUrl(AppConfig.getSignUrl(), values));
        new AppointmentQuery().send(this, null, 1029, params);
    }

    /**
     * Same parameters as requestSignUrl minus the QR code; the reply comes back on the
     * getCheckCanSignUrl ids.
     */
    public void checkCanSign(String personCode) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("request_type", personCode);
        params.put("url", StringUtils.buildUrl(AppConfig.getCheckCanSignUrl(), values));
        new AppointmentQuery().send(this, null, R.id.getCheckCanSignUrl_action, params);
    }

    /**
     * 根据预约状态查询疫苗信息
     *
     * @param station_code 机构编号
     * @param type         疫苗状态
     */
    public void queryVaccineDesc(String station_code, String type) {
        // Parsed by AppointmentParser.parseVaccine under code 1030. The reply is 2060 with the
        // data, or 2061.
        ContentValues values = new ContentValues();
        values.put("station_code", station_code);
        values.put("type", type);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.VACCINE_DESCRIPTION_URL, values));
        new AppointmentQuery().send(this, null, 1030, params);
    }

    /**
     * 查询孩子是否有预约信息专家服务信息
     */
    public void checkHasAppointment(String child_code) {
        ContentValues values = new ContentValues();
        values.put("personCode", child_code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getCheckHasUrl(), values));
        // Uses a JsonResponseParser rather than AppointmentQuery. The typed result goes out
        // through sendResponse on 2064/2065.
        new JsonResponseParser<AdultModelObjectBaseInfo<CheckHasInfo>>() {
        }.send(this, null, 1032, params);
    }

    /**
     * 根据预约方式查询对应费用等信息
     */
    public void queryChildType(String childType, String childCode) {
        // The query keys are "child_code" and "child_type"; AppointmentQuery parses the reply with
        // parseEvaluate and answers with 2130/2131.
        ContentValues values = new ContentValues();
        values.put("child_code", childCode);
        values.put("child_type", childType);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.CHILD_FEEDBACK_VACCINE_NEW_URL, values));
        new AppointmentQuery().send(this, null, 1069, params);
    }

    /**
     * 查询问诊评估
     */
    public void queryChildStatus(String child_code) {
        ContentValues values = new ContentValues();
        values.put("child_code", child_code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.CHILD_JZ_REACTION_URL, values));
        // Parsed with the same parseEvaluate as queryChildType, but it answers with 2146/2147.
        new AppointmentQuery().send(this, null, 1077, params);
    }

    /**
     * 提交评估信息
     */
    public void submitFeedback(String child_type, String jz_date, String feedback_content, String station_evaluate, String child_code) {
        ContentValues values = new ContentValues();
        values.put("child_type", child_type);
        values.put("jz_date", jz_date);
        values.put("feedback_content", feedback_content);
        values.put("station_evaluate", station_evaluate);
        values.put("child_code", child_code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.SUBMIT_CHILD_FEEDBACK_NEW_URL, values));
        // Every field is put even when null. The reply is 2132 carrying the server message, or
        // 2133.
        new AppointmentQuery().send(this, null, 1070, params);
    }

    /**
     * 查询机构评估说明信息
     *
     * @param stationCode 机构编号
     */
    public void queryStationInfo(String stationCode) {
        ContentValues values = new ContentValues();
        values.put("station_code", stationCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.JZ_REACTION_DESC_URL, values));
        // Parsed with parseVaccineDesc under code 1071. The reply is 2134 with the data, or 2135.
        new AppointmentQuery().send(this, null, 1071, params);
    }

    /**
     * 查询接种记录列表
     *
     * @param child_code 孩子编号
     */
    public void queryChildRecord(String child_code) {
        ContentValues values = new ContentValues();
        values.put("child_code", child_code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.ABNORMAL_LIST_URL, values));
        // Parsed with parseAbnormalList under code 1073. The reply is 2138 with the data, or 2139.
        new AppointmentQuery().send(this, null, 1073, params);
    }

    /**
     * 查询异常接种记录详情
     *
     * @param abnormalId 异常接种Id
     */
    public void queryAbnormalRecord(String abnormalId) {
        ContentValues values = new ContentValues();
        values.put("abnormal_id", abnormalId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.ABNORMAL_DETAIL_URL, values));
        // Parsed with parseAbnormalDetail under code 1074. The reply is 2140 with the data, or
        // 2141.
        new AppointmentQuery().send(this, null, 1074, params);
    }

    /**
     * 获取接种日期列表信息
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param vaccineCode 疫苗编号
     * @param priceId     价格编号
     */
    public void getStationDayList(String personCode, String stationCode, String vaccineCode, String productNo, String priceId, String oldId) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("productNo", productNo);
        values.put("priceId", priceId);
        // TextUtils.isEmpty is true for both null and "", so in either case the key "oldBespeakId"
        // is left out and only the five other keys are encoded into the URL.
        if(!TextUtils.isEmpty(oldId)){
            values.put("oldBespeakId", oldId);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getStationDayUrl(), values));
        new JsonResponseParser<AdultModelBaseInfo<AppointmentDateInfo>>() {
        }.send(this, null, R.id.get_station_day_list_action, params);
    }

    /**
     * 获取填写预约信息
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param vaccineCode 疫苗编号
     * @param productNo   生产厂家编号
     * @param yyType      预约类型
     */
    public void getFillAppointmentInfo(String personCode, String stationCode, String vaccineCode, String productNo, String yyType, String oldId, String yyDate, String priceId, String factoryNo) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("productNo", productNo);
        values.put("yyType", yyType);
        // Each of the four optional keys is sent only when its value is non-empty. For example,
        // oldId null and yyDate "2" yields the five fixed keys plus "yyDate".
        if (!TextUtils.isEmpty(oldId)) {
            values.put("oldBespeakId", oldId);
        }
        if (!TextUtils.isEmpty(yyDate)) {
            values.put("yyDate", yyDate);
        }
        if (!TextUtils.isEmpty(priceId)) {
            values.put("priceId", priceId);
        }
        if (!TextUtils.isEmpty(factoryNo)) {
            values.put("factoryNo", factoryNo);
        }

        HashMap<String, Object> params = new HashMap<>();
        // Here the values go into the task params as ContentValues and the URL stays bare, unlike
        // the buildUrl methods, which encode the values into the URL itself.
        params.put("params_contentvalues", values);
        params.put("url", AppConfig.getPriceByBactUrl());

        new JsonResponseParser<AdultModelBaseInfo<AppointmentVaccineInfo>>() {
        }.send(this, null, R.id.get_fill_appointment_info_action, params);
    }

    /**
     * 获取同类疫苗信息
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param vaccineCode 疫苗编号
     * @param productNo   生产厂家编号
     * @param yyType      预约类型
     * @param yyDate      预约日期
     */
    public void getSameKindVaccineList(String personCode, String stationCode, String vaccineCode, String productNo, String yyType, String oldId, String yyDate) {
        // Same keys as getFillAppointmentInfo, but without the optional "priceId" and "factoryNo".
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("productNo", productNo);
        values.put("yyType", yyType);
        if (!TextUtils.isEmpty(oldId)) {
            values.put("oldBespeakId", oldId);
        }
        if (!TextUtils.isEmpty(yyDate)) {
            values.put("yyDate", yyDate);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", values);
        params.put("url", AppConfig.getPriceListUrl());

        new JsonResponseParser<AdultModelBaseInfo<AppointmentVaccineInfo>>() {
        }.send(this, null, R.id.get_same_kind_vaccine_list_action, params);
    }

    /**
     * 获取确认预约信息
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param vaccineCode 疫苗编号
     * @param yyType      预约类型
     * @param priceId     价格编号
     * @param yyDate      预约日期
     */
    public void getCheckAppointmentInfo(String personCode, String stationCode, String vaccineCode, String yyType, String priceId, String yyDate, String productNo) {
        // All seven keys are put on every call, null values included; none is optional here.
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("yyType", yyType);
        values.put("priceId", priceId);
        values.put("yyDate", yyDate);
        values.put("productNo", productNo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", values);
        params.put("url", AppConfig.getBactPriceByIdUrl());

        new JsonResponseParser<AdultModelObjectBaseInfo<CheckAppointmentInfo>>() {
        }.send(this, null, R.id.get_check_appointment_info_action, params);
    }

    /**
     * 生成预约订单
     *
     * @param personCode           个体编号
     * @param stationCode          机构编号
     * @param vaccineCode          疫苗编号
     * @param priceId              价格编号(就诊类型)
     * @param addressInfo          联系人信息
     * @param reservationDate      预约日期
     * @param reservationBeginTime 开始时间
     * @param reservationEndTime   结束时间
     * @param payTye               支付方式(0-线下缴费(默认);1-在线缴费 微信支付; 2-在线缴费 支付宝支付)
     */
    public void getSaveBespeak(String personCode, String stationCode, String vaccineCode, String priceId, String oldId, String addressInfo, String reservationDate, String reservationBeginTime, String reservationEndTime, String yyType, String payTye, String productNo) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("priceId", priceId);
        // Only the old booking id is optional. Every other key, including the contact and time
        // fields, is always put.
        if (!TextUtils.isEmpty(oldId)) {
            values.put("oldBespeakId", oldId);
        }
        values.put("addressInfo", addressInfo);
        values.put("reservationDate", reservationDate);
        values.put("reservationBeginTime", reservationBeginTime);
        values.put("reservationEndTime", reservationEndTime);
        values.put("yyType", yyType);
        // The parameter payTye is sent under the key "payType".
        values.put("payType", payTye);
        values.put("productNo", productNo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", values);
        params.put("url", AppConfig.getSaveBespeakUrl());

        new JsonResponseParser<AdultModelObjectBaseInfo<SaveOrderInfo>>() {
        }.send(this, null, R.id.save_appointment_action, params);
    }

    /**
     * 请求支付
     *
     * @param personCode 个体编号
     * @param orderId    订单编号
     * @param idType     请求支付类型
     * @param payType    支付方式(0-线下缴费(默认);1-在线缴费 微信支付; 2-在线缴费 支付宝支付)
     */
    public void getPayInfo(String personCode, String orderId, String idType, String payType) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("orderId", orderId);
        values.put("idType", idType);
        values.put("payType", payType);

        HashMap<String, Object> params = new HashMap<>();
        // The order id and payment type are encoded into the URL. The reply, parsed as WpayInfo,
        // arrives on the get_pay_info ids.
        params.put("url", StringUtils.buildUrl(AppConfig.getPayInfoUrl(), values));
        new JsonResponseParser<AdultModelObjectBaseInfo<WpayInfo>>() {
        }.send(this, null, R.id.get_pay_info_action, params);
    }

    /**
     * 登记
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param vaccineCode 疫苗编号
     * @param priceId     价格编号(就诊类型)
     * @param payType     支付方式(0-线下缴费(默认);1-在线缴费 微信支付; 2-在线缴费 支付宝支付)
     */
    public void saveRegister(String personCode, String stationCode, String vaccineCode, String priceId, String payType, String productNo) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("vaccineCode", vaccineCode);
        values.put("priceId", priceId);
        values.put("payType", payType);
        values.put("productNo", productNo);

        HashMap<String, Object> params = new HashMap<>();
        // Every key is encoded into the URL, null values included. The reply, parsed as
        // SaveOrderInfo, arrives on the save_register ids.
        params.put("url", StringUtils.buildUrl(AppConfig.getSaveRegisterBactUrl(), values));
        new JsonResponseParser<AdultModelObjectBaseInfo<SaveOrderInfo>>() {
        }.send(this, null, R.id.save_register_action, params);
    }

    /**
     * 预约信息
     *
     * @param type    预约信息-3监护人-11打印条码
     * @param bactId  疫苗编号
     */
    @Deprecated
    public void getBespeakMsgList(String type, String bactId) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("bactId", bactId);


        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(AppConfig.getBespeakMsgListUrl(), values));
        // The reply arrives on the bespeakMsgList ids.
        new JsonResponseParser<AdultModelObjectBaseInfo<ReservationMsgInfo>>() {
        }.send(this, null, R.id.bespeakMsgList_action, params);
    }

    /**
     * 疫苗生产厂家数量
     *
     * @param personCode  个体编号
     * @param stationCode 机构编号
     * @param productNo   产品编号
     */
    public void getVaccineCountById(String personCode, String stationCode, String productNo) {
        // No "vaccineCode" key is sent.
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        values.put("stationCode", stationCode);
        values.put("productNo", productNo);


        HashMap<String, Object> params = new HashMap<>();
        // Sent unencoded as "params_contentvalues" next to the bare count URL.
        params.put("params_contentvalues", values);
        params.put("url", AppConfig.getVaccineCountByIdUrl());

        new JsonResponseParser<AdultModelBaseInfo<VaccineCountInfo>>() {
        }.send(this, null, R.id.getVaccineCountById_action, params);
    }

    /**
     * Sends a query whose parameters are the given key/value pairs (a null value is sent empty).
     */
    private void query(JsonResponseParser<?> parser, int requestCode, String url, String... pairs) {
        ContentValues values = new ContentValues();
        // Reads the arguments as key/value pairs. With an odd count the last key has no value and
        // is dropped: ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // A null third argument means the result carries no tag.
        parser.send(this, null, requestCode, queryParams(url, values, null));
    }

    /**
     * 孩子的预约记录，按页查询；timelineType 作为结果的 tag 带回
     */
    public void requestAppointmentList(String childCode, int pageIndex, String timelineType) {
        ContentValues values = new ContentValues();
        values.put("child_code", childCode);
        // The page index is sent as a decimal string, so page 2 goes out as "2".
        values.put("page_index", String.valueOf(pageIndex));
        values.put("type", timelineType);
        new JsonResponseParser<AdultModelBaseInfo<AppointMentInfo>>() {
        }.send(this, null, 1048, queryParams(AppConfig.getChildAppointmentListUrl(), values, timelineType));
    }

    public void getAppointmentRecords(String childCode, int pageIndex) {
        // The timeline "0" is the ordinary vaccine timeline; the child-care list in
        // queryRecordList uses "1".
        requestAppointmentList(childCode, pageIndex, "0");
    }

    /**
     * 预约详情
     */
    public void getAppointmentDetail(String userId, String reservationCode) {
        // Same URL and keys as the public queryDetail, but the reply comes on 1050 (2050/2051)
        // instead of 1210.
        queryDetail(1050, userId, reservationCode);
    }

    private void queryDetail(int requestCode, String userId, String reservationCode) {
        query(new JsonResponseParser<AdultModelObjectBaseInfo<AppointMentDetailInfo>>() {
        }, requestCode, AppConfig.getChildAppointmentDetailUrl(), "user_id", userId, "reservation_code", reservationCode);
    }

    /**
     * 提交预约
     *
     * @param type        预约类型："0" 免疫规划疫苗，"1" 非免疫规划疫苗
     * @param vaccineIds  所选疫苗价格编号，逗号分隔
     * @param remark      备注
     */
    public void submitAppointment(String type, String childCode, String stationCode, String vaccineCode, String date,
                                  String beginTime, String endTime, String payType, String vaccineIds, String remark) {
        // Sends the booking type under the key "type", with the booking fields following it.
        saveAppointment(AppConfig.getSubmitAppointmentUrl(), "type", type, childCode, stationCode, vaccineCode, date,
                beginTime, endTime, payType, vaccineIds, remark);
    }

    /**
     * 提交或修改预约（结果 1052）；key/value 为预约类型或被修改的预约编号
     */
    private void saveAppointment(String url, String key, String value, String childCode, String stationCode, String vaccineCode,
                                 String date, String beginTime, String endTime, String payType, String vaccineIds, String remark) {
        // Submitting and modifying share code 1052, so both reply with 2052/2053. The only
        // difference is the leading key/value pair and the URL.
        query(new JsonResponseParser<AdultModelObjectBaseInfo<AppointMentInfo>>() {
        }, 1052, url, key, value, "child_code", childCode, "station_code", stationCode, "vaccine_code", vaccineCode,
                "reservation_date", date, "begin_time", beginTime, "end_time", endTime, "pay_type", payType,
                "vaccine_ids", vaccineIds, "remark", remark);
    }

    public void submitAppointment(String childCode, String stationCode, String vaccineCode, String date,
                                  String beginTime, String endTime, String payType, String vaccineIds, String remark) {
        // Defaults the type to "0". The child-care overload further down has a different parameter
        // list and sends its own type, "1".
        submitAppointment("0", childCode, stationCode, vaccineCode, date, beginTime, endTime, payType, vaccineIds, remark);
    }

    /**
     * 修改已有预约的时间或疫苗
     */
    public void modifyAppointment(String reservationCode, String childCode, String stationCode, String vaccineCode, String date,
                                  String beginTime, String endTime, String payType, String vaccineIds, String remark) {
        // Sends the existing booking code under "reservation_code" in place of the type, and goes
        // to the modify URL.
        saveAppointment(AppConfig.getModifyAppointmentUrl(), "reservation_code", reservationCode, childCode, stationCode,
                vaccineCode, date, beginTime, endTime, payType, vaccineIds, remark);
    }

    /**
     * 取消预约
     */
    public void cancelAppointment(String reservationCode) {
        cancelAppointment(1054, reservationCode);
    }

    private void cancelAppointment(int requestCode, String reservationCode) {
        // Both kinds of cancellation use this URL and differ only by request code: 1054 for a
        // vaccine booking, 1214 for a child-care booking. The payload is parsed as plain Object.
        query(new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }, requestCode, AppConfig.getCancelAppointmentUrl(), "reservation_code", reservationCode);
    }

    public void cancelReservation(String reservationCode) {
        // Alias of cancelAppointment; the reply comes on 2054/2055.
        cancelAppointment(reservationCode);
    }

    /**
     * 儿保预约记录，按页查询（页码从 0 开始），结果为 2208/2209
     */
    public void queryRecordList(String childCode, int pageIndex) {
        // Same list URL as requestAppointmentList, fixed to type "1" and sent with no tag, so only
        // the request code 1208 marks the reply.
        query(new JsonResponseParser<AdultModelBaseInfo<AppointMentInfo>>() {
        }, 1208, AppConfig.getChildAppointmentListUrl(), "child_code", childCode, "page_index", String.valueOf(pageIndex), "type", "1");
    }

    /**
     * 儿保预约详情，结果为 2210/2211
     */
    public void queryDetail(String userId, String reservationCode) {
        queryDetail(1210, userId, reservationCode);
    }

    public void getReservationDetails(String userId, String reservationCode) {
        // Alias of the public queryDetail; the reply comes on 2210/2211.
        queryDetail(userId, reservationCode);
    }

    /**
     * 提交儿保预约，结果为 2212/2213
     */
    public void submitAppointment(String childCode, String stationCode, String date, String beginTime, String endTime) {
        // Sends only the child, station, date and time keys with type "1". Unlike the vaccine
        // submit, no vaccine, payment or remark keys are sent.
        query(new JsonResponseParser<AdultModelObjectBaseInfo<AppointMentInfo>>() {
        }, 1212, AppConfig.getSubmitAppointmentUrl(), "type", "1", "child_code", childCode, "station_code", stationCode,
                "reservation_date", date, "begin_time", beginTime, "end_time", endTime);
    }

    /**
     * 取消儿保预约，结果为 2214/2215
     */
    public void cancelEbyyAppointment(String reservationCode) {
        cancelAppointment(1214, reservationCode);
    }

    /**
     * 扫接种点二维码签到
     */
    public void signIn(String reservationCode, String qrCode, String childCode) {
        // The reply comes on 2058/2059 through dispatchResult.
        query(new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }, 1058, AppConfig.getSignInUrl(), "reservation_code", reservationCode, "qr_code", qrCode, "child_code", childCode);
    }

    /**
     * 接种点的预约须知
     */
    public void getStationRemind(String stationCode) {
        // The reply, parsed as VaccineInfo, comes on 2062/2063 through dispatchResponse.
        query(new JsonResponseParser<AdultModelObjectBaseInfo<VaccineInfo>>() {
        }, 1062, AppConfig.getStationRemindUrl(), "station_code", stationCode);
    }

    /**
     * 孩子的预约相关信息（是否已有预约、预约编号等）
     */
    public void loadChildInfo(String userId, String childCode) {
        queryChild(new JsonResponseParser<AdultModelObjectBaseInfo<ChildrenInfo>>() {
        }, 1064, AppConfig.getChildAppointmentInfoUrl(), userId, childCode);
    }

    /** 按儿童查询；没有用户编号时不传 user_id */
    private void queryChild(JsonResponseParser<?> parser, int requestCode, String url, String userId, String childCode) {
        // Only null drops "user_id"; an empty string is still sent as user_id with an empty value.
        if (userId != null) {
            query(parser, requestCode, url, "user_id", userId, "child_code", childCode);
        } else {
            query(parser, requestCode, url, "child_code", childCode);
        }
    }

    /**
     * 取消绑定前检查儿童是否有未完成的预约、近一年是否接种；结果为 2216（AppointmentInfo）或 2217
     */
    public void checkChildInfo(String userId, String childCode) {
        // Same parameter rule as loadChildInfo. The payload is parsed as AppointmentInfo, unlike
        // the AppointMentInfo used by the list and submit requests.
        queryChild(new JsonResponseParser<AdultModelObjectBaseInfo<AppointmentInfo>>() {
        }, 1216, AppConfig.getCheckChildInfoUrl(), userId, childCode);
    }

    /**
     * 接种点某日可预约的疫苗及价格
     */
    public void getVaccinePrices(String stationCode, String vaccineCode, String date) {
        query(new JsonResponseParser<AdultModelObjectBaseInfo<ReservationDetailsWithPayInfo>>() {
        }, 1122, AppConfig.getStationVaccinePriceUrl(), "station_code", stationCode, "vaccine_code", vaccineCode, "date", date);
    }

    public void requestVaccinePriceList(String stationCode, String vaccineCode, String date) {
        // Alias of getVaccinePrices; the reply comes on 2122/2123.
        getVaccinePrices(stationCode, vaccineCode, date);
    }
}
