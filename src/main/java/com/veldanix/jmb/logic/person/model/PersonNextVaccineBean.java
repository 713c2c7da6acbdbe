/*
 * Describes a person's next vaccination as a two-level tree. The outer bean carries the booked
 * station, the time and a message, plus a list of vaccines still to be given. Each ItemBean
 * describes one vaccine and holds its own list of ReplaceVaccineItemBean alternatives. Within that
 * list, the mainVaccine flag marks the entry that mirrors the original vaccine, so a caller can
 * offer the original and its substitutes from a single list. All types are Serializable, so the
 * whole tree can travel as one object, and every list reference is stored as given.
 */
package com.veldanix.jmb.logic.person.model;

import java.io.Serializable;
import java.util.List;

/**
 * 下次接种信息：预约门诊、预约时间与待接种疫苗（每种疫苗可带若干可替换疫苗）
 */
public class PersonNextVaccineBean implements Serializable {

    private String stationCode;
    private String stationName;
    /**
     * A raw string; its format is whatever the caller set, and no parsing happens here.
     */
    private String preTime;
    /**
     * Free text set alongside the booking data; this class gives it no meaning.
     */
    private String msg;
    /**
     * Holds the list reference itself, so changes made to it later by the caller show through the
     * getter; may be null when unset.
     */
    private List<ItemBean> vaccineList;

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getPreTime() {
        return preTime;
    }

    public void setPreTime(String preTime) {
        this.preTime = preTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ItemBean> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<ItemBean> vaccineList) {
        this.vaccineList = vaccineList;
    }

    /**
     * 一种待接种疫苗
     */
    public static class ItemBean implements Serializable {
        private String vaccineCode;
        /**
         * The dose count is kept as a string, so a caller that needs a number must parse it and
         * handle null or non-numeric text.
         */
        private String vaccineCount;
        private String vaccineName;
        private String productName;
        private String bactId;
        /**
         * A string flag, not a boolean; the values it takes are not defined in this class.
         */
        private String hasPrice;
        /**
         * Alternatives for this one vaccine; the list may include an entry with mainVaccine true
         * standing for this vaccine itself, so callers that want only substitutes must filter on
         * that flag.
         */
        private List<ReplaceVaccineItemBean> replaceVaccineList;

        public String getVaccineCode() {
            return vaccineCode;
        }

        public void setVaccineCode(String vaccineCode) {
            this.vaccineCode = vaccineCode;
        }

        public String getVaccineCount() {
            return vaccineCount;
        }

        public void setVaccineCount(String vaccineCount) {
            this.vaccineCount = vaccineCount;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getBactId() {
            return bactId;
        }

        public void setBactId(String bactId) {
            this.bactId = bactId;
        }

        public String getHasPrice() {
            return hasPrice;
        }

        public void setHasPrice(String hasPrice) {
            this.hasPrice = hasPrice;
        }

        public List<ReplaceVaccineItemBean> getReplaceVaccineList() {
            return replaceVaccineList;
        }

        public void setReplaceVaccineList(List<ReplaceVaccineItemBean> replaceVaccineList) {
            this.replaceVaccineList = replaceVaccineList;
        }
    }

    /**
     * 可替换疫苗；mainVaccine 为 true 时是原疫苗本身
     */
    public static class ReplaceVaccineItemBean implements Serializable {
        private String replaceVaccineCode;
        private String replaceVaccineCount;
        private String replaceVaccineName;
        private String replaceProductName;
        private String replaceBactId;
        private String replaceHasPrice;
        /**
         * A primitive, so it is false unless set; an alternative built with the no-argument
         * constructor therefore counts as a substitute until told otherwise.
         */
        private boolean mainVaccine;

        /**
         * Leaves every field null and mainVaccine false, for code that fills the bean through
         * setters.
         */
        public ReplaceVaccineItemBean() {
        }

        /**
         * Takes the six strings in the same order as the fields, then the flag; the strings are
         * all the same type, so swapped arguments compile without error.
         */
        public ReplaceVaccineItemBean(String replaceVaccineCode, String replaceVaccineCount, String replaceVaccineName,
                                      String replaceProductName, String replaceBactId, String replaceHasPrice, boolean mainVaccine) {
            this.replaceVaccineCode = replaceVaccineCode;
            this.replaceVaccineCount = replaceVaccineCount;
            this.replaceVaccineName = replaceVaccineName;
            this.replaceProductName = replaceProductName;
            this.replaceBactId = replaceBactId;
            this.replaceHasPrice = replaceHasPrice;
            this.mainVaccine = mainVaccine;
        }

        public String getReplaceVaccineCode() {
            return replaceVaccineCode;
        }

        public void setReplaceVaccineCode(String replaceVaccineCode) {
            this.replaceVaccineCode = replaceVaccineCode;
        }

        public String getReplaceVaccineCount() {
            return replaceVaccineCount;
        }

        public void setReplaceVaccineCount(String replaceVaccineCount) {
            this.replaceVaccineCount = replaceVaccineCount;
        }

        public String getReplaceVaccineName() {
            return replaceVaccineName;
        }

        public void setReplaceVaccineName(String replaceVaccineName) {
            this.replaceVaccineName = replaceVaccineName;
        }

        public String getReplaceProductName() {
            return replaceProductName;
        }

        public void setReplaceProductName(String replaceProductName) {
            this.replaceProductName = replaceProductName;
        }

        public String getReplaceBactId() {
            return replaceBactId;
        }

        public void setReplaceBactId(String replaceBactId) {
            this.replaceBactId = replaceBactId;
        }

        public String getReplaceHasPrice() {
            return replaceHasPrice;
        }

        public void setReplaceHasPrice(String replaceHasPrice) {
            this.replaceHasPrice = replaceHasPrice;
        }

        public boolean isMainVaccine() {
            return mainVaccine;
        }

        public void setMainVaccine(boolean mainVaccine) {
            this.mainVaccine = mainVaccine;
        }
    }
}
