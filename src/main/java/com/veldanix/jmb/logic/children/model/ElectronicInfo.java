/*
 * Collects the personal and card details for an application as eleven strings, with plain getters
 * and setters and no checks. Nothing here validates the ID number, the phone number or the
 * birthday format. Enumerated values such as sex, ID type, user type and certificate mode are kept
 * as raw text, so callers must compare them with equals. The class is Serializable without a
 * serialVersionUID, so stored serialized forms break when fields change.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 电子健康卡申领信息
 */
public class ElectronicInfo implements Serializable {

    private String childCode;
    private String userName;
    private String userSex;
    private String birthday;
    /**
     * idType and idCard are independent fields; nothing here requires both to be set together.
     */
    private String idType;
    private String idCard;
    private String mobile;
    private String userType;
    private String certificateMode;
    /**
     * cardNo and ehealthCardId are separate identifiers; setting one leaves the other unchanged
     * and possibly null.
     */
    private String cardNo;
    private String ehealthCardId;

    public String getChildCode() {
        return childCode;
    }

    public void setChildCode(String childCode) {
        this.childCode = childCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCertificateMode() {
        return certificateMode;
    }

    public void setCertificateMode(String certificateMode) {
        this.certificateMode = certificateMode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getEhealthCardId() {
        return ehealthCardId;
    }

    public void setEhealthCardId(String ehealthCardId) {
        this.ehealthCardId = ehealthCardId;
    }
}
