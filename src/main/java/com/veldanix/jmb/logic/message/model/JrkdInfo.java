/*
 * Holds one highlight list item as fifteen strings. MessageResponseParser.parseByType fills every
 * field from the JSON key of the same name, so in objects built there a missing key becomes an
 * empty string, never null. Flags such as isRecommend and isShot stay as text, so every check is a
 * string comparison, and a value outside the documented ones passes through untouched.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 今日看点列表项. isShot: "0" 接种前显示, "1" 接种后显示；isRecommend 为 "1" 时是精选.
 */
public class JrkdInfo implements Serializable {

    private String aspectId;
    private String title;
    private String coverUrl;
    private String contentUrl;
    private String createTime;
    /**
     * Text, so sorting by it is lexical: "10" comes before "9".
     */
    private String readNum;
    private String typeId;
    private String typeName;
    /**
     * Compare with "1" as a string; a JSON boolean true arrives through optString as "true" and
     * does not match.
     */
    private String isRecommend;
    /**
     * An empty value, from a missing key, matches neither documented case.
     */
    private String isShot;
    /**
     * Kept apart from bactId; both are copied independently and nothing keeps them equal.
     */
    private String jzBactId;
    /**
     * Copied as received; the parser does not interpret it.
     */
    private String funTypeId;
    private String iconName;
    private String bactId;
    private String productNo;

    public String getAspectId() {
        return aspectId;
    }

    public void setAspectId(String aspectId) {
        this.aspectId = aspectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIsShot() {
        return isShot;
    }

    public void setIsShot(String isShot) {
        this.isShot = isShot;
    }

    public String getJzBactId() {
        return jzBactId;
    }

    public void setJzBactId(String jzBactId) {
        this.jzBactId = jzBactId;
    }

    public String getFunTypeId() {
        return funTypeId;
    }

    public void setFunTypeId(String funTypeId) {
        this.funTypeId = funTypeId;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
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
