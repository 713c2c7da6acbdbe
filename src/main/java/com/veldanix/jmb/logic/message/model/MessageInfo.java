/*
 * Holds one message row, and also carries counts and stay time for other replies.
 * MessageResponseParser.toMessageInfo fills all fourteen fields from keys of the same name, so
 * every missing key becomes an empty string except is_read, which falls back to "0". parseStayTime
 * can instead build one with only stay_time set, which leaves every other field null. Field names
 * mix snake_case and camelCase because each one matches the exact key the parser reads.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 消息（系统消息、接种通知、指南），字段名与接口返回的键一致.
 */
public class MessageInfo implements Serializable {

    private String message_code;
    private String message_type;
    private String message_title;
    private String message_content;
    private String message_time;
    /**
     * Text, not a boolean; compare it with "0" or another string value.
     */
    private String is_read;
    private String child_code;
    private String vaccine_code;
    private String elm_error_msg;
    /**
     * A string count; parse it before adding or comparing, since as text "10" sorts before "9".
     */
    private String no_read_count;
    /**
     * May be the only field set: a reply whose data is the bare value 30 yields a MessageInfo with
     * stay_time "30" and all other fields null.
     */
    private String stay_time;
    private String messageTypeNew;
    /**
     * Copied as received; the parser neither checks nor converts it.
     */
    private String evalId;
    private String contentUrl;

    public String getMessage_code() {
        return message_code;
    }

    public void setMessage_code(String message_code) {
        this.message_code = message_code;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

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

    public String getElm_error_msg() {
        return elm_error_msg;
    }

    public void setElm_error_msg(String elm_error_msg) {
        this.elm_error_msg = elm_error_msg;
    }

    public String getNo_read_count() {
        return no_read_count;
    }

    public void setNo_read_count(String no_read_count) {
        this.no_read_count = no_read_count;
    }

    public String getStay_time() {
        return stay_time;
    }

    public void setStay_time(String stay_time) {
        this.stay_time = stay_time;
    }

    public String getMessageTypeNew() {
        return messageTypeNew;
    }

    public void setMessageTypeNew(String messageTypeNew) {
        this.messageTypeNew = messageTypeNew;
    }

    public String getEvalId() {
        return evalId;
    }

    public void setEvalId(String evalId) {
        this.evalId = evalId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
