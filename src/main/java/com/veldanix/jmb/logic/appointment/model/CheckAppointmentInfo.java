/*
 * Carries the data for the appointment confirmation step as a plain bean: notice lines, the chosen
 * vaccines, the total and the payment options. The getters return the stored list references, not
 * copies, so changing a returned list changes this object.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;
import java.util.List;

/**
 * 确认预约信息：预约须知、所选疫苗及价格、合计金额和可用的支付方式（无需支付时 payInfo 为空）。
 */
public class CheckAppointmentInfo implements Serializable {

    private List<String> bespeakMsgList;
    private List<AppointmentVaccineInfo> vaccineList;
    /**
     * The total is text, so it must be parsed before any arithmetic, and a value that was never
     * set stays null.
     */
    private String allPrice;
    private PayTypeInfo payInfo;

    public List<String> getBespeakMsgList() {
        return bespeakMsgList;
    }

    public void setBespeakMsgList(List<String> bespeakMsgList) {
        this.bespeakMsgList = bespeakMsgList;
    }

    public List<AppointmentVaccineInfo> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<AppointmentVaccineInfo> vaccineList) {
        this.vaccineList = vaccineList;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public PayTypeInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayTypeInfo payInfo) {
        this.payInfo = payInfo;
    }
}
