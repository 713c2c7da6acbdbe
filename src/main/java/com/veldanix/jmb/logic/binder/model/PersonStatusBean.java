/*
 * Payload type parsed for requestPersonStatus: one list of message strings, null until set.
 */
package com.veldanix.jmb.logic.binder.model;

import java.util.List;

public class PersonStatusBean {
    private List<String> showMsg;

    public List<String> getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(List<String> showMsg) {
        this.showMsg = showMsg;
    }
}
