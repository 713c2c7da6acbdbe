/*
 * Holds a send count and a message text, both as strings; the count must be parsed before any
 * arithmetic, and a count that was never set is null, not zero.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 短信提醒的发送次数与内容
 */
public class CmInfo implements Serializable {

    private String send_num;
    private String content;

    public String getSend_num() {
        return send_num;
    }

    public void setSend_num(String send_num) {
        this.send_num = send_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
