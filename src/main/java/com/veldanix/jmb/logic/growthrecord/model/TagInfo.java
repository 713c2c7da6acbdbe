/*
 * Holds a tag id and a tag name; keep the snake_case field names and the matching accessor names
 * as they are, since renaming a field changes which JSON key fills it.
 */
package com.veldanix.jmb.logic.growthrecord.model;

import java.io.Serializable;

/**
 * 成长记录标签，Gson 按 JSON 字段名 tag_id、tag_name 填充
 */
public class TagInfo implements Serializable {

    private String tag_id;
    private String tag_name;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
