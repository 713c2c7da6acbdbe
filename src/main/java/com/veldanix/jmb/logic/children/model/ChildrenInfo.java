/*
 * Carries a child's full profile — birth details, parents, contact data, school and permission
 * flags — as String fields with plain accessors, and lets it travel through an Android Parcel.
 * Only four fields cross a Parcel: writeToParcel writes the short code, code, name and birth date
 * in that order. CREATOR reads them back in the same order into the four-argument constructor.
 * Every other field of an object rebuilt from a Parcel is therefore null, while the no-argument
 * constructor leaves all fields null for the setters to fill.
 */
package com.veldanix.jmb.logic.children.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 儿童信息数据
 */
public class ChildrenInfo implements Parcelable {
    /**
     * Of all the fields, only child_short_code, child_code, child_name and child_birth_date
     * survive parceling; the rest are never written to the Parcel.
     */
    private String child_short_code;
    private String child_code;
    private String child_type;
    private String station_code;
    private String station_name;
    private String station_phone;
    private String child_name;
    private String child_birth_date;
    private String child_sex;
    private String child_sex_name;
    /**
     * Numeric-looking values such as child_birth_weight are Strings, so any unit or number format
     * is whatever the caller stored.
     */
    private String child_birth_weight;
    private String child_blood_type;
    private String child_blood_type_name;
    private String child_id_card;
    private String child_birth_hospital;
    private String child_birth_doctor;
    private String child_birth_code;
    private String child_birth_status;
    private String child_birth_status_name;

    /**
     * The parent and monther groups each keep a name, company and ID card in separate fields with
     * identical handling; none of them are parceled.
     */
    private String child_parent_name;
    private String child_parent_company;
    private String child_parent_id_card;

    private String child_monther_name;
    private String child_monther_company;
    private String child_monther_id_card;

    /**
     * The contact fields, from phone numbers to email and remark, are free text with no format
     * check on set.
     */
    private String child_mobile_number;
    private String child_phone_number;
    private String child_residence_address;
    private String child_address;
    private String child_post_address;

    private String child_email_1;
    private String child_email_2;
    private String child_remark;

    /**
     * reservation_code, b001_date and b063_date are stored as given; like every date here they are
     * text, so no date format is enforced.
     */
    private String reservation_code;
    private String b001_date;
    private String b063_date;

    /**
     * is_allow_edit, is_allow_delete and is_allow_reservation are text flags. They are not checked
     * here and come back null after a Parcel round trip.
     */
    private String is_allow_edit;
    private String is_allow_delete;

    private String is_allow_reservation;

    private String child_school;
    private String child_grade;
    private String child_class;
    private String is_download;
    /**
     * ischeck and is_download are per-instance text flags; like every field outside the parceled
     * four, they are dropped by writeToParcel.
     */
    private String ischeck;
    private String is_has_vaccine;
    private String msg;
    private String type;

    private String gestationalWeeks;//孕周
    private String gestationalDays;//妊娠天数
    private String parity;//胎次


    /**
     * Accessors do no validation or conversion: each getter returns the stored reference, or null
     * if it was never set.
     */
    public String getParity() {
        return parity;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public String getGestationalWeeks() {
        return gestationalWeeks;
    }

    public void setGestationalWeeks(String gestationalWeeks) {
        this.gestationalWeeks = gestationalWeeks;
    }

    public String getGestationalDays() {
        return gestationalDays;
    }

    public void setGestationalDays(String gestationalDays) {
        this.gestationalDays = gestationalDays;
    }

    public String getIs_download() {
        return is_download;
    }

    public void setIs_download(String is_download) {
        this.is_download = is_download;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChild_short_code() {
        return child_short_code;
    }

    public void setChild_short_code(String child_short_code) {
        this.child_short_code = child_short_code;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getChild_type() {
        return child_type;
    }

    public void setChild_type(String child_type) {
        this.child_type = child_type;
    }

    public String getStation_code() {
        return station_code;
    }

    public void setStation_code(String station_code) {
        this.station_code = station_code;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_phone() {
        return station_phone;
    }

    public void setStation_phone(String station_phone) {
        this.station_phone = station_phone;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_birth_date() {
        return child_birth_date;
    }

    public void setChild_birth_date(String child_birth_date) {
        this.child_birth_date = child_birth_date;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getChild_sex_name() {
        return child_sex_name;
    }

    public void setChild_sex_name(String child_sex_name) {
        this.child_sex_name = child_sex_name;
    }

    public String getChild_birth_weight() {
        return child_birth_weight;
    }

    public void setChild_birth_weight(String child_birth_weight) {
        this.child_birth_weight = child_birth_weight;
    }

    public String getChild_blood_type() {
        return child_blood_type;
    }

    public void setChild_blood_type(String child_blood_type) {
        this.child_blood_type = child_blood_type;
    }

    public String getChild_blood_type_name() {
        return child_blood_type_name;
    }

    public void setChild_blood_type_name(String child_blood_type_name) {
        this.child_blood_type_name = child_blood_type_name;
    }

    public String getChild_id_card() {
        return child_id_card;
    }

    public void setChild_id_card(String child_id_card) {
        this.child_id_card = child_id_card;
    }

    public String getChild_birth_hospital() {
        return child_birth_hospital;
    }

    public void setChild_birth_hospital(String child_birth_hospital) {
        this.child_birth_hospital = child_birth_hospital;
    }

    public String getChild_birth_doctor() {
        return child_birth_doctor;
    }

    /**
     * Member order has no effect. getIs_has_vaccine sits between the birth doctor getter and
     * setter but reads only is_has_vaccine.
     */
    public String getIs_has_vaccine() {
        return is_has_vaccine;
    }

    public void setIs_has_vaccine(String is_has_vaccine) {
        this.is_has_vaccine = is_has_vaccine;
    }

    public void setChild_birth_doctor(String child_birth_doctor) {
        this.child_birth_doctor = child_birth_doctor;
    }

    public String getChild_birth_code() {
        return child_birth_code;
    }

    public void setChild_birth_code(String child_birth_code) {
        this.child_birth_code = child_birth_code;
    }

    public String getChild_birth_status() {
        return child_birth_status;
    }

    public void setChild_birth_status(String child_birth_status) {
        this.child_birth_status = child_birth_status;
    }

    public String getChild_birth_status_name() {
        return child_birth_status_name;
    }

    public void setChild_birth_status_name(String child_birth_status_name) {
        this.child_birth_status_name = child_birth_status_name;
    }

    public String getChild_parent_name() {
        return child_parent_name;
    }

    public void setChild_parent_name(String child_parent_name) {
        this.child_parent_name = child_parent_name;
    }

    public String getChild_parent_company() {
        return child_parent_company;
    }

    public void setChild_parent_company(String child_parent_company) {
        this.child_parent_company = child_parent_company;
    }

    public String getChild_parent_id_card() {
        return child_parent_id_card;
    }

    public void setChild_parent_id_card(String child_parent_id_card) {
        this.child_parent_id_card = child_parent_id_card;
    }

    public String getChild_monther_name() {
        return child_monther_name;
    }

    public void setChild_monther_name(String child_monther_name) {
        this.child_monther_name = child_monther_name;
    }

    public String getChild_monther_company() {
        return child_monther_company;
    }

    public void setChild_monther_company(String child_monther_company) {
        this.child_monther_company = child_monther_company;
    }

    public String getChild_monther_id_card() {
        return child_monther_id_card;
    }

    public void setChild_monther_id_card(String child_monther_id_card) {
        this.child_monther_id_card = child_monther_id_card;
    }

    public String getChild_mobile_number() {
        return child_mobile_number;
    }

    public void setChild_mobile_number(String child_mobile_number) {
        this.child_mobile_number = child_mobile_number;
    }

    public String getChild_phone_number() {
        return child_phone_number;
    }

    public void setChild_phone_number(String child_phone_number) {
        this.child_phone_number = child_phone_number;
    }

    public String getChild_residence_address() {
        return child_residence_address;
    }

    public void setChild_residence_address(String child_residence_address) {
        this.child_residence_address = child_residence_address;
    }

    public String getChild_address() {
        return child_address;
    }

    public void setChild_address(String child_address) {
        this.child_address = child_address;
    }

    public String getChild_post_address() {
        return child_post_address;
    }

    public void setChild_post_address(String child_post_address) {
        this.child_post_address = child_post_address;
    }

    public String getChild_email_1() {
        return child_email_1;
    }

    public void setChild_email_1(String child_email_1) {
        this.child_email_1 = child_email_1;
    }

    public String getChild_email_2() {
        return child_email_2;
    }

    public void setChild_email_2(String child_email_2) {
        this.child_email_2 = child_email_2;
    }

    public String getChild_remark() {
        return child_remark;
    }

    public void setChild_remark(String child_remark) {
        this.child_remark = child_remark;
    }

    public String getB001_date() {
        return b001_date;
    }

    public void setB001_date(String b001_date) {
        this.b001_date = b001_date;
    }

    public String getB063_date() {
        return b063_date;
    }

    public void setB063_date(String b063_date) {
        this.b063_date = b063_date;
    }

    public String getIs_allow_edit() {
        return is_allow_edit;
    }

    public void setIs_allow_edit(String is_allow_edit) {
        this.is_allow_edit = is_allow_edit;
    }

    public String getIs_allow_delete() {
        return is_allow_delete;
    }

    public void setIs_allow_delete(String is_allow_delete) {
        this.is_allow_delete = is_allow_delete;
    }

    public String getIs_allow_reservation() {
        return is_allow_reservation;
    }

    public void setIs_allow_reservation(String is_allow_reservation) {
        this.is_allow_reservation = is_allow_reservation;
    }

    public String getReservation_code() {
        return reservation_code;
    }

    public void setReservation_code(String reservation_code) {
        this.reservation_code = reservation_code;
    }

    public String getChild_school() {
        return child_school;
    }

    public void setChild_school(String child_school) {
        this.child_school = child_school;
    }

    public String getChild_grade() {
        return child_grade;
    }

    public void setChild_grade(String child_grade) {
        this.child_grade = child_grade;
    }

    public String getChild_class() {
        return child_class;
    }

    public void setChild_class(String child_class) {
        this.child_class = child_class;
    }

    /**
     * Leaves every field null, for building an instance field by field with the setters.
     */
    public ChildrenInfo() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only Strings and no file descriptors, so the
        // CONTENTS_FILE_DESCRIPTOR bit is not set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with createFromParcel. Reordering these lines, or
        // adding a field, must be matched by the same change to the reads, or values land in the
        // wrong fields.
        dest.writeString(child_short_code);
        dest.writeString(child_code);
        dest.writeString(child_name);
        dest.writeString(child_birth_date);
    }

    /**
     * Android finds the rebuilder by this exact field name, so it must stay public, static, final
     * and named CREATOR.
     */
    public static final Parcelable.Creator<ChildrenInfo> CREATOR = new Parcelable.Creator<ChildrenInfo>() {

        @Override
        public ChildrenInfo createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, and each readString() advances the
            // Parcel position. The first read therefore yields the short code, then the code, the
            // name and the birth date. Swapping two arguments here would swap those fields without
            // any error.
            return new ChildrenInfo(source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public ChildrenInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires when unparceling arrays.
            return new ChildrenInfo[size];
        }
    };


    /**
     * Sets only the four parceled fields and is the constructor CREATOR calls. An object rebuilt
     * this way has no station, parent, contact, school or flag data until setters fill them.
     */
    public ChildrenInfo(String child_short_code, String child_code, String child_name, String child_birth_date) {
        this.child_short_code = child_short_code;
        this.child_code = child_code;
        this.child_name = child_name;
        this.child_birth_date = child_birth_date;
    }
}
