/*
 * Handles a page's banner advert slot. Because no advert can be shown, showAd empties and hides
 * the container and then calls onAdFailed, so callers continue along their no-advert path. release
 * drops the container and callback references and should be called when the page goes away.
 */
package com.veldanix.jmb.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面内横幅广告的控制类。广告 SDK（com.beizi.fusion）在这里不能展示广告：
 * showAd 收起广告位并告知回调没有广告，页面照常继续。
 */
public class AdController {

    public interface AdCallback {
        void onAdShown();

        void onAdFailed(String message);

        void onAdClosed();
    }

    private ViewGroup container;
    private AdCallback callback;

    public void showAd(Activity activity, ViewGroup container, AdCallback callback) {
        this.container = container;
        this.callback = callback;
        // A null container or callback is allowed; each step is skipped on its own.
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.onAdFailed("没有可展示的广告");
        }
    }

    public void release() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        callback = null;
    }
}
