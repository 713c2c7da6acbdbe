/*
 * Holds no adult data itself. The singleton only routes each new list from the server into
 * AdultDBHelper and carries the last-selected flag from the stored rows over to the new items,
 * matching them by child code. Stored rows are looked up by the signed-in user's name and city
 * code, so when no user is signed in nothing is carried over.
 */
package com.veldanix.jmb.logic.adult.cache;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.logic.adult.db.AdultDBHelper;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adults bound to the signed-in user: the last list from the server, kept in the adult_info
 * table. is_last_selected "0" marks the adult chosen last time, "1" the others.
 */
public class AdultCache {

    private static AdultCache instance;

    private AdultCache() {
    }

    /**
     * Created lazily; the method is synchronized so two threads cannot create two instances.
     */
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
            // The raw list is filtered: null gives an empty list, and anything that is not an
            // AdultInfo is dropped.
            for (Object item : list) {
                if (item instanceof AdultInfo) {
                    data.add((AdultInfo) item);
                }
            }
        }
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        List<AdultInfo> stored = null;
        if (userInfo != null) {
            // Read before saveAdults runs, so the flags come from what was stored before this
            // call.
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
    }
}
