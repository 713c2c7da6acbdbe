/*
 * Holds one message as strings plus one flag used only by the screen, with plain accessors.
 */
package com.veldanix.jmb.logic.electronicjzz.model;

import java.io.Serializable;

/**
 * 接种证消息. isRead 为 "1" 时已读；checked 只是编辑模式下的选中状态，不来自接口.
 */
public class ElectronicJzzMessageInfo implements Serializable {

    private String id;
    private String title;
    private String time;
    private String source;
    /**
     * isRead is text, and a null value does not equal "1", so a message whose flag is missing
     * counts as unread under that test.
     */
    private String isRead;
    private String contentUrl;
    /**
     * transient keeps this flag out of Java serialization, so a copy that is serialized and
     * restored always comes back false, whatever was selected before.
     */
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This only changes this object; anything that counts the selected messages must be updated
     * separately.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
