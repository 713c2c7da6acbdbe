/*
 * Holds a bind result as three plain String properties with no logic; each is null until a setter
 * or deserialization fills it.
 */
package com.veldanix.jmb.logic.person.model;

import java.io.Serializable;

/**
 * 绑定接种人的结果；type 说明绑定后的去向
 */
public class BindPersonResultBean implements Serializable {

    private String type;
    private String personCode;
    /**
     * msg is kept separately from type, and nothing here ties the two together.
     */
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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
