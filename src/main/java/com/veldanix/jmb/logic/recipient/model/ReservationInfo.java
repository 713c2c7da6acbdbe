/*
 * Holds one reservation record as received from a server response, with the person, station, time
 * slot, status flags, payment options and the vaccines it covers, and can be passed around through
 * Java serialization. Almost every value is kept as a raw String exactly as received. Only
 * getPayInfo(), paySuccess() and isCanceled() interpret any of them, each by exact string
 * comparison through TextUtils.equals, so a null or differently spelled value counts as a miss.
 * VaccineInfo carries per-vaccine price and payment data, and ChangeHistory repeats the date, time
 * and station fields of the outer record. Nothing here validates or cross-checks fields, so
 * callers should not assume that related fields agree.
 */
package com.veldanix.jmb.logic.recipient.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Has only the implicit no-argument constructor. A new instance therefore has every field null
 * until a setter or the deserializer fills it, and the helper methods then return null or false.
 */
public class ReservationInfo implements Serializable {

    private String personCode;

    private String personName;

    private String bespeakId;

    private String stationCode;

    private String stationName;

    private String reservationDate;

    private String reservationBeginTime;

    private String reservationEndTime;

    private String bespeakStatus;

    private String hasChange;

    /**
     * Kept as an array, while vaccineList below is a List of VaccineInfo and vaccineName is a
     * single String. The class does not derive any of the three from another, so each one is
     * whatever was set.
     */
    private String[] vaccineNameList;

    private String reservationStatus;

    private String payStatus;

    private String payStatusDesc;

    /**
     * Not read by isCanceled(), which tests reservationStatus instead, so the two can disagree.
     */
    private String isCancel;

    private String cancelShowMsg;

    private String cancelReason;

    private String isGoPay;

    private String yyType;

    private String payLastTime;

    private String canChangeTime;

    /**
     * Like the other is and can flags in this class, stored as raw text and never tested here. Any
     * meaning of its values lives in the calling code.
     */
    private String canReBespeak;

    private String canRefund;

    /**
     * Together with isWpay and isUacPay, decides whether getPayInfo() returns an object. Only the
     * exact value "1" counts.
     */
    private String isAlipay;

    private String isWpay;

    private String isUacPay; //是否支持银联 1：支持

    private List<String> showMsgList;

    private String vaccineName;

    private String personCid;

    private String displayCode;

    /**
     * Stored as text with no arithmetic done here. Any sum over the prices in vaccineList is left
     * to the caller and is not checked against this value.
     */
    private String allPrice;

    private List<VaccineInfo> vaccineList;

    private String changeFlag;

    private String[] changeMsgArray;

    /**
     * Holds an instance of the non-static inner class below. It is null when the source carried no
     * such object.
     */
    private ChangeHistory changeHistory;

    private String qrCode;

    private String createTime;

    /**
     * Not consulted by paySuccess(), which reads payStatus only.
     */
    private String isPay;

    private String tips;

    private String isCanSign; //是否支持签约

    /**
     * if return null -> this order is not support pay
     */
    public PayTypeInfo getPayInfo(){
        // TextUtils.equals treats a null compared with "1" as unequal, so a missing flag never
        // enables payment. Example: isAlipay "0", isWpay "1", isUacPay null passes the second
        // test. All three raw values, including the "0" and the null, are then handed to
        // PayTypeInfo, not only the one that matched.
        if(TextUtils.equals(isAlipay,"1") || TextUtils.equals(isWpay,"1") || TextUtils.equals(isUacPay,"1"))
            return new PayTypeInfo(isAlipay,isWpay,isUacPay);
        // Reached when no flag is exactly "1". This includes values such as "01" or "1 " and a
        // freshly constructed object, so callers must null-check the result.
        return null;
    }

    /**
     * if return true -> this order pay success
     */
    public boolean paySuccess(){
        // Exact comparison against the literal "2003": null, "02003" or "2003 " all give false.
        // payStatusDesc, isPay and the per-vaccine hasPay and payFlag are not consulted.
        return TextUtils.equals(payStatus,"2003");
    }

    /**
     * if return true -> this order is cancel
     */
    public boolean isCanceled(){
        // Reads only reservationStatus, leaving isCancel and bespeakStatus out, so this can return
        // false while isCancel holds a value. A null status yields false.
        return TextUtils.equals(reservationStatus,"1003");
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getBespeakId() {
        return bespeakId;
    }

    public void setBespeakId(String bespeakId) {
        this.bespeakId = bespeakId;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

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

    public String getBespeakStatus() {
        return bespeakStatus;
    }

    public void setBespeakStatus(String bespeakStatus) {
        this.bespeakStatus = bespeakStatus;
    }

    public String getHasChange() {
        return hasChange;
    }

    public void setHasChange(String hasChange) {
        this.hasChange = hasChange;
    }

    /**
     * Returns the stored array itself, not a copy, so writes into it change this record. The other
     * array and list getters and setters likewise hand over or keep the caller's reference.
     */
    public String[] getVaccineNameList() {
        return vaccineNameList;
    }

    public void setVaccineNameList(String[] vaccineNameList) {
        this.vaccineNameList = vaccineNameList;
    }

    public String getReservationStatus() {
        return reservationStatus;
    }

    public void setReservationStatus(String reservationStatus) {
        this.reservationStatus = reservationStatus;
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

    public String getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public String getCancelShowMsg() {
        return cancelShowMsg;
    }

    public void setCancelShowMsg(String cancelShowMsg) {
        this.cancelShowMsg = cancelShowMsg;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getIsGoPay() {
        return isGoPay;
    }

    public void setIsGoPay(String isGoPay) {
        this.isGoPay = isGoPay;
    }

    public String getYyType() {
        return yyType;
    }

    public void setYyType(String yyType) {
        this.yyType = yyType;
    }

    public String getPayLastTime() {
        return payLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        this.payLastTime = payLastTime;
    }

    public String getCanChangeTime() {
        return canChangeTime;
    }

    public void setCanChangeTime(String canChangeTime) {
        this.canChangeTime = canChangeTime;
    }

    public String getCanReBespeak() {
        return canReBespeak;
    }

    public void setCanReBespeak(String canReBespeak) {
        this.canReBespeak = canReBespeak;
    }

    public String getCanRefund() {
        return canRefund;
    }

    public void setCanRefund(String canRefund) {
        this.canRefund = canRefund;
    }

    public String getIsAlipay() {
        return isAlipay;
    }

    public void setIsAlipay(String isAlipay) {
        this.isAlipay = isAlipay;
    }

    public String getIsWpay() {
        return isWpay;
    }

    public void setIsWpay(String isWpay) {
        this.isWpay = isWpay;
    }

    public String getIsUacPay() {
        return isUacPay;
    }

    public void setIsUacPay(String isUacPay) {
        this.isUacPay = isUacPay;
    }

    public List<String> getShowMsgList() {
        return showMsgList;
    }

    public void setShowMsgList(List<String> showMsgList) {
        this.showMsgList = showMsgList;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public String getPersonCid() {
        return personCid;
    }

    public void setPersonCid(String personCid) {
        this.personCid = personCid;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    /**
     * May be null when the source had no list. No empty-list default is supplied, so iterate only
     * after a null check.
     */
    public List<VaccineInfo> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<VaccineInfo> vaccineList) {
        this.vaccineList = vaccineList;
    }

    public String getChangeFlag() {
        return changeFlag;
    }

    public void setChangeFlag(String changeFlag) {
        this.changeFlag = changeFlag;
    }

    public String[] getChangeMsgArray() {
        return changeMsgArray;
    }

    public void setChangeMsgArray(String[] changeMsgArray) {
        this.changeMsgArray = changeMsgArray;
    }

    public ChangeHistory getChangeHistory() {
        return changeHistory;
    }

    public void setChangeHistory(ChangeHistory changeHistory) {
        this.changeHistory = changeHistory;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getIsCanSign() {
        return isCanSign;
    }

    public void setIsCanSign(String isCanSign) {
        this.isCanSign = isCanSign;
    }

    /**
     * Declared static, so it can be created and deserialized without an enclosing ReservationInfo,
     * unlike ChangeHistory below. Prices, counts and flags are kept as text, as in the outer
     * class.
     */
    public static class VaccineInfo implements Serializable{

        private String knowledgeUrl;

        private String ageLimitMsg;

        private String hasPay;

        private String vaccineCode;

        /**
         * Gson fills this from the JSON key vaccineName or from bactName. If an object carries
         * both, the one read last wins, and on output only vaccineName is written.
         */
        @SerializedName(value = "vaccineName", alternate = {"bactName"})
        private String vaccineName;

        private String vaccineCount;

        private String jzStatus;

        private String vaccinePrice;

        private String priceId;

        private String payNo;

        private String payFlag;

        private String vaccineSpec;

        private String vaccineClass;

        private String vaccineClassValue;

        private String totalPrice;

        /**
         * Bound to the JSON key productName rather than the field name. Renaming the field keeps
         * the wire format, but changing the annotation value stops it being read.
         */
        @SerializedName("productName")
        private String producer;

        private String productNo; //疫苗厂商编号

        private String factoryNo;

        private String factoryName;

        private String payShotNum;

        /**
         * Its element type comes from another package. Java serialization of a VaccineInfo
         * succeeds only if the runtime list and its elements are serializable.
         */
        private List<OtherCostInfo> otherCostList;


        /**
         * Separate from the bactName alternate above, which feeds vaccineName. This field has no
         * annotation, so it maps by its own field name under the deserializer's naming policy.
         */
        private String bactId;

        public String getKnowledgeUrl() {
            return knowledgeUrl;
        }

        public void setKnowledgeUrl(String knowledgeUrl) {
            this.knowledgeUrl = knowledgeUrl;
        }

        public String getAgeLimitMsg() {
            return ageLimitMsg;
        }

        public void setAgeLimitMsg(String ageLimitMsg) {
            this.ageLimitMsg = ageLimitMsg;
        }

        public String getHasPay() {
            return hasPay;
        }

        public void setHasPay(String hasPay) {
            this.hasPay = hasPay;
        }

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

        public String getVaccinePrice() {
            return vaccinePrice;
        }

        public void setVaccinePrice(String vaccinePrice) {
            this.vaccinePrice = vaccinePrice;
        }

        public String getPriceId() {
            return priceId;
        }

        public void setPriceId(String priceId) {
            this.priceId = priceId;
        }

        public String getPayNo() {
            return payNo;
        }

        public void setPayNo(String payNo) {
            this.payNo = payNo;
        }

        public String getPayFlag() {
            return payFlag;
        }

        public void setPayFlag(String payFlag) {
            this.payFlag = payFlag;
        }

        public String getVaccineSpec() {
            return vaccineSpec;
        }

        public void setVaccineSpec(String vaccineSpec) {
            this.vaccineSpec = vaccineSpec;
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

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getProducer() {
            return producer;
        }

        public void setProducer(String producer) {
            this.producer = producer;
        }

        public String getProductNo() {
            return productNo;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }

        public String getFactoryNo() {
            return factoryNo;
        }

        public void setFactoryNo(String factoryNo) {
            this.factoryNo = factoryNo;
        }

        public String getFactoryName() {
            return factoryName;
        }

        public void setFactoryName(String factoryName) {
            this.factoryName = factoryName;
        }

        public String getPayShotNum() {
            return payShotNum;
        }

        public void setPayShotNum(String payShotNum) {
            this.payShotNum = payShotNum;
        }

        public List<OtherCostInfo> getOtherCostList() {
            return otherCostList;
        }

        public void setOtherCostList(List<OtherCostInfo> otherCostList) {
            this.otherCostList = otherCostList;
        }

        public String getBactId() {
            return bactId;
        }

        /**
         * Stores the value as given, with no check against vaccineCode or the bactName alias.
         */
        public void setBactId(String bactId) {
            this.bactId = bactId;
        }
    }

    /**
     * Declared without static, so every instance is tied to an enclosing ReservationInfo, and Java
     * serialization writes that enclosing object along with it. Building one directly needs an
     * outer instance, as in outer.new ChangeHistory().
     */
    public class ChangeHistory implements Serializable{
        /**
         * Shares its name with the outer field. Inside this class the plain name means this one,
         * and the outer value is reached as ReservationInfo.this.bespeakId.
         */
        private String bespeakId;

        private String reservationDate;

        private String reservationBeginTime;

        private String reservationEndTime;

        private String stationName;

        public String getBespeakId() {
            return bespeakId;
        }

        public void setBespeakId(String bespeakId) {
            this.bespeakId = bespeakId;
        }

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

        public String getStationName() {
            return stationName;
        }

        /**
         * Changes only this history entry. The outer record's stationName and time fields stay as
         * they were.
         */
        public void setStationName(String stationName) {
            this.stationName = stationName;
        }
    }
}
