/*
 * Holds a version-check reply as strings only. MessageResponseParser.parseVersion fills the first
 * four fields from camelCase keys, falling back to snake_case, and fills the last two from their
 * own keys. Flags are text, so "1" must be compared as a string, and an absent key yields an empty
 * string.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 版本检查结果. isForceUpdate 为 "1" 时强制更新；data_type 为 "1" 时只显示 check_msg 说明.
 */
public class VersionInfo implements Serializable {

    /**
     * Text, so comparing it with the app's version needs parsing; as plain strings "1.10" sorts
     * before "1.9".
     */
    private String versionNumber;
    private String versionAddress;
    private String versionDesc;
    private String isForceUpdate;
    private String data_type;
    private String check_msg;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionAddress() {
        return versionAddress;
    }

    public void setVersionAddress(String versionAddress) {
        this.versionAddress = versionAddress;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getCheck_msg() {
        return check_msg;
    }

    public void setCheck_msg(String check_msg) {
        this.check_msg = check_msg;
    }
}
