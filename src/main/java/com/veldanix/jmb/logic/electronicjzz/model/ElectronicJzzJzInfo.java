/*
 * Plain serializable holder for one record's bactName, bactid, jzCount and jzDate, all kept as
 * unparsed strings; the getters and setters only read and write the fields, with no checks or
 * conversion.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 接种信息
 */
public class ElectronicJzzJzInfo implements Serializable {
    private String bactName;
    private String bactid;
    /**
     * Gson fills this field from either a "jzCount" or a "jc" key and always writes it back out as
     * "jzCount".
     */
    @SerializedName(alternate = "jc", value = "jzCount")
    private String jzCount;
    private String jzDate;


    public String getBactName() {
        return bactName;
    }

    public void setBactName(String bactName) {
        this.bactName = bactName;
    }

    public String getBactid() {
        return bactid;
    }

    public void setBactid(String bactid) {
        this.bactid = bactid;
    }

    public String getJzCount() {
        return jzCount;
    }

    public void setJzCount(String jzCount) {
        this.jzCount = jzCount;
    }

    public String getJzDate() {
        return jzDate;
    }

    public void setJzDate(String jzDate) {
        this.jzDate = jzDate;
    }
}
