/*
 * Handles the splash-screen advert. loadSplashAd only keeps the handler and posts no messages, so
 * the splash page must move on by its own timer. canJump turns true once either onJump or
 * onAdDismiss runs.
 */
package com.veldanix.jmb.ad;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * 启动页开屏广告。广告 SDK 在此不可用：不展示广告，也不向 handler 发消息，
 * 启动页按无广告的流程到时跳转。
 * 有广告时约定的消息：100 加载成功，101 广告开始展示（重新计时），102 广告关闭。
 */
public class AdManager {

    /** 广告关闭后是否可以直接跳转 */
    public boolean canJump = false;

    private Handler handler;

    public void loadSplashAd(Activity activity, FrameLayout container, Handler handler) {
        this.handler = handler;
    }

    /** 启动页即将跳转 */
    public void onJump() {
        canJump = true;
    }

    /** 广告关闭 */
    public void onAdDismiss() {
        canJump = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases the handler passed to loadSplashAd.
     */
    public void onDestroy() {
        handler = null;
    }
}
