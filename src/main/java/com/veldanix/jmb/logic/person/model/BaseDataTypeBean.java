/*
 * A dictionary item that can be offered in a BottomListPopup, with getItemName supplying the text
 * shown. The other fields are plain properties with no logic.
 */
package com.veldanix.jmb.logic.person.model;

import com.veldanix.jmb.ui.bind.view.BottomListPopup;

import java.io.Serializable;

/**
 * 基础数据字典的一项（亲属关系、疾病、证件类型、取消原因等）；selected 只在界面上使用
 */
public class BaseDataTypeBean implements Serializable, BottomListPopup.SelectableItem {

    /**
     * itemId and code are separate fields, and nothing here ties one to the other.
     */
    private String itemId;
    private String code;
    private String name;
    private String type;
    private String supId;
    /**
     * selected is not transient, so it is serialized along with the data fields.
     */
    private boolean selected;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** 选择弹框里显示名称，选中后交回 itemId */
    @Override
    public String getItemName() {
        // Returns name unchanged, so a null name is passed on as null.
        return name;
    }
}
