/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * Share board options.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private String titleText = "选择要分享到的平台";

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public ShareBoardConfig setStatusBarHeight(int statusBarHeight) {
        // Height ignored here; the Umeng SDK applies it.
        return this;
    }
}
