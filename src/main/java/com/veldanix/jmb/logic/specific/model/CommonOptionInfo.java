/*
 * Holds one single-choice filter option as a display name plus the type code sent for it; both are
 * plain strings.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;

/**
 * 筛选项（区域、排序类型等）：名称及其编码。
 */
public class CommonOptionInfo implements Serializable {

    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
