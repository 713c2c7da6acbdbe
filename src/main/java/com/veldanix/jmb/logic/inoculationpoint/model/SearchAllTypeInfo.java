/*
 * Groups one named filter category with its options, reusing StationSearchParamsInfo.TypeInfo so
 * each option keeps its code, name and selected flag. The list is stored by reference, so flipping
 * selected on an item here changes the same object anywhere else it is held.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import java.io.Serializable;
import java.util.List;

/**
 * “全部类型”筛选中的一个类别：类别名称与该类别下的筛选项
 */
public class SearchAllTypeInfo implements Serializable {

    private String typeName;
    private List<StationSearchParamsInfo.TypeInfo> typeList;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<StationSearchParamsInfo.TypeInfo> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<StationSearchParamsInfo.TypeInfo> typeList) {
        this.typeList = typeList;
    }
}
