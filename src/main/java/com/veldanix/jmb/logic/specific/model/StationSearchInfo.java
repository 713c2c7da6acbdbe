/*
 * Serializable holder for three option lists used as search filters: areas and types as
 * CommonOptionInfo items, and factories as CommonSelectOptionInfo items. It only stores and
 * returns the list references it is given, without copying them or checking them for null.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description:充电站筛选器
 */
public class StationSearchInfo implements Serializable {
    private List<CommonOptionInfo> areaList;
    private List<CommonOptionInfo> typeList;
    private List<CommonSelectOptionInfo> factoryList;

    public List<CommonOptionInfo> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<CommonOptionInfo> areaList) {
        this.areaList = areaList;
    }

    public List<CommonOptionInfo> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<CommonOptionInfo> typeList) {
        this.typeList = typeList;
    }

    public List<CommonSelectOptionInfo> getFactoryList() {
        return factoryList;
    }

    public void setFactoryList(List<CommonSelectOptionInfo> factoryList) {
        this.factoryList = factoryList;
    }
}
