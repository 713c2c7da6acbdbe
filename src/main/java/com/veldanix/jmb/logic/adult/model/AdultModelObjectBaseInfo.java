/*
 * Generic envelope for a single-object reply. Serializing it needs T itself to be serializable,
 * and data stays null until setData is called.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * The {code, message, data:{...}} reply of the JSON interfaces, with one object as data.
 */
public class AdultModelObjectBaseInfo<T> implements Serializable {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
