/*
 * Describes one category node of the parent-class tree: children nest instances of the same type,
 * so a level "0" node can hold level "1" nodes that in turn hold level "2" nodes. Nothing links
 * parent_id to the enclosing node's type_id or checks depth, and ids and level are strings
 * compared as text.
 */
package com.veldanix.jmb.logic.jzkt.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家长课堂的课堂分类；字段名与接口返回的 JSON 键一致（由 Gson 解析），
 * children 为下级分类，level 为分类层级（"0"、"1"、"2"）。
 */
public class KtClassInfo implements Serializable {

    private String type_id;
    private String name;
    private String level;
    private String parent_id;
    private String c_type;
    /**
     * Null when the node has no children key; callers walking the tree must treat null and empty
     * alike.
     */
    private List<KtClassInfo> children;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getC_type() {
        return c_type;
    }

    public void setC_type(String c_type) {
        this.c_type = c_type;
    }

    public List<KtClassInfo> getChildren() {
        return children;
    }

    public void setChildren(List<KtClassInfo> children) {
        this.children = children;
    }
}
