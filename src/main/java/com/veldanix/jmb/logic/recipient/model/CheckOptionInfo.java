/*
 * Plain holder of five string values (a person code, bespeak and register ids, a message and a
 * showThree value) added to whatever AdultModelBaseInfo carries; each field has only a getter and
 * setter, so no checking or conversion happens here.
 */
package com.veldanix.jmb.logic.recipient.model;

import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;

import java.io.Serializable;

public class CheckOptionInfo extends AdultModelBaseInfo implements Serializable {

    private String personCode;
    private String bespeakId;
    private String registerId;
    private String msg;
    /**
     * Kept as a raw string with no parsing, so callers decide what its values mean.
     */
    private String showThree;
    
    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getBespeakId() {
        return bespeakId;
    }

    public void setBespeakId(String bespeakId) {
        this.bespeakId = bespeakId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getShowThree() {
        return showThree;
    }

    public void setShowThree(String showThree) {
        this.showThree = showThree;
    }
}
