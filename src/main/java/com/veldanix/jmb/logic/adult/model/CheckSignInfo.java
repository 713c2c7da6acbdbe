/*
 * Carries the result of a signing check, namely whether signing is needed, plus the reservation
 * and child codes it applies to, all as Strings.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

public class CheckSignInfo implements Serializable {
    /**
     * Compared as text, "0".equals(getNeedSign()) is false both for null and for every other
     * value.
     */
    private String needSign; //0 不需要签约
    private String reservationCode; //预约单号
    private String childCode; //孩子cid

    public String getChildCode() {
        return childCode;
    }

    public void setChildCode(String childCode) {
        this.childCode = childCode;
    }

    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }
}
