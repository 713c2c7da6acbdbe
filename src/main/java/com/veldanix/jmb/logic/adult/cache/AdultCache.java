package com.veldanix.jmb.logic.adult.cache;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.logic.adult.db.AdultDBHelper;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adults bound to the signed-in user: the last list from the server, kept in memory and in
 * the adult_info table. is_last_selected "0" marks the adult chosen last time, "1" the others.
 */
public class AdultCache {

    private static AdultCache instance;

    private List<AdultInfo> adults;

    /** user id and type the in-memory list belongs to */
    private String ownerKey;

    private AdultCache() {
    }

    public static synchronized AdultCache getInstance() {
        if (instance == null) {
            instance = new AdultCache();
        }
        return instance;
    }

    /**
     * Replaces the list with the server's answer and stores it; the selection kept locally is
     * carried over to the new list.
     */
    public synchronized void setData(List list) {
        List<AdultInfo> data = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof AdultInfo) {
                    data.add((AdultInfo) item);
                }
            }
        }
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        List<AdultInfo> stored = null;
        if (userInfo != null) {
            stored = AdultDBHelper.getInstance().queryAdults(userInfo.getName(), userInfo.getCityCode());
        }
        AdultDBHelper.getInstance().saveAdults(data);
        if (stored != null) {
            for (AdultInfo info : data) {
                for (AdultInfo old : stored) {
                    if (TextUtils.equals(info.getChild_code(), old.getChild_code())
                            && !TextUtils.isEmpty(old.getIs_last_selected())) {
                        info.setIs_last_selected(old.getIs_last_selected());
                    }
                }
            }
        }
        adults = data;
        ownerKey = userInfo == null ? null : keyOf(userInfo.getUserId(), userInfo.getUserType());
    }

    /**
     * The adults of the given user: the list in memory when it is that user's, otherwise the
     * stored rows of the signed-in user. Never null.
     */
    public synchronized List<AdultInfo> getAdults(String userId, String userType) {
        if (adults != null && TextUtils.equals(ownerKey, keyOf(userId, userType))) {
            return new ArrayList<>(adults);
        }
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        if (userInfo == null) {
            return new ArrayList<>();
        }
        List<AdultInfo> stored = AdultDBHelper.getInstance().queryAdults(userInfo.getName(), userInfo.getCityCode());
        return stored == null ? new ArrayList<AdultInfo>() : stored;
    }

    /**
     * Marks the adult with selectedCode as the chosen one and the one with unselectedCode as not
     * chosen; either code may be null.
     */
    public synchronized void updateSelection(String selectedCode, String unselectedCode) {
        AdultDBHelper.getInstance().updateLastSelected(selectedCode, unselectedCode);
        if (adults != null) {
            for (AdultInfo info : adults) {
                if (!TextUtils.isEmpty(unselectedCode) && TextUtils.equals(unselectedCode, info.getChild_code())) {
                    info.setIs_last_selected("1");
                }
                if (!TextUtils.isEmpty(selectedCode) && TextUtils.equals(selectedCode, info.getChild_code())) {
                    info.setIs_last_selected("0");
                }
            }
        }
    }

    private static String keyOf(String userId, String userType) {
        return userId + "_" + userType;
    }
}
