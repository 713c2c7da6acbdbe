/*
 * Wraps a save result layered on AdultModelBaseInfo: payment-channel flags, a pay deadline,
 * reminder text as one string and as an array, a flag for random selection, and a list of
 * AdultBactSaveDetailInfo records. Every accessor stores and returns values as given, with no
 * checks or copies.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

public class AdultBactSaveInfo extends AdultModelBaseInfo implements Serializable {

    private String isNeedPay;
    private String payLastTime;
    private String isAlipay;
    private String isWpay;
    private String isUacPay;
    private String remindMsg;
    /**
     * The getter and setter pass the array itself, so writing to an element of the returned array
     * changes this object. remindMsg and remindMsgNew are independent, and neither is built from
     * the other.
     */
    private String[] remindMsgNew;

    //是否支持摇号
    private String isRandom;

    /**
     * Each record repeats isAlipay, isWpay, isUacPay, payLastTime, remindMsg and isRandom. Nothing
     * here keeps those values in step with the same-named fields of this wrapper.
     */
    private List<AdultBactSaveDetailInfo> registerList;

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    public String[] getRemindMsgNew() {
        return remindMsgNew;
    }

    public void setRemindMsgNew(String[] remindMsgNew) {
        this.remindMsgNew = remindMsgNew;
    }

    public String getIsRandom() {
        return isRandom;
    }

    public void setIsRandom(String isRandom) {
        this.isRandom = isRandom;
    }

    public String getIsNeedPay() {
        return isNeedPay;
    }

    public void setIsNeedPay(String isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    public String getPayLastTime() {
        return payLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        this.payLastTime = payLastTime;
    }

    public String getIsAlipay() {
        return isAlipay;
    }

    public void setIsAlipay(String isAlipay) {
        this.isAlipay = isAlipay;
    }

    public String getIsWpay() {
        return isWpay;
    }

    public void setIsWpay(String isWpay) {
        this.isWpay = isWpay;
    }

    public String getIsUacPay() {
        return isUacPay;
    }

    public void setIsUacPay(String isUacPay) {
        this.isUacPay = isUacPay;
    }

    public List<AdultBactSaveDetailInfo> getRegisterList() {
        return registerList;
    }

    public void setRegisterList(List<AdultBactSaveDetailInfo> registerList) {
        this.registerList = registerList;
    }
}
