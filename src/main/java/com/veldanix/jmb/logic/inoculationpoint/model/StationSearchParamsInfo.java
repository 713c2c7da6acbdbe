/*
 * Holds every option set the station search filter can offer: a city-to-county tree for area, and
 * four flat TypeInfo lists for sort order, station type, operation type and clinic-day type. Lists
 * are stored and returned by reference with no copying, so a screen that flips selected on an item
 * changes the object every other holder sees. All fields start null, and each getter returns that
 * null until its setter runs.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import java.io.Serializable;
import java.util.List;

/**
 * 接种单位查询条件：区域（城市及其区县）、排序方式、接种单位类型、单位性质与门诊日类型
 */
public class StationSearchParamsInfo implements Serializable {

    /**
     * Two levels only: each city owns its counties, and a county has no children of its own.
     */
    private List<AreaListInfo> areaList;
    /**
     * Same item type as the next three lists; an item's role comes only from which list holds it,
     * and nothing checks that codes are unique within or across lists.
     */
    private List<TypeInfo> orderTypeList;
    private List<TypeInfo> stationTypeList;
    private List<TypeInfo> operateTypeList;
    private List<TypeInfo> dayTypeList;

    public List<AreaListInfo> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AreaListInfo> areaList) {
        this.areaList = areaList;
    }

    public List<TypeInfo> getOrderTypeList() {
        return orderTypeList;
    }

    public void setOrderTypeList(List<TypeInfo> orderTypeList) {
        this.orderTypeList = orderTypeList;
    }

    public List<TypeInfo> getStationTypeList() {
        return stationTypeList;
    }

    public void setStationTypeList(List<TypeInfo> stationTypeList) {
        this.stationTypeList = stationTypeList;
    }

    public List<TypeInfo> getOperateTypeList() {
        return operateTypeList;
    }

    public void setOperateTypeList(List<TypeInfo> operateTypeList) {
        this.operateTypeList = operateTypeList;
    }

    public List<TypeInfo> getDayTypeList() {
        return dayTypeList;
    }

    /**
     * Replaces the reference outright; selected flags on the old list's items are not carried
     * over.
     */
    public void setDayTypeList(List<TypeInfo> dayTypeList) {
        this.dayTypeList = dayTypeList;
    }

    /**
     * 一个城市及其下属区县
     */
    public static class AreaListInfo implements Serializable {
        /**
         * A string, so codes compare as text: "0101" and "101" are different cities.
         */
        private String cityCode;
        private String cityName;
        /**
         * Null when unset; a reader walking the tree must treat null and an empty list the same.
         */
        private List<CityAreaInfo> countyList;

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public List<CityAreaInfo> getCountyList() {
            return countyList;
        }

        public void setCountyList(List<CityAreaInfo> countyList) {
            this.countyList = countyList;
        }

        /**
         * 区县；selected 只在筛选弹框里使用
         */
        public static class CityAreaInfo implements Serializable {
            private String areaCode;
            private String areaName;
            /**
             * A primitive that starts false, so a county that came without the flag reads as not
             * selected.
             */
            private boolean selected;

            public String getAreaCode() {
                return areaCode;
            }

            public void setAreaCode(String areaCode) {
                this.areaCode = areaCode;
            }

            public String getAreaName() {
                return areaName;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }

    /**
     * 一个筛选项：名称与编码；selected 只在筛选弹框里使用
     */
    public static class TypeInfo implements Serializable {
        /**
         * Kept as text like cityCode, so matching a chosen option back to a request value is a
         * string comparison.
         */
        private String code;
        private String name;
        /**
         * Belongs to the item, not the list, so an item object placed in two lists shares a single
         * selected state.
         */
        private boolean selected;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
