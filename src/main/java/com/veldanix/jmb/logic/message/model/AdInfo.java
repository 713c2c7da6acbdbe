/*
 * Describes one banner ad, built either from the bundled XML by AdInfoParser or from a server
 * reply by MessageResponseParser.toAdInfo, and also carries state that the parsers never fill.
 * Each parser sets only some fields: XML supplies localPath but never fun_type, title, bactId or
 * productNo, while JSON supplies those but never localPath. needUpdate and picUpdated are set by
 * neither parser, so they start false; unset strings stay null and numbers stay 0.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 广告（轮播图）. fun_type 非空时点击打开应用内功能，否则打开 intentUrl.
 */
public class AdInfo implements Serializable {

    private String id;
    private String downloadUrl;
    /**
     * 0 when the value is missing or not a number, in both parsers.
     */
    private long updateTime;
    private String intentUrl;
    private String mark;
    private String localPath;
    /**
     * 0 when absent in both parsers; the XML path narrows a long into this int.
     */
    private int priority;
    private boolean needUpdate;
    private boolean picUpdated;
    /**
     * A double, so versions compare numerically: 1.10 equals 1.1.
     */
    private double picVersion;
    /**
     * From JSON a missing key gives an empty string, from XML a missing attribute gives null, so
     * callers must handle both.
     */
    private String city_code;
    /**
     * Only the JSON parser sets it, so an ad built from XML always has a null fun_type.
     */
    private String fun_type;
    private String title;
    private String bactId;
    private String productNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getIntentUrl() {
        return intentUrl;
    }

    public void setIntentUrl(String intentUrl) {
        this.intentUrl = intentUrl;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isPicUpdated() {
        return picUpdated;
    }

    public void setPicUpdated(boolean picUpdated) {
        this.picUpdated = picUpdated;
    }

    public double getPicVersion() {
        return picVersion;
    }

    public void setPicVersion(double picVersion) {
        this.picVersion = picVersion;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getFun_type() {
        return fun_type;
    }

    public void setFun_type(String fun_type) {
        this.fun_type = fun_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBactId() {
        return bactId;
    }

    public void setBactId(String bactId) {
        this.bactId = bactId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }
}
