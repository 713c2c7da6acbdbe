/*
 * PayMentLogic fills this class with Gson from a pay-order reply's data object when the pay tag is
 * "wpay", then sends it inside the 2116 LogicResult. new Gson() matches JSON keys to field names
 * exactly, so the reply must use keys such as appId and nonceStr.
 */
package com.veldanix.jmb.logic.payment.model;

import java.io.Serializable;

/**
 * 微信下单结果：订单号及调起微信支付所需的签名字段；tip 非空时不能支付，只提示。
 */
public class WxPayInfo implements Serializable {

    private String orderId;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    /**
     * Gson fills this only from a key named packageValue, because no naming rule is set that would
     * map another key onto it.
     */
    private String packageValue;
    private String sign;
    private String type;
    /**
     * tip and message belong to this order. They are separate from the reply-level message that
     * deliver puts on the LogicResult.
     */
    private String tip;
    private String message;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
