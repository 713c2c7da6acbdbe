/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * Share board click callback.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
