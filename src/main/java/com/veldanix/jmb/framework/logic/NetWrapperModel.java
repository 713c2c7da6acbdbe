package com.veldanix.jmb.framework.logic;

/**
 * 网络请求结果的包装：请求类型和解析后的数据
 */
public class NetWrapperModel {

    private String requestType;
    private Object data;

    public NetWrapperModel() {
    }

    public NetWrapperModel(String requestType, Object data) {
        this.requestType = requestType;
        this.data = data;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
