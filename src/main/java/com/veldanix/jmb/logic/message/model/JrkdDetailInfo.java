/*
 * Holds one highlight article's detail; MessageResponseParser.parseAspectDetail fills every field
 * from the JSON key of the same name through optString, so a missing key gives an empty string
 * rather than null.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 今日看点详情.
 */
public class JrkdDetailInfo implements Serializable {

    private String aspectId;
    private String title;
    /**
     * Stored raw; nothing here trims, checks or escapes the content.
     */
    private String aspectContent;
    private String createTime;
    /**
     * Text even though it is a count, so it must be parsed before any arithmetic.
     */
    private String readNum;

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

    public String getAspectContent() {
        return aspectContent;
    }

    public void setAspectContent(String aspectContent) {
        this.aspectContent = aspectContent;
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
