/*
 * Holds an Alipay order result as plain String properties with no logic; each stays null until it
 * is set.
 */
package com.veldanix.jmb.logic.payment.model;

import java.io.Serializable;

/**
 * 支付宝下单结果：支付串 payInfo、提示 msg、类型 type 与支付方式 payType
 */
public class AliPayInfo implements Serializable {

    /**
     * payInfo and payType match the pair of the same names in WpayInfo, but the two classes share
     * no type.
     */
    private String payInfo;
    private String msg;
    private String type;
    private String payType;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
