/*
 * Holds the name and number of a scanned ID card. It is Serializable so it can be stored as a
 * Serializable extra, and both fields start null until their setters are called.
 */
package com.veldanix.idcard_library.model;

import java.io.Serializable;

/**
 * 身份证扫描结果：姓名与证件号码（以 "ScanCidResultInfo" 随扫描页的结果返回）
 */
public class ScanCidResultInfo implements Serializable {

    private String name;
    private String cardNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
