/*
 * Holds one collection item as nine String fields with plain getters and setters; the class
 * implements Serializable, so any field added later must be serializable too, which every current
 * String field already is.
 */
package com.veldanix.jmb.logic.collection.model;

import java.io.Serializable;

public class CollectionInfo implements Serializable {

    private String aspectId;
    private String title;
    private String coverUrl;
    /**
     * Flags and counts such as isRecommend, readNum and isCollect are kept as raw strings; nothing
     * here parses or checks them, so callers must compare or convert the values themselves.
     */
    private String isRecommend;
    /**
     * createTime is stored exactly as received, with no date parsing or format check.
     */
    private String createTime;
    private String readNum;
    private String contentUrl;
    private String isCollect;
    /**
     * typeName is the only field whose setter names its parameter after the field; it behaves the
     * same as the others.
     */
    private String typeName;

    public String getAspectId() {
        return aspectId;
    }

    public void setAspectId(String value) {
        this.aspectId = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String value) {
        this.coverUrl = value;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String value) {
        this.isRecommend = value;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String value) {
        this.createTime = value;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String value) {
        this.readNum = value;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String value) {
        this.contentUrl = value;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String value) {
        this.isCollect = value;
    }

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
