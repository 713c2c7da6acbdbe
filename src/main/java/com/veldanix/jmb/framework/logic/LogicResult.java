/*
 * A mutable holder filled by whatever produced the Response, and read by
 * BaseLogic.dispatchResponse through isValid, getPayload, getResponseMessage and getTitle. No
 * setter checks its input: each field starts as null or false and takes any value given.
 */
package com.veldanix.jmb.framework.logic;

import com.veldanix.jmb.logic.message.model.AdInfo;

import java.util.List;

/**
 * Carries a request's outcome to BaseLogic.dispatchResponse.
 * <p>
 * Callers read and write the same few fields under several names: success (valid), code
 * (resultCode), message (responseMessage, errorMessage), data (payload, object, result, list) and
 * the request type that the caller put into the request's "request_type" parameter (title, type,
 * action, extra, tag ...).
 */
public class LogicResult {

    private String responseMessage; // 后台会话返回消息
    /**
     * Defaults to false, so a LogicResult that nobody marked valid goes out as a failure carrying
     * its message, even when the Response code is Succeed.
     */
    private boolean valid; // 是否有效数据
    private Object payload; // 数据
    private String requestType;

    private String code; // 后台返回码
    /**
     * Kept apart from code: getCode and getResultCode share one field, while getErrorCode reads
     * this one.
     */
    private String errorCode; // 后台返回的错误码

    private List<AdInfo> ads; // 广告

    /**
     * Has its own field, unlike most names here; toString leaves it and ads out.
     */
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

    /**
     * dispatchResponse sends this value as the "request_type" extra of a success message.
     */
    public String getTitle() {
        return requestType;
    }

    public void setTitle(String title) {
        this.requestType = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSuccess() {
        return valid;
    }

    public void setSuccess(boolean success) {
        this.valid = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResultCode() {
        return code;
    }

    public void setResultCode(String resultCode) {
        this.code = resultCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return responseMessage;
    }

    public void setMessage(String message) {
        this.responseMessage = message;
    }

    /**
     * Has no setter of its own; setMessage and setResponseMessage set the value it returns.
     */
    public String getErrorMessage() {
        return responseMessage;
    }

    public Object getData() {
        return payload;
    }

    public void setData(Object data) {
        this.payload = data;
    }

    public Object getObject() {
        return payload;
    }

    public Object getResult() {
        return payload;
    }

    public Object getResponse() {
        return payload;
    }

    @SuppressWarnings("unchecked")
    public List<Object> getList() {
        // Unchecked cast: a payload that is not a List throws ClassCastException, a null payload
        // returns null, and the element type is not checked.
        return (List<Object>) payload;
    }

    public void setList(List<?> list) {
        this.payload = list;
    }

    public String getType() {
        return requestType;
    }

    public void setType(String type) {
        this.requestType = type;
    }

    public String getRequestTag() {
        return requestType;
    }

    public String getRequestId() {
        return requestType;
    }

    public String getAction() {
        return requestType;
    }

    public String getExtra() {
        return requestType;
    }

    public String getTag() {
        return requestType;
    }

    public String getParam() {
        return requestType;
    }

    public String getKey() {
        return requestType;
    }

    public String getStatus() {
        return requestType;
    }

    public String getPersonCode() {
        return requestType;
    }

    public String getPlatformType() {
        return requestType;
    }

    public String getPayType() {
        return requestType;
    }

    @Override
    public String toString() {
        return "LogicResult{valid=" + valid + ", code=" + code + ", errorCode=" + errorCode
                + ", message=" + responseMessage + ", requestType=" + requestType + ", payload=" + payload + "}";
    }
}
