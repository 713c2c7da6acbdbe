/*
 * Holds one vaccine record for a person: person, station, vaccine and product identity, plus the
 * state used to show a booking button and its reminder text. Every field is a String with a plain
 * getter and setter, so codes, counts and dates are stored exactly as set and all comparisons are
 * left to the callers.
 */
package com.veldanix.jmb.logic.recipient.model;

import java.io.Serializable;

public class ErBactInfo implements Serializable {
    private String erBactYyId;//二类苗接种记录
    private String personCode;
    private String personName;
    private String stationCode;
    private String stationName;
    private String vaccineCode;
    private String productName;
    private String productNo;
    private String mobPhone;
    /**
     * flag is compared as an exact string, where "1" means bookable and "0" not bookable, so a
     * check against "1" fails for null or any other value.
     */
    private String flag;//是否可预约，0-不可预约，1-可预约
    private String jzStatus;//可预约状态
    private String flagName;//预约按钮文字显示
    private String remindMsg;
    private String reason;
    /**
     * vaccineCount is a string, so a count such as "2" must be parsed before any arithmetic, and a
     * null or non-numeric value fails that parse.
     */
    private String vaccineCount;
    /**
     * createDate is stored exactly as received and no date format is imposed here, so sorting it
     * as text only orders correctly when every value uses the same zero-padded layout.
     */
    private String createDate;

    public String getErBactYyId() {
        return erBactYyId;
    }

    public void setErBactYyId(String erBactYyId) {
        this.erBactYyId = erBactYyId;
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

    public String getVaccineCode() {
        return vaccineCode;
    }

    public void setVaccineCode(String vaccineCode) {
        this.vaccineCode = vaccineCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getMobPhone() {
        return mobPhone;
    }

    public void setMobPhone(String mobPhone) {
        this.mobPhone = mobPhone;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getJzStatus() {
        return jzStatus;
    }

    public void setJzStatus(String jzStatus) {
        this.jzStatus = jzStatus;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getVaccineCount() {
        return vaccineCount;
    }

    public void setVaccineCount(String vaccineCount) {
        this.vaccineCount = vaccineCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
