/*
 * Plain Serializable reply. The codes are kept as text, so "1" and "2" are compared as strings,
 * and a field that was never set reads as null.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * Whether an adult still has open business: is_has_vaccine "1" an unfinished order, "2" an
 * unfinished missing-vaccine registration. A non-empty msg is a notice that stops the booking.
 */
public class HasBespeakInfo implements Serializable {

    private String is_has_vaccine; //是否有未完成的预订单或缺苗登记单
    private String msg; //提示信息

    public String getIs_has_vaccine() {
        return is_has_vaccine;
    }

    public void setIs_has_vaccine(String is_has_vaccine) {
        this.is_has_vaccine = is_has_vaccine;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
