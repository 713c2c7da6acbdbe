/*
 * Carries one tip shown for an adult vaccine, either a reminder or a payment state as the type
 * text says, together with station and vaccine names, a message, reservation and child codes, a
 * register id, a date and a signing flag. All nine fields are Strings with plain accessors and no
 * checks.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * 疫苗上展信息
 */

public class AdultVaccineTipInfo implements Serializable {

    private String type; //展示类型 提醒/支付状态
    private String stationName; //疫苗提醒门店名称
    private String bactName; //疫苗提醒名称
    private String message; //疫苗上展提示语 【疫苗提醒时候用】
    private String reservation_code; //该接口的整個预约编号 【疫苗提醒时候用】
    private String child_code; //孩子的cid 【疫苗提醒时候用】
    private String registerId; //疫苗登记id
    private String yyTime; //预约日期
    /**
     * canSign is text rather than a boolean, and null means it was never set, so compare it with
     * the constant on the left to avoid a NullPointerException.
     */
    private String canSign; //是否可签约

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getReservation_code() {
        return reservation_code;
    }

    public void setReservation_code(String reservation_code) {
        this.reservation_code = reservation_code;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getBactName() {
        return bactName;
    }

    public void setBactName(String bactName) {
        this.bactName = bactName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getYyTime() {
        return yyTime;
    }

    public void setYyTime(String yyTime) {
        this.yyTime = yyTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCanSign() {
        return canSign;
    }

    public void setCanSign(String canSign) {
        this.canSign = canSign;
    }
}
