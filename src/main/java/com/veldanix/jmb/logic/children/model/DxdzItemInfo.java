/*
 * Builds an item once through its constructor and then only reads it: there are no setters, and
 * unlike the other models it is not Serializable.
 */
package com.veldanix.jmb.logic.children.model;

/**
 * 短信定制页面的功能介绍项：图标、名称与说明
 */
public class DxdzItemInfo {

    private int resId;
    private String name;
    private String description;

    public DxdzItemInfo(int resId, String name, String description) {
        this.resId = resId;
        this.name = name;
        this.description = description;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
