/*
 * Mutable pair of strings; being Serializable, it can be put into an Intent or Bundle, and either
 * field may be null.
 */
package com.veldanix.jmb.ui.main.home.view.popup;

import java.io.Serializable;

/**
 * 选项：key为提交的编码，value为显示的文字
 */
public class CommonKvInfo implements Serializable {

    private String key;
    private String value;

    public CommonKvInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
