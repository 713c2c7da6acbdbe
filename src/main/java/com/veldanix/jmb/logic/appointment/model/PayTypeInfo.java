/*
 * Holds three payment-option flags as text. They are set once through the constructor and have no
 * setters, and there is no no-argument constructor.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;

public class PayTypeInfo implements Serializable {
    private String isAlipay;
    private String isWpay;
    private String isUacPay;

    /**
     * All three parameters are Strings, so arguments passed in the wrong order still compile.
     */
    public PayTypeInfo(String isAlipay, String isWpay, String isUacPay) {
        this.isAlipay = isAlipay;
        this.isWpay = isWpay;
        this.isUacPay = isUacPay;
    }

    public String getIsAlipay() {
        return isAlipay;
    }

    public String getIsWpay() {
        return isWpay;
    }

    public String getIsUacPay() {
        return isUacPay;
    }

}
