/*
 * Holds the booking reply that saveErBactYy in SpecificLogic reads inside
 * AdultModelObjectBaseInfo: an id and a message.
 */
package com.veldanix.jmb.logic.specific.model;

public class SaveErBactYyInfo {

    private String erBactYyId;
    //提示信息
    private String showMsg;

    public String getErBactYyId() {
        return erBactYyId;
    }

    public void setErBactYyId(String erBactYyId) {
        this.erBactYyId = erBactYyId;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }
}
