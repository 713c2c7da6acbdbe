/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * open() shows the share board; sharing to a platform reports the SDK's "client not installed" error (2008) to the callback, because no WeChat/QQ client is reachable here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = ShareBoard.defaultPlatforms();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    /** Read by the app through reflection to place the board. */
    private ShareBoard mShareBoard;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        // The page is dropped here; the Umeng SDK keeps it as the content to share.
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        if (list != null && list.length > 0) {
            this.displayList = list;
        }
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Shares to the chosen platform: the callback gets onStart, then onError with the
     * "not installed" error.
     */
    public void share() {
        // Without a callback nothing happens, whereas the Umeng SDK would still go on with the
        // share.
        if (callback == null) {
            return;
        }
        SHARE_MEDIA target = platform == null ? SHARE_MEDIA.WEIXIN : platform;
        callback.onStart(target);
        callback.onError(target, new Throwable(UMShareAPI.NOT_INSTALLED));
    }

    public void open() {
        open(new ShareBoardConfig());
    }

    /**
     * Shows the share board at the bottom of the activity. Choosing a platform goes to the
     * board listener if one is set, otherwise straight to share().
     */
    public void open(ShareBoardConfig config) {
        List<SnsPlatform> platforms = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            platforms.add(new SnsPlatform(media));
        }
        mShareBoard = new ShareBoard(activity, platforms, config, new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                if (boardListener != null) {
                    boardListener.onclick(snsPlatform, media);
                } else {
                    setPlatform(media);
                    share();
                }
            }
        });
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() != null) {
            mShareBoard.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
        }
    }
}
