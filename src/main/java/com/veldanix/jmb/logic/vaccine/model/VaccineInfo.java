/*
 * Holds one vaccine as it appears in reminders, appointment forms and consent notices. Every value
 * is a string: the child's code, the vaccine's code, name and description, and the reminder
 * message with its type and time. It also carries the reservation code and its display form, page
 * texts, read and update times, and signing and online-check flags. The class does no conversion,
 * so times, flags and codes reach callers exactly as they were set, and any may be null.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;

/**
 * 疫苗信息：接种提醒、预约单、知情告知书中的一种疫苗.
 */
public class VaccineInfo implements Serializable {

    /**
     * Ties the vaccine to one child record; the code is stored as set and not checked here.
     */
    private String child_code;
    private String vaccine_code;
    private String vaccine_name;
    private String vaccine_desc;
    private String vaccine_remind;
    /**
     * The message, its type and its time are three separate strings; nothing keeps them in step.
     */
    private String vaccine_message;
    private String vaccine_message_type;
    private String vaccine_message_time;
    /**
     * Two forms of the reservation code: one kept as-is and one for display; they are set
     * separately and may differ.
     */
    private String reservation_code;
    private String reservation_display_code;
    /**
     * An id kept beside vaccine_desc; this class does not link the two.
     */
    private String descId;
    private String pageTitle;
    /**
     * Text for when a vaccine cannot be booked; stored as given.
     */
    private String notBespeakMsg;
    private String shotObject;
    /**
     * Both times are strings, so comparing or sorting them needs parsing by the caller.
     */
    private String update_time;
    private String read_time;
    /**
     * is_sign_name and sing_flag are two separate string fields, each with its own accessor pair;
     * neither is derived from the other.
     */
    private String is_sign_name;
    private String sing_flag;
    /**
     * A string flag, not a boolean; its values are not defined in this class.
     */
    private String on_line_check;

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getVaccine_code() {
        return vaccine_code;
    }

    public void setVaccine_code(String vaccine_code) {
        this.vaccine_code = vaccine_code;
    }

    public String getVaccine_name() {
        return vaccine_name;
    }

    public void setVaccine_name(String vaccine_name) {
        this.vaccine_name = vaccine_name;
    }

    public String getVaccine_desc() {
        return vaccine_desc;
    }

    public void setVaccine_desc(String vaccine_desc) {
        this.vaccine_desc = vaccine_desc;
    }

    public String getVaccine_remind() {
        return vaccine_remind;
    }

    public void setVaccine_remind(String vaccine_remind) {
        this.vaccine_remind = vaccine_remind;
    }

    public String getVaccine_message() {
        return vaccine_message;
    }

    public void setVaccine_message(String vaccine_message) {
        this.vaccine_message = vaccine_message;
    }

    public String getVaccine_message_type() {
        return vaccine_message_type;
    }

    public void setVaccine_message_type(String vaccine_message_type) {
        this.vaccine_message_type = vaccine_message_type;
    }

    public String getVaccine_message_time() {
        return vaccine_message_time;
    }

    public void setVaccine_message_time(String vaccine_message_time) {
        this.vaccine_message_time = vaccine_message_time;
    }

    public String getReservation_code() {
        return reservation_code;
    }

    public void setReservation_code(String reservation_code) {
        this.reservation_code = reservation_code;
    }

    public String getReservation_display_code() {
        return reservation_display_code;
    }

    public void setReservation_display_code(String reservation_display_code) {
        this.reservation_display_code = reservation_display_code;
    }

    public String getDescId() {
        return descId;
    }

    public void setDescId(String descId) {
        this.descId = descId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getNotBespeakMsg() {
        return notBespeakMsg;
    }

    public void setNotBespeakMsg(String notBespeakMsg) {
        this.notBespeakMsg = notBespeakMsg;
    }

    public String getShotObject() {
        return shotObject;
    }

    public void setShotObject(String shotObject) {
        this.shotObject = shotObject;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }

    public String getIs_sign_name() {
        return is_sign_name;
    }

    public void setIs_sign_name(String is_sign_name) {
        this.is_sign_name = is_sign_name;
    }

    public String getSing_flag() {
        return sing_flag;
    }

    public void setSing_flag(String sing_flag) {
        this.sing_flag = sing_flag;
    }

    public String getOn_line_check() {
        return on_line_check;
    }

    public void setOn_line_check(String on_line_check) {
        this.on_line_check = on_line_check;
    }
}
