/*
 * One selectable option, with every flag stored as text. A caller that wants to honour is_only has
 * to clear the other options' is_select itself, because the bean enforces nothing.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * One option of an adult's base data lists: chronic disease (慢性病史), occupation, education or
 * marriage. is_select is "1" when chosen; is_only "1" marks an option that excludes the others
 * (for example "无").
 */
public class MxbsInfo implements Serializable {

    private String name; //名称
    private String name_id; //编号
    private String is_select; //是否选中 1选中
    private String is_only; //是否只能单选 1是

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_id() {
        return name_id;
    }

    public void setName_id(String name_id) {
        this.name_id = name_id;
    }

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    public String getIs_only() {
        return is_only;
    }

    public void setIs_only(String is_only) {
        this.is_only = is_only;
    }
}
