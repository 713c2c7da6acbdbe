/*
 * Carries one vaccination recipient found by a condition query. It holds the identity code, name,
 * birth and sex as raw strings, plus the city and the station, each as a code paired with its
 * display name. Every value is stored exactly as set, with no parsing or checks, and any of them
 * may be null.
 */
package com.veldanix.jmb.logic.person.model;

import java.io.Serializable;

/**
 * 按条件查询到的接种人
 */
public class PersonInfoBean implements Serializable {

    private String personCode;
    private String name;
    /**
     * Kept as a string, so the date format is whatever the source supplied; nothing here parses or
     * checks it.
     */
    private String birth;
    private String sex;
    /**
     * Each code and its name are set separately, so nothing keeps cityCode and cityName, or
     * stationCode and stationName, consistent.
     */
    private String cityCode;
    private String cityName;
    private String stationCode;
    private String stationName;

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

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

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
}
