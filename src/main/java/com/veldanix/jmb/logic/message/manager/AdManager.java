package com.veldanix.jmb.logic.message.manager;

import com.veldanix.jmb.logic.message.db.AdLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;

import java.util.List;

/**
 * 首页轮播广告：读出当前城市保存在本地的广告.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * A fresh list each call, so callers may add to it.
     */
    public List<AdInfo> getAds() {
        return AdLogic.getInstance().getAdsForCurrentCity();
    }
}
