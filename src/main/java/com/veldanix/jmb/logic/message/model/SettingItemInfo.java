/*
 * Describes one row of the settings screen, built either with the five-argument constructor or
 * with the empty one plus setters. The empty form leaves resId at 0, the strings null and
 * showRedDot false.
 */
package com.veldanix.jmb.logic.message.model;

import java.io.Serializable;

/**
 * 设置页的一行：图标、标题、标识、右侧内容和是否显示红点.
 */
public class SettingItemInfo implements Serializable {

    /**
     * An Android resource id; 0 is never a valid one, so a row whose id was never set has no icon
     * to load.
     */
    private int resId;
    private String title;
    /**
     * Stored as given; nothing here checks that tags are unique among rows.
     */
    private String tag;
    private String content;
    /**
     * A primitive, so it can never be null and a row is shown without a dot unless this is set.
     */
    private boolean showRedDot;

    public SettingItemInfo() {
    }

    public SettingItemInfo(int resId, String title, String tag, String content, boolean showRedDot) {
        this.resId = resId;
        this.title = title;
        this.tag = tag;
        this.content = content;
        this.showRedDot = showRedDot;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }
}
