/*
 * Serializable holder for one person's basic record: name, sex, birth, card type and cid, codes,
 * hospital and weight, parents' names and phones, two addresses and a phone number. Every field is
 * a String that stays null until its setter runs, and no accessor validates or converts, so birth
 * and weight hold whatever text the source supplied.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;

/**
 * 个人基础信息
 */
public class ElectronicJzzPersonInfo implements Serializable {
    private String name;
    private String sex;
    private String birth;
    private String cardType;
    private String cid;
    private String personCode;
    private String hospital;
    private String weight;
    private String fatherName;
    /**
     * Under Gson's default field naming this field matches the JSON key "fMobPhone" exactly, so
     * renaming it changes the expected key.
     */
    private String fMobPhone;
    private String matherName;
    private String mMobPhone;
    private String dwellAddr;
    private String regAddr;
    private String mobPhone;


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

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    /**
     * The lowercase f after get keeps the JavaBeans property name equal to the field: the
     * introspector turns getfMobPhone into "fMobPhone", whereas getFMobPhone would yield
     * "FMobPhone".
     */
    public String getfMobPhone() {
        return fMobPhone;
    }

    public void setfMobPhone(String fMobPhone) {
        this.fMobPhone = fMobPhone;
    }

    public String getMatherName() {
        return matherName;
    }

    public void setMatherName(String matherName) {
        this.matherName = matherName;
    }

    /**
     * Same naming as getfMobPhone: the bean property derived from this getter is "mMobPhone",
     * matching the field.
     */
    public String getmMobPhone() {
        return mMobPhone;
    }

    public void setmMobPhone(String mMobPhone) {
        this.mMobPhone = mMobPhone;
    }

    public String getDwellAddr() {
        return dwellAddr;
    }

    public void setDwellAddr(String dwellAddr) {
        this.dwellAddr = dwellAddr;
    }

    public String getRegAddr() {
        return regAddr;
    }

    public void setRegAddr(String regAddr) {
        this.regAddr = regAddr;
    }

    public String getMobPhone() {
        return mobPhone;
    }

    public void setMobPhone(String mobPhone) {
        this.mobPhone = mobPhone;
    }
}
