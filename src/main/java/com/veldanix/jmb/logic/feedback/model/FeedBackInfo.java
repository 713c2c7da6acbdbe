/*
 * Holds one submitted feedback entry and how it was handled, as strings plus a list of image
 * references. The handling fields are independent, so dealResult and dealTime may be null while
 * dealStatus is set.
 */
package com.veldanix.jmb.logic.feedback.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的反馈记录.
 */
public class FeedBackInfo implements Serializable {

    private String typeName;
    private String content;
    private String createTime;
    /**
     * dealStatus is text, so compare it with equals on the expected literal rather than parsing it
     * as a number.
     */
    private String dealStatus;
    private String dealResult;
    private String dealTime;
    /**
     * The getter returns this same list, so adding to it changes this entry; a list that was never
     * set is null, not empty.
     */
    private List<String> imgList;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }

    public String getDealResult() {
        return dealResult;
    }

    public void setDealResult(String dealResult) {
        this.dealResult = dealResult;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
