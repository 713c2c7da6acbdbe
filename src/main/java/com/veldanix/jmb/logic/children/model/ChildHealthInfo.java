/*
 * Pairs a child code with a message as one result entry; both are plain strings with no checks,
 * and the snake_case names keep their underscores in the accessors.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 预约健康档案的单个结果
 */
public class ChildHealthInfo implements Serializable {

    private String child_code;
    private String msg;

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
