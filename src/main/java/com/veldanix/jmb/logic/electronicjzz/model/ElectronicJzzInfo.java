/*
 * Summarises one certificate holder as a string-only bean with plain accessors and no logic.
 * Because isAdult is text, a check with equals on "1" treats null or any other value as not adult.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;

/**
 * 电子接种证概要：受种者、证号和未读消息数. isAdult 为 "1" 时是成人接种证.
 */
public class ElectronicJzzInfo implements Serializable {

    private String personCode;
    private String name;
    private String sex;
    private String birth;
    private String isAdult;
    private String jzzCode;
    private String stationName;
    /**
     * The unread count is a String here, unlike the int count in CityBtnsInfo, so it must be
     * parsed before it is shown or compared with zero; a null or non-numeric value makes
     * Integer.parseInt throw.
     */
    private String noReadCount;

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(String isAdult) {
        this.isAdult = isAdult;
    }

    public String getJzzCode() {
        return jzzCode;
    }

    public void setJzzCode(String jzzCode) {
        this.jzzCode = jzzCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(String noReadCount) {
        this.noReadCount = noReadCount;
    }
}
