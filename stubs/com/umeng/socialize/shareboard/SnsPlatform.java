/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * One entry of the share board.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        this.mKeyword = platform.getName();
        this.mShowWord = platform.getShowWord();
    }
}
