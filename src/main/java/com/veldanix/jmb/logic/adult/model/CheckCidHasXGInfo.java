/*
 * Holds a message to show and a link for adding an electronic record, both as Strings with plain
 * accessors and no validation.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

public class CheckCidHasXGInfo implements Serializable {

    private String showMsg; //展示的提示语
    private String addUrl; //电子档案添加地址

    public String getAddUrl() {
        return addUrl;
    }

    public void setAddUrl(String addUrl) {
        this.addUrl = addUrl;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }
}
