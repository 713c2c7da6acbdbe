/*
 * Describes an order as saved after booking or registration, as a plain bean that is filled from
 * outside and then read back. Every value from the server is a string, so isNeedPay and flag must
 * be compared as text. paySuccess is the only boolean, and it stays false until it is set. The
 * class is Serializable without a serialVersionUID, so any stored serialized form breaks when
 * fields are added or removed.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;
import java.util.List;

/**
 * 保存预约/登记后的订单：订单号、受种者、是否需要支付及支付信息、排号与提示信息；paySuccess 由界面按支付结果写入。
 */
public class SaveOrderInfo implements Serializable {

    private String orderId;
    private String personCode;
    private String personName;
    private String stationName;
    private String isNeedPay;
    private String payType;
    /**
     * Unlike the payInfo in CheckAppointmentInfo, the payment data here is a single string, not a
     * structured object.
     */
    private String payInfo;
    private String payLastTime;
    private String flag;
    private String sortNum;
    /**
     * The getter returns this same list, not a copy.
     */
    private List<String> showMsgList;
    /**
     * It is primitive, so it can never be null; an order whose payment result was never written
     * reads as false.
     */
    private boolean paySuccess;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getIsNeedPay() {
        return isNeedPay;
    }

    public void setIsNeedPay(String isNeedPay) {
        this.isNeedPay = isNeedPay;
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

    public String getPayLastTime() {
        return payLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        this.payLastTime = payLastTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public List<String> getShowMsgList() {
        return showMsgList;
    }

    public void setShowMsgList(List<String> showMsgList) {
        this.showMsgList = showMsgList;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }
}
