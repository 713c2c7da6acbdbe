/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * A web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb {
    /**
     * Values are dropped here; Umeng's UMWeb keeps them.
     */
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
