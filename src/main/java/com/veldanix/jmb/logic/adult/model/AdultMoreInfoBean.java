/*
 * Serializable bean for a list of merge candidates with one message. ItemBean is a static nested
 * class, so a single item serializes on its own without its enclosing bean. Every value except the
 * selection mark is text.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * 接种人名下可合并的单据（预约单、缺苗登记单、重新预约单）及提示语。
 */
public class AdultMoreInfoBean implements Serializable {

    /**
     * The message text that accompanies the list.
     */
    private String showMsg;
    /**
     * The getter returns this same list, so marking items changes the bean's own entries.
     */
    private List<ItemBean> dataList;

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public List<ItemBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<ItemBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * 一张单据；type 为 "1" 预约单、"2" 缺苗登记单、"3" 重新预约单。isSelected 只在界面上使用。
     */
    public static class ItemBean implements Serializable {
        private String dataId;
        private String type;
        private String vaccineName;
        private String stationName;
        private String sortNum;
        private String lackFlag;
        private String yyTime;
        /**
         * Transient, so Java serialization drops it and a deserialized item comes back unselected.
         */
        public transient boolean isSelected;

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getSortNum() {
            return sortNum;
        }

        public void setSortNum(String sortNum) {
            this.sortNum = sortNum;
        }

        public String getLackFlag() {
            return lackFlag;
        }

        public void setLackFlag(String lackFlag) {
            this.lackFlag = lackFlag;
        }

        public String getYyTime() {
            return yyTime;
        }

        public void setYyTime(String yyTime) {
            this.yyTime = yyTime;
        }
    }
}
