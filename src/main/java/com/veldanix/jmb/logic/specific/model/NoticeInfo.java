/*
 * Holds one announcement from a vaccination site. It carries the title, the detail page address,
 * an id and a display flag, all plain strings.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;

/**
 * 接种点公告：标题及详情页地址。
 */
public class NoticeInfo implements Serializable {

    private String noticeTitle;
    private String noticeUrl;
    /**
     * An identifier kept alongside the title and address; nothing in this class ties it to either.
     */
    private String noticeId;
    /**
     * A string rather than a boolean; the values that mean "show" are not defined here.
     */
    private String showNotice;

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getShowNotice() {
        return showNotice;
    }

    public void setShowNotice(String showNotice) {
        this.showNotice = showNotice;
    }
}
