/*
 * Serializable pair of strings describing one filter tab. Both fields stay null until set, and the
 * bean itself does no checking of the flag value.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * One status tab of the missing-vaccine registration list: the flag sent to the server (empty for
 * all) and the tab name.
 */
public class AdultDjdStatuInfo implements Serializable {

    private String flag_id; //状态标识，空表示全部
    private String flag_name; //状态名称

    public String getFlag_id() {
        return flag_id;
    }

    public void setFlag_id(String flag_id) {
        this.flag_id = flag_id;
    }

    public String getFlag_name() {
        return flag_name;
    }

    public void setFlag_name(String flag_name) {
        this.flag_name = flag_name;
    }
}
