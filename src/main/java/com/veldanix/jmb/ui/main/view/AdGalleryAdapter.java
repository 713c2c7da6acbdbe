package com.veldanix.jmb.ui.main.view;

import android.content.Context;

import com.veldanix.jmb.logic.message.model.AdInfo;

import java.util.List;

/**
 * 首页广告轮播的适配器。
 */
public class AdGalleryAdapter extends GalleryAdapter<AdInfo> {

    public AdGalleryAdapter(Context context, List<AdInfo> ads) {
        super(context, ads);
    }

    public void setAds(List<AdInfo> ads) {
        setItems(ads);
    }

    public AdInfo getAd(int position) {
        return (AdInfo) getItem(position);
    }
}
