/*
 * Holds one child record as plain strings, each with a getter and setter and no other logic. It
 * implements Serializable without declaring a serialVersionUID, so Java serialization derives the
 * version from the class shape. Adding, removing or renaming a field therefore changes that
 * version and breaks reading instances serialized earlier.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * Every field is a String and starts as null. Nothing here validates or converts a value, so each
 * getter returns exactly the reference last set, or null if it was never set.
 */
public class ChildrenDBInfo implements Serializable {
    private String child_short_code;

    private String child_code;
    private String child_type;

    private String userName;
    private String station_code;
    private String station_name;

    private String child_name;
    private String child_birth_date;
    /**
     * is_last_selected is text like the other flag fields; this class fixes no set of allowed
     * values.
     */
    private String is_last_selected;

    //儿童年龄
    private String child_age;
    /**
     * city_code and station_code are plain strings; no link between them is checked here.
     */
    private String city_code;

    /**
     * isdigital, isbespeak and ispay hold flags as text, so callers must compare strings rather
     * than booleans.
     */
    private String isdigital;
    private String isbespeak;
    private String ispay;

    //儿童头像在网络
    private String photoNetUrl;
    //儿童头像在本地
    private String photoLocalUrl;
    //儿童选择状态
    private String ischeck;

    public String getUserName() {
        return userName;
    }

    /**
     * userName is stored beside the child fields and is kept per record, not shared between
     * instances.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChild_short_code() {
        return child_short_code;
    }

    public void setChild_short_code(String child_short_code) {
        this.child_short_code = child_short_code;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getChild_type() {
        return child_type;
    }

    public void setChild_type(String child_type) {
        this.child_type = child_type;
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

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_birth_date() {
        return child_birth_date;
    }

    public void setChild_birth_date(String child_birth_date) {
        this.child_birth_date = child_birth_date;
    }

    public String getIs_last_selected() {
        return is_last_selected;
    }

    public void setIs_last_selected(String is_last_selected) {
        this.is_last_selected = is_last_selected;
    }

    public String getChild_age() {
        return child_age;
    }

    public void setChild_age(String child_age) {
        this.child_age = child_age;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getIsdigital() {
        return isdigital;
    }

    public void setIsdigital(String isdigital) {
        this.isdigital = isdigital;
    }

    public String getIsbespeak() {
        return isbespeak;
    }

    public void setIsbespeak(String isbespeak) {
        this.isbespeak = isbespeak;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getPhotoNetUrl() {
        return photoNetUrl;
    }

    public void setPhotoNetUrl(String photoNetUrl) {
        this.photoNetUrl = photoNetUrl;
    }

    public String getPhotoLocalUrl() {
        return photoLocalUrl;
    }

    public void setPhotoLocalUrl(String photoLocalUrl) {
        this.photoLocalUrl = photoLocalUrl;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }
}
