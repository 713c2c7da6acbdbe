package com.veldanix.jmb.logic.recipient.model;

import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import java.io.Serializable;
import java.util.List;

/**
 * 一笔支付的详情：支付状态（"2005" 为已退款）、交易号、支付/退款时间与金额、所付疫苗，以及相关的接种记录和预约记录。
 */
public class PaymnetInfo implements Serializable {

    private String stationCode;
    private String personName;
    private String payStatus;
    private String payStatusDesc;
    private String payNo;
    private String payTime;
    private String refundTime;
    private String refundMoney;
    private String allPrice;
    private List<VaccineInfo> vaccineList;
    private List<ShotInfo> shotList;
    private List<YyInfo> yyList;

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }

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

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public List<VaccineInfo> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<VaccineInfo> vaccineList) {
        this.vaccineList = vaccineList;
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

    public static class VaccineInfo implements Serializable {
        private String vaccineCode;
        private String vaccineName;
        private String vaccineCount;
        private String jzStatus;
        private String producer;
        private String factoryName;
        private String vaccineClass;
        private String vaccineClassValue;
        private String vaccineSpec;
        private String vaccinePrice;
        private String payShotNum;
        private String totalPrice;
        private List<OtherCostInfo> otherCostList;

        public String getVaccineCode() {
            return vaccineCode;
        }

        public void setVaccineCode(String vaccineCode) {
            this.vaccineCode = vaccineCode;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getVaccineCount() {
            return vaccineCount;
        }

        public void setVaccineCount(String vaccineCount) {
            this.vaccineCount = vaccineCount;
        }

        public String getJzStatus() {
            return jzStatus;
        }

        public void setJzStatus(String jzStatus) {
            this.jzStatus = jzStatus;
        }

        public String getProducer() {
            return producer;
        }

        public void setProducer(String producer) {
            this.producer = producer;
        }

        public String getFactoryName() {
            return factoryName;
        }

        public void setFactoryName(String factoryName) {
            this.factoryName = factoryName;
        }

        public String getVaccineClass() {
            return vaccineClass;
        }

        public void setVaccineClass(String vaccineClass) {
            this.vaccineClass = vaccineClass;
        }

        public String getVaccineClassValue() {
            return vaccineClassValue;
        }

        public void setVaccineClassValue(String vaccineClassValue) {
            this.vaccineClassValue = vaccineClassValue;
        }

        public String getVaccineSpec() {
            return vaccineSpec;
        }

        public void setVaccineSpec(String vaccineSpec) {
            this.vaccineSpec = vaccineSpec;
        }

        public String getVaccinePrice() {
            return vaccinePrice;
        }

        public void setVaccinePrice(String vaccinePrice) {
            this.vaccinePrice = vaccinePrice;
        }

        public String getPayShotNum() {
            return payShotNum;
        }

        public void setPayShotNum(String payShotNum) {
            this.payShotNum = payShotNum;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public List<OtherCostInfo> getOtherCostList() {
            return otherCostList;
        }

        public void setOtherCostList(List<OtherCostInfo> otherCostList) {
            this.otherCostList = otherCostList;
        }
    }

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

    public static class YyInfo implements Serializable {
        private String reservationDate;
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
