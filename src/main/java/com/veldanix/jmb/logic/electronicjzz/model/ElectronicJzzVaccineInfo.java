/*
 * Serializable holder for a person's name, cid and remark together with a list of JzzVaccineInfo
 * entries, each carrying jzDate, company, ph, part, stationName and jc as strings. Entries are
 * instances of a non-static inner class, so each one has to be created through an outer instance,
 * as in outer.new JzzVaccineInfo().
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 疫苗详情
 */
public class ElectronicJzzVaccineInfo implements Serializable {

    private String name;
    private String cid;
    private String remark;
    /**
     * Null until set; the getter hands out the same list the setter stored, so adding or removing
     * entries through either reference changes this object's contents.
     */
    private List<JzzVaccineInfo> vaccineList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<JzzVaccineInfo> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<JzzVaccineInfo> vaccineList) {
        this.vaccineList = vaccineList;
    }

    /**
     * A non-static inner class: every instance holds a reference to an outer instance. Both this
     * class and the outer class are Serializable, so a populated vaccineList can be Java-serialized.
     */
    public class JzzVaccineInfo implements Serializable {
        private String jzDate;
        private String company;
        private String ph;
        private String part;
        private String stationName;
        /**
         * Stored as raw text like the other entry fields; no number parsing happens on read or
         * write.
         */
        private String jc;

        public String getJzDate() {
            return jzDate;
        }

        public void setJzDate(String jzDate) {
            this.jzDate = jzDate;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getPh() {
            return ph;
        }

        public void setPh(String ph) {
            this.ph = ph;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getJc() {
            return jc;
        }

        public void setJc(String jc) {
            this.jc = jc;
        }
    }
}
