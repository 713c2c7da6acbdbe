/*
 * Holds one height and weight entry from the server, with its remark, record time, normal value,
 * chart URL and a list of named growth levels. GrowthParser fills it with a default Gson, matching
 * JSON keys to field names. It serves as the data of AdultModelObjectBaseInfo for ids 1153 and
 * 1156, and of AdultModelBaseInfo for ids 1154 and 1155.
 */
package com.veldanix.jmb.logic.growthrecord.model;

import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;

import java.io.Serializable;
import java.util.List;

public class HWInfo extends AdultModelObjectBaseInfo implements Serializable {

    /**
     * All values stay strings as received, including weight, height and age, so convert them
     * before doing arithmetic.
     */
    private String growth_id;
    private String child_sex;
    private String child_weight;
    private String child_height;
    private String child_age;
    private String remark;
    private String record_time;
    private String normal_value;
    private String charts_url;
    /**
     * Each element comes from an object with growth_name and growth_value keys.
     */
    private List<Level> growth_levels;
    public String getGrowth_id() {
        return growth_id;
    }
    public void setGrowth_id(String growth_id) {
        this.growth_id = growth_id;
    }
    public String getChild_sex() {
        return child_sex;
    }
    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }
    public String getChild_weight() {
        return child_weight;
    }
    public void setChild_weight(String child_weight) {
        this.child_weight = child_weight;
    }
    public String getChild_height() {
        return child_height;
    }
    public void setChild_height(String child_height) {
        this.child_height = child_height;
    }
    public String getChild_age() {
        return child_age;
    }
    public void setChild_age(String child_age) {
        this.child_age = child_age;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRecord_time() {
        return record_time;
    }
    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }
    public String getNormal_value() {
        return normal_value;
    }
    public void setNormal_value(String normal_value) {
        this.normal_value = normal_value;
    }
    public String getCharts_url() {
        return charts_url;
    }
    public void setCharts_url(String charts_url) {
        this.charts_url = charts_url;
    }
    public List<Level> getGrowth_levels() {
        return growth_levels;
    }
    public void setGrowth_levels(List<Level> growth_levels) {
        this.growth_levels = growth_levels;
    }

    /**
     * Level is a non-static inner class, so each instance belongs to an HWInfo object. It is
     * Serializable so the list can go through Java serialization along with its owner.
     */
    public class Level implements Serializable{
        private String growth_name;
        private String growth_value;

        public String getGrowth_name() {
            return growth_name;
        }

        public void setGrowth_name(String growth_name) {
            this.growth_name = growth_name;
        }

        public String getGrowth_value() {
            return growth_value;
        }

        public void setGrowth_value(String growth_value) {
            this.growth_value = growth_value;
        }
    }

}
