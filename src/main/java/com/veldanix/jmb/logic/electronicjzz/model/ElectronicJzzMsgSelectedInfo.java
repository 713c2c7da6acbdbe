/*
 * Pairs a selection's ids string with a noUnReadSelected flag; the constructor needs both values
 * and the setters may change them later.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

/**
 *消息列表选择后的数据处理
 */
public class ElectronicJzzMsgSelectedInfo {

    /**
     * Kept as one string, not a list; the class neither splits nor checks it.
     */
    private String ids;
    private boolean noUnReadSelected;

    public ElectronicJzzMsgSelectedInfo(String ids, boolean noUnReadSelected) {
        this.ids = ids;
        this.noUnReadSelected = noUnReadSelected;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public boolean isNoUnReadSelected() {
        return noUnReadSelected;
    }

    public void setNoUnReadSelected(boolean noUnReadSelected) {
        this.noUnReadSelected = noUnReadSelected;
    }
}
