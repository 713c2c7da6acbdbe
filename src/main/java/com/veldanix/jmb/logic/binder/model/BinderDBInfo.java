/*
 * Models one bound person, with every attribute kept as a String, including age, dates and yes/no
 * flags. Any comparison or arithmetic therefore needs parsing first, and a missing value is null
 * rather than zero or false. The class only stores and returns values; it does no validation,
 * formatting or conversion. Field names matter outside Java: is_last_selected and its getter and
 * setter keep that exact spelling, so renaming any field changes which outside key it maps to.
 */
package com.veldanix.jmb.logic.binder.model;

import java.io.Serializable;

/**
 * 接种人信息：接种人列表接口返回的一项，也是本地 binder_info 表的一行（字段名即 JSON 键名）
 */
public class BinderDBInfo implements Serializable {

    private String userId;
    private String personCode;
    private String name;
    private String birth;
    private String imuno;
    private String personType;
    private String stationCode;
    private String stationName;
    /**
     * Age is text, not a number, so compare it numerically only after parsing, and expect null or
     * a value that does not parse.
     */
    private String age;
    private String cityCode;
    /**
     * The is* flags are strings; test them with equals called on a literal so that a null flag
     * gives false instead of throwing.
     */
    private String isBespeak;
    private String isDigital;
    private String isPay;
    private String isCheck;
    /**
     * bindDate is stored as received; no date type or format is enforced here.
     */
    private String bindDate;
    /**
     * Any string is accepted, and nothing here checks that it points to an existing file.
     */
    private String photoLocalUrl;
    /**
     * Code and display name are two separate fields; setting one does not update the other, so
     * callers must keep them in step.
     */
    private String relationshipCode;
    private String relationshipName;
    /**
     * The three healthEval fields are independent strings with no cross-check, so a status can be
     * present while the result is null.
     */
    private String healthEval;
    private String healthEvalStatus;
    private String healthEvalResult;
    /**
     * This is the one snake_case field, and its accessors keep the underscore, so renaming it to
     * camelCase breaks any mapping done by field or accessor name.
     */
    private String is_last_selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getImuno() {
        return imuno;
    }

    public void setImuno(String imuno) {
        this.imuno = imuno;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getIsBespeak() {
        return isBespeak;
    }

    public void setIsBespeak(String isBespeak) {
        this.isBespeak = isBespeak;
    }

    public String getIsDigital() {
        return isDigital;
    }

    public void setIsDigital(String isDigital) {
        this.isDigital = isDigital;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getBindDate() {
        return bindDate;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public String getPhotoLocalUrl() {
        return photoLocalUrl;
    }

    public void setPhotoLocalUrl(String photoLocalUrl) {
        this.photoLocalUrl = photoLocalUrl;
    }

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    public String getHealthEval() {
        return healthEval;
    }

    public void setHealthEval(String healthEval) {
        this.healthEval = healthEval;
    }

    public String getHealthEvalStatus() {
        return healthEvalStatus;
    }

    public void setHealthEvalStatus(String healthEvalStatus) {
        this.healthEvalStatus = healthEvalStatus;
    }

    public String getHealthEvalResult() {
        return healthEvalResult;
    }

    public void setHealthEvalResult(String healthEvalResult) {
        this.healthEvalResult = healthEvalResult;
    }

    public String getIs_last_selected() {
        return is_last_selected;
    }

    public void setIs_last_selected(String is_last_selected) {
        this.is_last_selected = is_last_selected;
    }
}
