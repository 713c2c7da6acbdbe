/*
 * Plain holder that pairs a subscribed phone number and its subscription ID with a message string;
 * values are stored and returned as-is, and unlike DxdzSMSInfo it is not Serializable.
 */
package com.veldanix.jmb.logic.children.model;

public class UpdateSMSInfo {

    private String phone_num;// 电话号码
    private String phone_id;// 电话订阅信息ID
    private String msg; // 提示信息

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getPhone_id() {
        return phone_id;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }

}
