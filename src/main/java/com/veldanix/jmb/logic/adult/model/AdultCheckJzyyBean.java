/*
 * Extends AdultModelBaseInfo with string flags (hasBespeakCode, canReBespeak, hasRegisterId,
 * canRgBespeak), a message with its type, and an optional inner AlertInfo holding message text and
 * kfUrl. Accessors store values directly, without validation.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing this class's members can alter the computed one and
 * break reading of earlier serialized forms.
 */
public class AdultCheckJzyyBean extends AdultModelBaseInfo implements Serializable {

    private String hasBespeakCode;
    private String canReBespeak;
    private String hasRegisterId;

    private String showMsg;
    private String showMsgType;
    private String canRgBespeak;
    /**
     * alertInfo is null until set. Its type is this class's own inner AlertInfo, not
     * AdultInfo.AlertInfo, so data coming from an AdultInfo must be copied field by field.
     */
    private AlertInfo alertInfo;

    public String getHasBespeakCode() {
        return hasBespeakCode;
    }

    public void setHasBespeakCode(String hasBespeakCode) {
        this.hasBespeakCode = hasBespeakCode;
    }

    public String getCanReBespeak() {
        return canReBespeak;
    }

    public void setCanReBespeak(String canReBespeak) {
        this.canReBespeak = canReBespeak;
    }

    public String getHasRegisterId() {
        return hasRegisterId;
    }

    public void setHasRegisterId(String hasRegisterId) {
        this.hasRegisterId = hasRegisterId;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getShowMsgType() {
        return showMsgType;
    }

    public void setShowMsgType(String showMsgType) {
        this.showMsgType = showMsgType;
    }

    public String getCanRgBespeak() {
        return canRgBespeak;
    }

    public void setCanRgBespeak(String canRgBespeak) {
        this.canRgBespeak = canRgBespeak;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    /**
     * Accepts an AlertInfo created by any AdultCheckJzyyBean. That object keeps its hidden
     * reference to the bean that created it, not to this one.
     */
    public void setAlertInfo(AlertInfo alertInfo) {
        this.alertInfo = alertInfo;
    }

    /**
     * This AlertInfo is a non-static inner class that implements Serializable. It needs an
     * enclosing AdultCheckJzyyBean to be created. Java-serializing the outer bean with a non-null
     * alertInfo serializes it together with the bean.
     */
    public class AlertInfo implements Serializable {

        /**
         * Both values are free text. kfUrl is not parsed or checked as a URL.
         */
        private String msg;
        private String kfUrl;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getKfUrl() {
            return kfUrl;
        }

        public void setKfUrl(String kfUrl) {
            this.kfUrl = kfUrl;
        }
    }
}
