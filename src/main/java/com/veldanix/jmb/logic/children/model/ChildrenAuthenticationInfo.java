/*
 * Holds a person's verification record as a plain string bean; it only stores values and never
 * validates the phone number or the status.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 接种人认证信息：认证人姓名、手机号与认证状态（is_check）
 */
public class ChildrenAuthenticationInfo implements Serializable {

    private String personCode;
    private String name;
    private String mob_phone;
    /**
     * The status is text, not a boolean, so compare it with equals called on a literal; a null
     * status then simply fails to match.
     */
    private String is_check;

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

    public String getMob_phone() {
        return mob_phone;
    }

    public void setMob_phone(String mob_phone) {
        this.mob_phone = mob_phone;
    }

    public String getIs_check() {
        return is_check;
    }

    public void setIs_check(String is_check) {
        this.is_check = is_check;
    }
}
