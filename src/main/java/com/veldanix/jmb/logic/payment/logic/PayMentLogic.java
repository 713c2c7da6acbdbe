/*
 * Builds query URLs for the payment screens and turns each reply into a handler message. Every
 * public request method ends in send, which puts the URL and an optional tag into the params map
 * of a new TextQuery. TextQuery copies that tag into a LogicResult, and paramOf reads it back in
 * onResult. deliver then parses the body and sends either the success or the failure message for
 * that request. The only state kept between calls is the pair of codes from the last detail
 * request.
 */
package com.veldanix.jmb.logic.payment.logic;

import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.payment.model.AlipayInfo;
import com.veldanix.jmb.logic.payment.model.PayMentInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;
import com.veldanix.jmb.logic.payment.model.WxPayInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 预约缴费相关请求：带支付信息的预约详情、可选疫苗价格、下单支付、取消预约并退款、缴费记录。
 * 结果以固定的消息号发给界面：2112/2113 预约详情，2114/2115 缴费记录，2116/2117 支付订单，
 * 2118/2119 取消预约并退款，2120/2121 疫苗价格列表。
 */
public class PayMentLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * Each request id sits 1000 below its success message and 1001 below its failure message. For
     * example, 1112 answers with 2112 or 2113, and 1120 answers with 2120 or 2121.
     */
    private static final int REQUEST_RESERVATION_DETAIL = 1112;
    private static final int REQUEST_PAYMENT_LIST = 1114;
    private static final int REQUEST_PAY_ORDER = 1116;
    private static final int REQUEST_CANCEL_REFUND = 1118;
    private static final int REQUEST_VACCINE_PRICES = 1120;

    /**
     * Kept so a retry of the detail request asks for the same reservation again.
     */
    private String lastReservationCode;
    /**
     * Saved together with lastReservationCode. A null or empty value means the child_code
     * parameter was left out of the request.
     */
    private String lastChildCode;

    /**
     * init, register, bind and attach do the same thing: each only hands the handler and lifecycle
     * to bindHandler.
     */
    public void init(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void register(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void bind(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void attach(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    /**
     * 查询带支付信息的预约详情
     *
     * @param reservationCode 预约编号
     * @param childCode       受种者编号，可为空
     */
    public void getReservationDetail(String reservationCode, String childCode) {
        // Saved before sending so that the no-argument loadReservationDetails repeats this exact
        // request, including a null child code.
        lastReservationCode = reservationCode;
        lastChildCode = childCode;
        ContentValues values = new ContentValues();
        values.put("reservation_code", reservationCode);
        // An empty child code leaves out the child_code key entirely rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(childCode)) {
            values.put("child_code", childCode);
        }
        // No tag is passed, so the detail reaches 2112 as a bare ReservationDetailsWithPayInfo and
        // not inside a LogicResult.
        send(new TextQuery(), REQUEST_RESERVATION_DETAIL, StringUtils.buildUrl(AppConfig.getReservationPayDetailUrl(), values), null);
    }

    /**
     * This overload and the single-argument ones below pass a null child code, which also resets
     * lastChildCode.
     */
    public void loadReservationDetail(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    public void loadReservationDetails(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    /**
     * Asks again for the reservation requested last.
     */
    public void loadReservationDetails() {
        // Before any detail request both saved codes are null, so this passes a null reservation
        // code on to buildUrl.
        getReservationDetail(lastReservationCode, lastChildCode);
    }

    public void getReservationDetails(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    public void getReservationDetailWithPay(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    public void getPayDetail(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    public void queryReservationDetail(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    public void requestReservationDetail(String reservationCode) {
        getReservationDetail(reservationCode, null);
    }

    /**
     * 取消预约并申请退款
     */
    public void cancelAndRefund(String reservationCode) {
        ContentValues values = new ContentValues();
        values.put("reservation_code", reservationCode);
        // No parser is given and 2118 matches neither list case in deliver, so success arrives as
        // a LogicResult with null data.
        send(new TextQuery(), REQUEST_CANCEL_REFUND, StringUtils.buildUrl(AppConfig.getCancelAndRefundUrl(), values), null);
    }

    public void cancelReservation(String reservationCode) {
        cancelAndRefund(reservationCode);
    }

    /**
     * 查询一种疫苗在接种点可选的产品及价格。结果的 tag 为 vaccineId，界面据此丢弃过时的回复。
     *
     * @param stationCode  接种点编号
     * @param vaccineCode  疫苗编号
     * @param vaccineId    当前选择的疫苗（产品）编号
     * @param date         预约日期
     * @param vaccineState 疫苗状态，可为空
     */
    public void getVaccinePrices(String stationCode, String vaccineCode, String vaccineId, String date, String vaccineState) {
        ContentValues values = new ContentValues();
        values.put("station_code", stationCode);
        values.put("vaccine_code", vaccineCode);
        values.put("vaccine_id", vaccineId);
        values.put("date", date);
        if (!TextUtils.isEmpty(vaccineState)) {
            values.put("vaccine_state", vaccineState);
        }
        // A null vaccineId adds no request_type key, so the 2120 LogicResult then carries a null
        // request type.
        send(new TextQuery(), REQUEST_VACCINE_PRICES, StringUtils.buildUrl(AppConfig.getVaccinePriceListUrl(), values), vaccineId);
    }

    /**
     * The four-argument overloads all forward with a null state, so vaccine_state is left out of
     * the URL.
     */
    public void getVaccinePrices(String stationCode, String vaccineCode, String vaccineId, String date) {
        getVaccinePrices(stationCode, vaccineCode, vaccineId, date, null);
    }

    public void queryVaccinePrices(String stationCode, String vaccineCode, String vaccineId, String date) {
        getVaccinePrices(stationCode, vaccineCode, vaccineId, date, null);
    }

    public void requestSelectableVaccines(String stationCode, String vaccineCode, String vaccineId, String date) {
        getVaccinePrices(stationCode, vaccineCode, vaccineId, date, null);
    }

    public void requestVaccinePriceList(String stationCode, String vaccineCode, String vaccineId, String date, String vaccineState) {
        getVaccinePrices(stationCode, vaccineCode, vaccineId, date, vaccineState);
    }

    /**
     * 生成支付订单
     *
     * @param reservationCode 预约编号
     * @param priceIds        所选价格编号，逗号分隔
     * @param payTag          "wpay" 为微信支付，空为支付宝
     */
    public void getPayOrder(String reservationCode, String priceIds, String payTag) {
        ContentValues values = new ContentValues();
        values.put("reservation_code", reservationCode);
        values.put("price_ids", priceIds);
        if (!TextUtils.isEmpty(payTag)) {
            // payTag is sent as pay_type only when it is non-empty. It is also the tag, so
            // onResult can pick the reply model from the response alone.
            values.put("pay_type", payTag);
        }
        send(new TextQuery(), REQUEST_PAY_ORDER, StringUtils.buildUrl(AppConfig.getPayOrderUrl(), values), payTag);
    }

    public void requestPayOrder(String reservationCode, String priceIds, String payTag) {
        getPayOrder(reservationCode, priceIds, payTag);
    }

    /**
     * 缴费记录，按页查询
     */
    public void requestPaymentList(String childCode, int pageIndex) {
        ContentValues values = new ContentValues();
        values.put("child_code", childCode);
        // The page number is sent as its decimal text, so 3 becomes "3". No lower bound is checked
        // here.
        values.put("page_index", String.valueOf(pageIndex));
        send(new TextQuery(), REQUEST_PAYMENT_LIST, StringUtils.buildUrl(AppConfig.getPaymentListUrl(), values), null);
    }

    /**
     * Only the url, plus the tag under request_type when non-null, go into params. Passing this as
     * the listener routes the reply to onResult with the same requestId.
     */
    private void send(TextQuery query, int requestId, String url, String tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        if (tag != null) {
            params.put("request_type", tag);
        }
        query.send(this, null, requestId, params);
    }

    @Override
    public void onResult(int requestId, Response response) {
        // A null response sends nothing, not even the failure message.
        if (response == null) {
            return;
        }
        // There is no return here: body is then null, so deliver also sends the request's failure
        // message after -100.
        if (response.getCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100, null);
        }
        // Any code other than Succeed is treated the same as an empty reply.
        String body = response.getCode() == Response.ResponseCode.Succeed ? response.getMessage() : null;
        switch (requestId) {
            case REQUEST_RESERVATION_DETAIL:
                deliver(body, 2112, 2113, new Parser() {
                    @Override
                    public Object parse(JSONObject data) {
                        // A reply with code "0" but no data object gives null data without calling
                        // this parser.
                        return new Gson().fromJson(data.toString(), ReservationDetailsWithPayInfo.class);
                    }
                }, false, null);
                break;
            case REQUEST_PAYMENT_LIST:
                // The payment list arrives as a bare List of PayMentInfo, with no LogicResult
                // wrapper.
                deliver(body, 2114, 2115, null, false, null);
                break;
            case REQUEST_PAY_ORDER:
                // The tag comes from the response, not from a field on this object. A missing tag,
                // or anything other than "wpay", parses the reply as AlipayInfo.
                final String payTag = (String) paramOf(response);
                deliver(body, 2116, 2117, new Parser() {
                    @Override
                    public Object parse(JSONObject data) {
                        if ("wpay".equals(payTag)) {
                            return new Gson().fromJson(data.toString(), WxPayInfo.class);
                        }
                        return new Gson().fromJson(data.toString(), AlipayInfo.class);
                    }
                }, true, payTag);
                break;
            case REQUEST_CANCEL_REFUND:
                deliver(body, 2118, 2119, null, true, null);
                break;
            case REQUEST_VACCINE_PRICES:
                // paramOf gives a String or null here, because TextQuery stores the tag through
                // toString.
                deliver(body, 2120, 2121, null, true, (String) paramOf(response));
                break;
            // Replies with any other request id are dropped without a message.
            default:
                break;
        }
    }

    private Object paramOf(Response response) {
        Object result = response.getResult();
        // Anything other than a LogicResult, including null, yields no tag.
        return result instanceof LogicResult ? ((LogicResult) result).getRequestType() : null;
    }

    /**
     * Turns the data object of a successful reply into the message payload. It is only called with
     * a non-null object.
     */
    private interface Parser {
        Object parse(JSONObject data);
    }

    /**
     * Sends the success message with the parsed data (or, when wholeResult is set, with a
     * LogicResult carrying data, message and tag), and the failure message with the server's
     * message, or empty when nothing came back.
     */
    private void deliver(String body, int success, int failure, Parser parser, boolean wholeResult, String tag) {
        // Covers both the null body from a failed response and a blank body.
        if (TextUtils.isEmpty(body)) {
            sendMessage(failure, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // optString returns "" for a missing key, so a reply without a code fails the "0" test
            // below.
            String code = json.optString("code");
            String message = json.optString("message");
            if (!"0".equals(code)) {
                // An empty server message is sent as null rather than as an empty string.
                sendMessage(failure, TextUtils.isEmpty(message) ? null : message);
                return;
            }
            Object data = null;
            JSONObject dataObject = json.optJSONObject("data");
            // A parser takes precedence over the list cases, which are chosen by success id. Any
            // other request without a parser gets null data, and a new list request needs its own
            // branch here.
            if (parser != null) {
                data = dataObject == null ? null : parser.parse(dataObject);
            } else if (success == 2114) {
                // String.valueOf turns a missing array into the text "null", which Gson reads as a
                // null list. So data can still be null on a success message.
                List<PayMentInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<PayMentInfo>>() {
                        }.getType());
                data = list;
            } else if (success == 2120) {
                List<SelectedVaccineInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<SelectedVaccineInfo>>() {
                        }.getType());
                data = list;
            }
            // Example: a WeChat order reply reaches 2116 as a LogicResult with success true, code
            // "0", data set to a WxPayInfo and request type "wpay".
            if (wholeResult) {
                LogicResult result = new LogicResult();
                result.setSuccess(true);
                result.setCode(code);
                result.setMessage(message);
                result.setData(data);
                result.setRequestType(tag);
                sendMessage(success, result);
            } else {
                sendMessage(success, data);
            }
        } catch (Exception e) {
            sendMessage(failure, null);
        }
    }

    /**
     * Passes the reply text on unparsed; the tag given with the request comes back as the
     * request type of the result.
     */
    private static class TextQuery extends AsyncQueryTask<String> {
        /**
         * The message argument is not used. The result only carries the tag, and onResult reads
         * the body from the Response itself.
         */
        @Override
        public Object parseResponse(String message) {
            LogicResult result = new LogicResult();
            // When getParams is null, or has no request_type, the result keeps a null request
            // type.
            Object tag = getParams() == null ? null : getParams().get("request_type");
            if (tag != null) {
                result.setRequestType(tag.toString());
            }
            return result;
        }
    }
}
