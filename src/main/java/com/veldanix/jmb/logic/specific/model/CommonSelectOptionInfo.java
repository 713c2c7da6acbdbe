/*
 * Holds one entry in a multi-choice filter list: a display name, its number, and a flag toggled as
 * the user picks it.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;

/**
 * 可多选的筛选项（如生产厂家）：名称、编号及是否已选中。
 */
public class CommonSelectOptionInfo implements Serializable {

    private String name;
    private String no;
    /**
     * A primitive, so a new option starts unselected until setSelected(true) is called.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
