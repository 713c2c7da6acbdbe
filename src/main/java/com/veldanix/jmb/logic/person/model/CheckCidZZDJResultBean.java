/*
 * Holds three strings, a message, its type and a child type, each read and written through a plain
 * getter and setter pair. Every field starts null, and nothing checks the values.
 */
package com.veldanix.jmb.logic.person.model;

public class CheckCidZZDJResultBean {
    private String showMsg;
    private String showMsgType;
    private String childType;

    public CheckCidZZDJResultBean() {
    }

    public String getShowMsg() {
        return this.showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getShowMsgType() {
        return this.showMsgType;
    }

    public void setShowMsgType(String showMsgType) {
        this.showMsgType = showMsgType;
    }

    public String getChildType() {
        return this.childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }
}
