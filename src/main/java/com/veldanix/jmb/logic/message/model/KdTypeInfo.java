/*
 * One node of a type tree: childType nests the same class, so the class itself sets no depth
 * limit. A leaf can hold either null or an empty list, and readers must treat both as meaning no
 * children.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;
import java.util.List;

/**
 * 看点/问题分类，childType 为子分类.
 */
public class KdTypeInfo implements Serializable {

    private String typeId;
    private String typeName;
    private List<KdTypeInfo> childType;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<KdTypeInfo> getChildType() {
        return childType;
    }

    public void setChildType(List<KdTypeInfo> childType) {
        this.childType = childType;
    }
}
