/*
 * Holds the values for booking a vaccine or booking one again, built from a RegistrationInfo or a
 * ReservationInfo and then adjusted through setters or updateStationInfo. The constructors decide
 * fromWhere: the RegistrationInfo ones keep FROM_NORMAL, the two-argument ReservationInfo one
 * picks FROM_GQ or FROM_REAPPOINTMENT, and the one-argument ReservationInfo one resets it to
 * FROM_NORMAL after reusing the FROM_GQ path for its appointment time. The is helpers read
 * fromWhere and yyType, and getPersonName fills a missing name from the local binder store.
 */
package com.veldanix.jmb.logic.specific.model;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.io.Serializable;

/**
 * 保存预约二类苗和再次预约二类苗的信息
 */
public class ParamsInfo implements Serializable {

    /**
     * isFromGqOrReAppointment is true for every fromWhere other than FROM_NORMAL, including any
     * unlisted number given to setFromWhere.
     */
    public static final int FROM_GQ = 2;
    //常规预约
    public static final int FROM_NORMAL = 1;
    //重新预约
    public static final int FROM_REAPPOINTMENT = 3;

    private String personCode;
    private String personName;
    private String productNo;
    private String vaccineCode;
    private String vaccineNameWithJc;
    private String stationCode;
    private String stationName;
    private String factoryNo;
    private String yyType;

    /**
     * Set by the ReservationInfo path only when isFromGq is true, or through the setter; while
     * null, getYyDate returns null.
     */
    private AppointmentTimeInfo appointmentTime;
    /**
     * May hold several ids joined by commas, as the ReservationInfo constructor builds it.
     */
    private String priceId;
    /**
     * The old fields copy the earlier reservation and are filled only by the ReservationInfo
     * constructors.
     */
    private String oldBespeakId;
    private String oldAllPrice;
    private String oldBespeakPayStatus;
    private String createTime;

    private int fromWhere = FROM_NORMAL;

    public ParamsInfo() {
    }

    /**
     * yyType comes from the caller rather than the registration; appointmentTime and the old
     * fields stay null.
     */
    public ParamsInfo(RegistrationInfo registrationInfo, String yyType) {
        this.personName = registrationInfo.getPersonName();
        this.personCode = registrationInfo.getPersonCode();
        this.stationName = registrationInfo.getStationName();
        this.stationCode = registrationInfo.getStationCode();
        this.yyType = yyType;
        this.priceId = registrationInfo.getPriceId();
        this.vaccineCode = registrationInfo.getVaccineCode();
        this.productNo = registrationInfo.getProductNo();
    }

    /**
     * @param reservationInfo
     * @param isFromGq 是否来自高端苗
     */
    public ParamsInfo(ReservationInfo reservationInfo, boolean isFromGq) {
        this.personName = reservationInfo.getPersonName();
        this.personCode = reservationInfo.getPersonCode();
        this.stationName = reservationInfo.getStationName();
        this.stationCode = reservationInfo.getStationCode();
        this.yyType = reservationInfo.getYyType();
        this.oldBespeakId = reservationInfo.getBespeakId();
        this.oldAllPrice = reservationInfo.getAllPrice();
        this.oldBespeakPayStatus = reservationInfo.getPayStatus();

        // priceId and vaccineCode start as empty strings, so they end up empty, not null, when the
        // list is empty or no entry has a value.
        String priceId = "";
        String vaccineCode = "";
        if (!StringUtils.isEmpty(reservationInfo.getVaccineList())) {
            StringBuilder priceBuilder = new StringBuilder();
            StringBuilder vaccBuilder = new StringBuilder();
            // Each non-empty value is appended with a trailing comma and empty ones are skipped,
            // so no blank items appear between commas.
            for (ReservationInfo.VaccineInfo vaccInfo : reservationInfo.getVaccineList()) {
                if (!TextUtils.isEmpty(vaccInfo.getPriceId()))
                    priceBuilder.append(vaccInfo.getPriceId()).append(",");
                if (!TextUtils.isEmpty(vaccInfo.getVaccineCode()))
                    vaccBuilder.append(vaccInfo.getVaccineCode()).append(",");
                // Only when yyType is "2" is productNo taken from the list, and every pass
                // overwrites it, so the last entry's productNo wins; for other types productNo
                // stays null.
                if (TextUtils.equals("2", reservationInfo.getYyType()))
                    this.productNo = vaccInfo.getProductNo();
            }
            // Drops the trailing comma: price ids "11", "" and "13" build "11,13," and leave
            // priceId as "11,13".
            if (!TextUtils.isEmpty(priceBuilder.toString()))
                priceId = priceBuilder.substring(0, priceBuilder.toString().length() - 1);
            if (!TextUtils.isEmpty(vaccBuilder.toString()))
                vaccineCode = vaccBuilder.substring(0, vaccBuilder.toString().length() - 1);
        }
        this.priceId = priceId;
        this.vaccineCode = vaccineCode;

        this.appointmentTime = isFromGq ? new AppointmentTimeInfo(reservationInfo.getReservationDate(),
                reservationInfo.getReservationBeginTime(), reservationInfo.getReservationEndTime()) : null;
        this.fromWhere = isFromGq ? FROM_GQ : FROM_REAPPOINTMENT;
    }

    public ParamsInfo(ReservationInfo reservationInfo) {
        // Takes the isFromGq path to get the appointment time, then overwrites fromWhere; this
        // assignment must stay after the this call or the object reports FROM_GQ.
        this(reservationInfo, true);
        fromWhere = FROM_NORMAL;
        createTime = reservationInfo.getCreateTime();
    }

    public ParamsInfo(RegistrationInfo registrationInfo) {
        // A null yyType is passed, so isJzYy returns false for objects built here.
        this(registrationInfo, null);
        createTime = registrationInfo.getCreateTime();
    }

    public void updateStationInfo(String stationCode, String stationName) {
        this.stationCode = stationCode;
        this.stationName = stationName;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonName() {
        // An empty name triggers a BinderInfoDao lookup for the current user and personCode; a
        // miss stores null, so the lookup repeats on every later call until a name is found or
        // set.
        if (TextUtils.isEmpty(personName)) {
            BinderDBInfo binderInfo = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), personCode);
            this.personName = (binderInfo!=null)? binderInfo.getName() : null;
        }
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getVaccineNameWithJc() {
        return vaccineNameWithJc;
    }

    public void setVaccineNameWithJc(String vaccineNameWithJc) {
        this.vaccineNameWithJc = vaccineNameWithJc;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getVaccineCode() {
        return vaccineCode;
    }

    public void setVaccineCode(String vaccineCode) {
        this.vaccineCode = vaccineCode;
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

    public String getFactoryNo() {
        return factoryNo;
    }

    public void setFactoryNo(String factoryNo) {
        this.factoryNo = factoryNo;
    }

    public AppointmentTimeInfo getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(AppointmentTimeInfo appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getOldBespeakId() {
        return oldBespeakId;
    }

    public void setOldBespeakId(String oldBespeakId) {
        this.oldBespeakId = oldBespeakId;
    }

    public String getOldAllPrice() {
        return oldAllPrice;
    }

    public void setOldAllPrice(String oldAllPrice) {
        this.oldAllPrice = oldAllPrice;
    }

    public String getOldBespeakPayStatus() {
        return oldBespeakPayStatus;
    }

    public void setOldBespeakPayStatus(String oldBespeakPayStatus) {
        this.oldBespeakPayStatus = oldBespeakPayStatus;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getYyType() {
        return yyType;
    }

    public void setYyType(String yyType) {
        this.yyType = yyType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getYyDate() {
        return appointmentTime == null ? null : appointmentTime.getDate();
    }

    public boolean isFromGqOrReAppointment() {
        return fromWhere != FROM_NORMAL;
    }
    public boolean isFromNormal(){
        return fromWhere == FROM_NORMAL;
    }
    public boolean isFromReAppointment(){
        return fromWhere == FROM_REAPPOINTMENT;
    }
    /**
     * TextUtils.equals accepts null, so a null yyType gives false rather than throwing.
     */
    public boolean isJzYy(){
        return TextUtils.equals(yyType, "1");
    }

    @Override
    public String toString() {
        // Reads personName directly, so printing never triggers the lookup in getPersonName.
        return "ParamsInfo{" +
                "personCode='" + personCode + '\'' +
                ", personName='" + personName + '\'' +
                ", productNo='" + productNo + '\'' +
                ", vaccineCode='" + vaccineCode + '\'' +
                ", vaccineNameWithJc='" + vaccineNameWithJc + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", factoryNo='" + factoryNo + '\'' +
                ", appointmentTime=" + appointmentTime +
                ", priceId='" + priceId + '\'' +
                ", oldBespeakId='" + oldBespeakId + '\'' +
                ", oldAllPrice='" + oldAllPrice + '\'' +
                ", oldBespeakPayStatus='" + oldBespeakPayStatus + '\'' +
                ", fromWhere=" + fromWhere +
                ", yyType='" + yyType + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
