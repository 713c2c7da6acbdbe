/*
 * Carries a payment start request in one of two forms. The first is a payInfo and payType pair,
 * set through the two-argument constructor. The second is the separate WeChat signing fields, each
 * a plain String property. The no-argument constructor leaves everything null for setters or
 * deserialization to fill.
 */
package com.veldanix.jmb.logic.payment.model;

import java.io.Serializable;

/**
 * 支付信息：统一支付所需的 payInfo 与 payType（"1" 为 App 支付，其他为网页支付），
 * 以及微信支付签名字段（appid、partnerid、prepayid 等，JSON 键 "package" 存为 packageValue）。
 */
public class WpayInfo implements Serializable {

    private String appid;
    private String partnerid;
    /**
     * prepayid and prepay_id are independent fields. Setting one leaves the other null, so a
     * reader must check the one its source filled.
     */
    private String prepayid;
    private String prepay_id;
    private String noncestr;
    private String timestamp;
    private String packageValue;
    private String sign;
    private String type;
    private String msg;
    private String payType;
    private String payInfo;

    public WpayInfo() {
    }

    /**
     * Sets only payInfo and payType; every signing field, as well as msg and type, stays null.
     */
    public WpayInfo(String payInfo, String payType) {
        this.payInfo = payInfo;
        this.payType = payType;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
