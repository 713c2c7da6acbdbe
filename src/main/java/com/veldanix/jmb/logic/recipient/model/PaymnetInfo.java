/*
 * Extends the reservation model with the details of one payment: the transaction number, the pay
 * and refund times, the refunded amount, and two child lists. One list holds the shots tied to the
 * payment; the other holds the appointment slots tied to it. The nested types are plain
 * Serializable holders, so the whole payment, with its lists, can be passed around as one object.
 */
package com.veldanix.jmb.logic.recipient.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一笔支付的详情：支付状态（"2005" 为已退款）、交易号、支付/退款时间与金额、所付疫苗，以及相关的接种记录和预约记录。
 */
public class PaymnetInfo extends ReservationInfo {

    /**
     * Transaction number as returned with the payment; stored verbatim.
     */
    private String payNo;
    private String payTime;
    private String refundTime;
    /**
     * The amount stays a string, so any arithmetic or formatting must first parse it and handle
     * null.
     */
    private String refundMoney;
    /**
     * The list reference is stored as given and may be null when no shots were attached.
     */
    private List<ShotInfo> shotList;
    /**
     * Appointment slots linked to this payment, stored as the list given; may be null.
     */
    private List<YyInfo> yyList;

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }

    public List<ShotInfo> getShotList() {
        return shotList;
    }

    public void setShotList(List<ShotInfo> shotList) {
        this.shotList = shotList;
    }

    public List<YyInfo> getYyList() {
        return yyList;
    }

    public void setYyList(List<YyInfo> yyList) {
        this.yyList = yyList;
    }

    /**
     * One shot tied to the payment: its date, dose count, product, vaccine and maker names, all as
     * display strings.
     */
    public static class ShotInfo implements Serializable {
        private String shotDate;
        private String vaccineCount;
        private String productName;
        private String bactName;
        private String factoryName;

        public String getShotDate() {
            return shotDate;
        }

        public void setShotDate(String shotDate) {
            this.shotDate = shotDate;
        }

        public String getVaccineCount() {
            return vaccineCount;
        }

        public void setVaccineCount(String vaccineCount) {
            this.vaccineCount = vaccineCount;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getBactName() {
            return bactName;
        }

        public void setBactName(String bactName) {
            this.bactName = bactName;
        }

        public String getFactoryName() {
            return factoryName;
        }

        public void setFactoryName(String factoryName) {
            this.factoryName = factoryName;
        }
    }

    /**
     * One booked slot: a date plus a begin and end time, each stored as a separate string.
     */
    public static class YyInfo implements Serializable {
        private String reservationDate;
        /**
         * Begin and end are independent strings; nothing checks that begin comes before end.
         */
        private String reservationBeginTime;
        private String reservationEndTime;

        public String getReservationDate() {
            return reservationDate;
        }

        public void setReservationDate(String reservationDate) {
            this.reservationDate = reservationDate;
        }

        public String getReservationBeginTime() {
            return reservationBeginTime;
        }

        public void setReservationBeginTime(String reservationBeginTime) {
            this.reservationBeginTime = reservationBeginTime;
        }

        public String getReservationEndTime() {
            return reservationEndTime;
        }

        public void setReservationEndTime(String reservationEndTime) {
            this.reservationEndTime = reservationEndTime;
        }
    }
}
