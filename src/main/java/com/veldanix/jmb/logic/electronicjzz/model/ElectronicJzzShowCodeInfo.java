/*
 * Serializable holder for a code display: three barCode strings, a qrCode string, a validTime and
 * a remark. The setters store each value as given, so this class neither checks expiry against the
 * clock nor derives one barcode field from another.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;

public class ElectronicJzzShowCodeInfo implements Serializable {


    private String barCode;
    private String barCodeNum;
    private String barCodeEncode;
    private String qrCode;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String validTime;
    private String remark;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getBarCodeNum() {
        return barCodeNum;
    }

    public void setBarCodeNum(String barCodeNum) {
        this.barCodeNum = barCodeNum;
    }

    public String getBarCodeEncode() {
        return barCodeEncode;
    }

    public void setBarCodeEncode(String barCodeEncode) {
        this.barCodeEncode = barCodeEncode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
