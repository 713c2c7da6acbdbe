/*
 * Result of RequestExecutor.execute: a ResponseCode, the raw HTTP status, the body text, and a
 * result object that later parsing can attach. It starts as Failed with status -1, so a response
 * nobody filled in reads as a failure.
 */
package com.veldanix.jmb.framework.asyncquery;

/**
 * Http请求的返回结果：返回码、服务器返回的原始内容和解析后的结果对象
 */
public class Response {

    /**
     * 返回码
     */
    public enum ResponseCode {
        /** 2xx */
        Succeed,
        /** 400 */
        BadRequest,
        /** 401 */
        UnAuthorized,
        /** 403 */
        Forbidden,
        /** 404 */
        NotFound,
        /** 409 */
        Conflict,
        /** 连接或读取超时，408，504 */
        Timeout,
        /** 无网络，或连不上服务器 */
        NetworkUnavailable,
        /** 5xx */
        ServerError,
        /** 其它错误 */
        Failed
    }

    private ResponseCode code = ResponseCode.Failed;
    /**
     * HTTP状态码，未连接时为 -1
     */
    private int httpStatus = -1;
    /**
     * 服务器返回的内容
     */
    private String message;
    /**
     * 解析后的结果
     */
    private Object result;

    public ResponseCode getCode() {
        return code;
    }

    public void setCode(ResponseCode code) {
        this.code = code;
    }

    /**
     * Returns the same field as getCode.
     */
    public ResponseCode getResponseCode() {
        return code;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResultData() {
        return result;
    }

    /**
     * Unchecked cast to whatever type the caller assigns it to. A wrong type fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    public <D> D getData() {
        return (D) result;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", httpStatus=" + httpStatus + ", message=" + message + "}";
    }
}
