/*
 * Configures a Banner once with initBanner and then feeds it AdInfo lists through
 * showBannerImages, which hides the banner when there is nothing to show.
 */
package com.veldanix.jmb.utils;

import android.content.Context;

import com.veldanix.jmb.framework.ui.base.glide.GlideImageLoader;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * 广告轮播图的统一设置和显示。
 */
public class BannerHelper {

    /**
     * 圆点指示器居中，3 秒自动翻页，图片经 Glide 加载，点击回调 listener。
     */
    public static void initBanner(Context context, Banner banner, OnBannerListener listener) {
        if (banner == null) {
            return;
        }
        // initBanner should run before showBannerImages, because start there uses whatever loader,
        // style and delay are set at that moment.
        banner.setImageLoader(new GlideImageLoader())
                .setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                .setIndicatorGravity(BannerConfig.CENTER)
                .setDelayTime(3000)
                .isAutoPlay(true)
                .setOnBannerListener(listener);
    }

    /**
     * 显示广告图片（AdInfo 的下载地址），没有广告时不显示轮播图。
     */
    public static void showBannerImages(Banner banner, List<AdInfo> ads) {
        if (banner == null) {
            return;
        }
        if (ads == null || ads.isEmpty()) {
            banner.setVisibility(android.view.View.GONE);
            return;
        }
        // Restores visibility in case an earlier empty list hid the banner; the AdInfo objects go
        // to the image loader as they are.
        banner.setVisibility(android.view.View.VISIBLE);
        banner.setImages(ads).start();
    }
}
