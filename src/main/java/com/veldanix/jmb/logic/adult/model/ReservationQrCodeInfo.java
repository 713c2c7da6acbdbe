/*
 * Serializable holder for a single string; the bean does not render the content.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * QR code content of a reservation, shown to the inoculation point.
 */
public class ReservationQrCodeInfo implements Serializable {

    private String qrCode; //二维码内容

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
