/*
 * Holds one ID-card recognition result. Callers write the public fields directly, while type and
 * text can only be read through their getters.
 */
package com.veldanix.cid_ocr_library.cid;

/**
 * 一次身份证识别结果：证件号、性别、出生日期、姓名、住址；type 为 1 表示正面（人像面）。
 */
public class IdCardInfo {

    public String cardNumber;
    public String sex;
    public String birthday;
    public String name;
    public String address;

    private int type;
    private String text;

    public int getType() {
        return type;
    }

    /** 识别出的原始文字 */
    public String getText() {
        return text;
    }
}
