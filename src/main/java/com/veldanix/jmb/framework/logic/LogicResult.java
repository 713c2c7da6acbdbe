package com.veldanix.jmb.framework.logic;

import com.veldanix.jmb.logic.message.model.AdInfo;

import java.util.List;

/**
 * Carries a request's outcome to BaseLogic.dispatchResponse.
 */
public class LogicResult {

    /**
     * Sent as the response_message extra on success, and as msg.obj on failure.
     */
    private String responseMessage; // 后台会话返回消息
    /**
     * Only when this is true does dispatchResponse send the success callback.
     */
    private boolean valid; // 是否有效数据
    /**
     * Goes out as msg.obj with the success callback.
     */
    private Object payload; // 数据
    private String requestType;

    private List<AdInfo> ads; // 广告

    private String title;
    private String content;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public List<AdInfo> getAds() {
        return ads;
    }

    public void setAds(List<AdInfo> ads) {
        this.ads = ads;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
