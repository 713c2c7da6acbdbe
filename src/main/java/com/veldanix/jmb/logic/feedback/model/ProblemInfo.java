/*
 * Describes one frequently asked question as five strings with plain accessors; the body is not
 * stored here, only its address in contentUrl.
 */
package com.veldanix.jmb.logic.feedback.model;

import java.io.Serializable;

/**
 * 常见问题.
 */
public class ProblemInfo implements Serializable {

    private String title;
    private String type;
    private String contentUrl;
    private String createTime;
    /**
     * The read count is text, so it must be parsed before it is incremented or compared, and a
     * null value has to be handled first.
     */
    private String readNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
}
