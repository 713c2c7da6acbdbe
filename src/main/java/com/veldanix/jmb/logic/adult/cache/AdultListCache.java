package com.veldanix.jmb.logic.adult.cache;

import com.veldanix.jmb.logic.adult.db.AdultButtonsDBHelper;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adult page's function buttons of a city as last stored (adult_btn_info table), used while
 * the server's list has not arrived.
 */
public class AdultListCache {

    private static AdultListCache instance;

    private AdultListCache() {
    }

    public static synchronized AdultListCache getInstance() {
        if (instance == null) {
            instance = new AdultListCache();
        }
        return instance;
    }

    /**
     * The stored buttons of the city, in their display order; empty when none are stored.
     */
    public List<CityBtnsInfo> getCachedList(String cityCode) {
        List<CityBtnsInfo> list = AdultButtonsDBHelper.getInstance().queryButtons(cityCode);
        return list == null ? new ArrayList<CityBtnsInfo>() : list;
    }
}
