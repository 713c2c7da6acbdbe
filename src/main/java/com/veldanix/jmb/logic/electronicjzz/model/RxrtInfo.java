/*
 * Serializable result holder: a person's name, sex, birth and dwellAddr, the stationName and
 * pgTime, isPass with pgResult and paResultRed, a remark, two report URLs, an nxShowMsg text and a
 * list of RxVaccineInfo entries with bactName, jc and status. Every value is a String set through
 * plain setters, so the class performs no parsing, formatting or consistency checks between
 * fields. Entries belong to a non-static inner class and are created through an outer instance, as
 * in rxrtInfo.new RxVaccineInfo().
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 免疫接种力荐查询
 */
public class RxrtInfo implements Serializable {

    private String name;
    private String sex;
    private String birth;
    private String dwellAddr;
    private String stationName;
    private String pgTime;
    /**
     * A String, not a boolean: callers compare its text, and null means it was never set.
     */
    private String isPass;
    /**
     * pgResult and paResultRed are separate fields; setting one does not update the other.
     */
    private String pgResult;
    private String paResultRed;
    private String remark;
    /**
     * enReportUrl and reportUrl are independent strings; nothing here picks one or checks that
     * either is a well-formed URL.
     */
    private String enReportUrl;
    private String reportUrl;
    private String nxShowMsg;
    /**
     * The getter returns the stored list itself, so changes made through it show up in this
     * object; it is null until setVaccineList runs.
     */
    private List<RxVaccineInfo> vaccineList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getDwellAddr() {
        return dwellAddr;
    }

    public void setDwellAddr(String dwellAddr) {
        this.dwellAddr = dwellAddr;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getPgTime() {
        return pgTime;
    }

    public void setPgTime(String pgTime) {
        this.pgTime = pgTime;
    }

    public String getIsPass() {
        return isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }

    public String getPgResult() {
        return pgResult;
    }

    public void setPgResult(String pgResult) {
        this.pgResult = pgResult;
    }

    public String getPaResultRed() {
        return paResultRed;
    }

    public void setPaResultRed(String paResultRed) {
        this.paResultRed = paResultRed;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEnReportUrl() {
        return enReportUrl;
    }

    public void setEnReportUrl(String enReportUrl) {
        this.enReportUrl = enReportUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getNxShowMsg() {
        return nxShowMsg;
    }

    public void setNxShowMsg(String nxShowMsg) {
        this.nxShowMsg = nxShowMsg;
    }

    public List<RxVaccineInfo> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<RxVaccineInfo> vaccineList) {
        this.vaccineList = vaccineList;
    }

    /**
     * A non-static inner class; Java-serializing it also writes its enclosing RxrtInfo.
     */
    public class RxVaccineInfo implements Serializable {

        private String bactName;
        private String jc;
        /**
         * Free text, stored and returned unchanged.
         */
        private String status;

        public String getBactName() {
            return bactName;
        }

        public void setBactName(String bactName) {
            this.bactName = bactName;
        }

        public String getJc() {
            return jc;
        }

        public void setJc(String jc) {
            this.jc = jc;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
