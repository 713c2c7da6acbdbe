/*
 * PayMentLogic fills this class with Gson from the data object of a pay-order reply whenever the
 * pay tag is not "wpay". Gson matches JSON keys to these field names exactly.
 */
package com.veldanix.jmb.logic.payment.model;

import java.io.Serializable;

/**
 * 支付宝下单结果：订单号、交给支付的 orderInfo；tip 非空时不能支付，只提示。
 */
public class AlipayInfo implements Serializable {

    private String orderId;
    private String orderInfo;
    private String type;
    private String tip;
    /**
     * This message is separate from the reply-level message that deliver puts on the LogicResult.
     */
    private String message;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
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
