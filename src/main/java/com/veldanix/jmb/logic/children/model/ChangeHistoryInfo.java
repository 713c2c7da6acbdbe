/*
 * Holds one earlier version of an appointment as a string-only bean: its identifiers, its station
 * and two separate date-time groups. The class does no parsing or ordering, so sorting by date
 * means parsing the strings. Records that look the same are not deduplicated, because equals is
 * not overridden.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 预约的改约记录（原预约信息）
 */
public class ChangeHistoryInfo implements Serializable {

    private String bespeakId;
    private String reservationCode;
    /**
     * reservationDate/Time and yyDate/yyTime are stored independently, and nothing ties one pair
     * to the other, so a caller must decide which pair to show.
     */
    private String reservationDate;
    private String reservationTime;
    private String stationCode;
    private String stationName;
    private String yyDate;
    private String yyTime;
    /**
     * Only the yy group has an end time, so a time range can be formed for that pair alone; either
     * end may be null.
     */
    private String yyEndTime;

    public String getBespeakId() {
        return bespeakId;
    }

    public void setBespeakId(String bespeakId) {
        this.bespeakId = bespeakId;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }

    public String getReservationDate() {
        return reservationDate;
    }

    public void setReservationDate(String reservationDate) {
        this.reservationDate = reservationDate;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getYyDate() {
        return yyDate;
    }

    public void setYyDate(String yyDate) {
        this.yyDate = yyDate;
    }

    public String getYyTime() {
        return yyTime;
    }

    public void setYyTime(String yyTime) {
        this.yyTime = yyTime;
    }

    public String getYyEndTime() {
        return yyEndTime;
    }

    public void setYyEndTime(String yyEndTime) {
        this.yyEndTime = yyEndTime;
    }
}
