/*
 * Pairs a type name with its value as two plain strings; either may be null, and because equals is
 * not overridden, two entries with the same value are still distinct objects.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 门诊类型（筛选标签的名称与取值）
 */
public class MzTypeInfo implements Serializable {

    private String typeName;
    private String typeValue;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
