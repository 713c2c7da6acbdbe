/*
 * Holds the outcome of a self-service registration: the person code of the new record and a
 * message, both plain strings that may be null.
 */
package com.veldanix.jmb.logic.person.model;

import java.io.Serializable;

/**
 * 自助建档的结果
 */
public class ZZDJResultBean implements Serializable {

    private String personCode;
    private String msg;

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
