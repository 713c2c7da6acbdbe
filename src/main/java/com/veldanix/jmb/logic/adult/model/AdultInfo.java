/*
 * Extends AdultModelBaseInfo with a flat record of about fifty String fields, one int counter and
 * an optional static nested AlertInfo. Each accessor reads or writes one field directly, with no
 * parsing, validation or derivation between fields. Some names exist in two spellings, such as
 * cityCode and city_code, and these are separate fields. Several flags share names with fields of
 * AdultCheckJzyyBean, but nothing links the two classes, and their AlertInfo types differ.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field can change the computed one and
 * break reading of earlier serialized forms.
 */
public class AdultInfo extends AdultModelBaseInfo implements Serializable {

    private String qrCodeValue;
    private String adultName;
    private String hasMoreInfo;
    /**
     * cityCode and city_code further down are distinct fields with distinct accessors, exposed as
     * the properties cityCode and city_code. Setting one leaves the other unchanged.
     */
    private String cityCode;
    private String cityName;
    private AlertInfo alertInfo;

    /**
     * Underscored fields keep their names in the accessors. For example, getChild_code gives the
     * JavaBeans property child_code, and getIs_allow_bespeak gives is_allow_bespeak.
     */
    private String child_code;
    private String child_name;
    private String child_type;
    /**
     * The birth date is raw text in no enforced format, and age is stored separately rather than
     * computed from it, so the two can disagree.
     */
    private String child_birth_date;
    private String station_code;
    private String station_name;
    private String user_name;
    private String isbespeak;
    private String isdigital;
    private String cid;
    private String age;
    private String is_number;
    private String is_allow_bespeak;
    /**
     * Counts such as stock_num and surplusPersonNum are strings, so String ordering puts "10"
     * before "9". Parse them before comparing or doing arithmetic.
     */
    private String stock_num;
    private String station_address;
    /**
     * Coordinates are kept as text with no range check. Convert with Double.parseDouble before
     * distance math, and expect a NumberFormatException on empty or malformed values.
     */
    private String station_lng;
    private String station_lat;
    /**
     * has_no_read is the only primitive field. It reads 0 when never set, while the String fields
     * read null.
     */
    private int has_no_read;
    private String bindTime;
    private String city_code;
    private String is_last_selected;
    private String needFeedBack;
    private String hasBespeak;
    /**
     * showMsg and showMsgNew are independent; setting one does not update the other.
     */
    private String showMsg;
    private String hasBespeakCode;
    private String priceId;
    private String hasRegisterId;
    private String showMsgNew;
    private String canRgBespeak;
    private String canReBespeak;
    private String surplusPersonNum;
    /**
     * lackTimeLimit, lackPersonLimit and lackFlag are stored separately, and no code derives
     * lackFlag from the two limits.
     */
    private String lackTimeLimit;
    private String lackPersonLimit;
    private String lackFlag;
    private String mobphone;

    private String showMsgType;


    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHasMoreInfo() {
        return hasMoreInfo;
    }

    public void setHasMoreInfo(String hasMoreInfo) {
        this.hasMoreInfo = hasMoreInfo;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    public void setAlertInfo(AlertInfo alertInfo) {
        this.alertInfo = alertInfo;
    }

    public String getShowMsgType() {
        return showMsgType;
    }

    public void setShowMsgType(String showMsgType) {
        this.showMsgType = showMsgType;
    }

    public String getCanReBespeak() {
        return canReBespeak;
    }

    public void setCanReBespeak(String canReBespeak) {
        this.canReBespeak = canReBespeak;
    }

    public String getQrCodeValue() {
        return qrCodeValue;
    }

    public void setQrCodeValue(String qrCodeValue) {
        this.qrCodeValue = qrCodeValue;
    }

    public String getAdultName() {
        return adultName;
    }

    public void setAdultName(String adultName) {
        this.adultName = adultName;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_type() {
        return child_type;
    }

    public void setChild_type(String child_type) {
        this.child_type = child_type;
    }

    public String getChild_birth_date() {
        return child_birth_date;
    }

    public void setChild_birth_date(String child_birth_date) {
        this.child_birth_date = child_birth_date;
    }

    public String getStation_code() {
        return station_code;
    }

    public void setStation_code(String station_code) {
        this.station_code = station_code;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getIsbespeak() {
        return isbespeak;
    }

    public void setIsbespeak(String isbespeak) {
        this.isbespeak = isbespeak;
    }

    public String getIsdigital() {
        return isdigital;
    }

    public void setIsdigital(String isdigital) {
        this.isdigital = isdigital;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIs_number() {
        return is_number;
    }

    public void setIs_number(String is_number) {
        this.is_number = is_number;
    }

    public String getIs_allow_bespeak() {
        return is_allow_bespeak;
    }

    public void setIs_allow_bespeak(String is_allow_bespeak) {
        this.is_allow_bespeak = is_allow_bespeak;
    }

    public String getStock_num() {
        return stock_num;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    public String getStation_address() {
        return station_address;
    }

    public void setStation_address(String station_address) {
        this.station_address = station_address;
    }

    public String getStation_lng() {
        return station_lng;
    }

    public void setStation_lng(String station_lng) {
        this.station_lng = station_lng;
    }

    public String getStation_lat() {
        return station_lat;
    }

    public void setStation_lat(String station_lat) {
        this.station_lat = station_lat;
    }

    public int getHas_no_read() {
        return has_no_read;
    }

    public void setHas_no_read(int has_no_read) {
        this.has_no_read = has_no_read;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getIs_last_selected() {
        return is_last_selected;
    }

    public void setIs_last_selected(String is_last_selected) {
        this.is_last_selected = is_last_selected;
    }

    public String getNeedFeedBack() {
        return needFeedBack;
    }

    public void setNeedFeedBack(String needFeedBack) {
        this.needFeedBack = needFeedBack;
    }

    public String getHasBespeak() {
        return hasBespeak;
    }

    public void setHasBespeak(String hasBespeak) {
        this.hasBespeak = hasBespeak;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getHasBespeakCode() {
        return hasBespeakCode;
    }

    public void setHasBespeakCode(String hasBespeakCode) {
        this.hasBespeakCode = hasBespeakCode;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getHasRegisterId() {
        return hasRegisterId;
    }

    public void setHasRegisterId(String hasRegisterId) {
        this.hasRegisterId = hasRegisterId;
    }

    public String getShowMsgNew() {
        return showMsgNew;
    }

    public void setShowMsgNew(String showMsgNew) {
        this.showMsgNew = showMsgNew;
    }

    public String getCanRgBespeak() {
        return canRgBespeak;
    }

    public void setCanRgBespeak(String canRgBespeak) {
        this.canRgBespeak = canRgBespeak;
    }

    public String getSurplusPersonNum() {
        return surplusPersonNum;
    }

    public void setSurplusPersonNum(String surplusPersonNum) {
        this.surplusPersonNum = surplusPersonNum;
    }

    public String getLackTimeLimit() {
        return lackTimeLimit;
    }

    public void setLackTimeLimit(String lackTimeLimit) {
        this.lackTimeLimit = lackTimeLimit;
    }

    public String getLackPersonLimit() {
        return lackPersonLimit;
    }

    public void setLackPersonLimit(String lackPersonLimit) {
        this.lackPersonLimit = lackPersonLimit;
    }

    public String getLackFlag() {
        return lackFlag;
    }

    public void setLackFlag(String lackFlag) {
        this.lackFlag = lackFlag;
    }

    public String getMobphone() {
        return mobphone;
    }

    public void setMobphone(String mobphone) {
        this.mobphone = mobphone;
    }

    /**
     * Static nested class, unlike AdultCheckJzyyBean's inner AlertInfo. It can be created with new
     * AdultInfo.AlertInfo() without any AdultInfo, and it serializes on its own, with no hidden
     * outer reference.
     */
    public static class AlertInfo implements Serializable {

        private String msg;
        /**
         * kfUrl is plain text and is not parsed or checked as a URL.
         */
        private String kfUrl;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getKfUrl() {
            return kfUrl;
        }

        public void setKfUrl(String kfUrl) {
            this.kfUrl = kfUrl;
        }
    }
}
