/*
 * Generic envelope for a list reply. T is the element type. Java serialization of this bean
 * succeeds only if the elements themselves are serializable.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * The {code, message, data:[...]} reply of the JSON interfaces, with a list as data.
 */
public class AdultModelBaseInfo<T> implements Serializable {

    private String code;
    private String message;
    /**
     * Null until setData is called; the getter returns this same list, not a copy.
     */
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
