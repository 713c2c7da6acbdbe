/*
 * Polls the advert config for one city on a fixed interval and reads the stored config back as an
 * AdvertInfo. startPolling subscribes an RxJava interval, and each tick calls
 * CityLogic.loadCityAds. CityLogic's result handler writes the returned string into
 * SharedPrefsDbUtil under the selected city code, and getAdvertInfo parses that same key with
 * Gson. The Disposable kept from the subscription is the shared state that startPolling,
 * cancelPolling and stopPolling check, so polling must be stopped before it can be started for
 * another city code.
 */
package com.veldanix.jmb.logic.city.logic;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.logic.city.model.CityConfigInfo.AdvertInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 广告轮询
 */
public class AdConfigManager {

    /**
     * getAdvertInfo matches its type argument against these seven codes, 1 to 7, and each code
     * picks the one field it copies from the parsed config.
     */
    public final static int BANNER_SHOW = 1;

    public final static int CHILD_HL_NUM = 2;

    public final static int ADULT_BANNER_SHOW = 3;

    public final static int ADULT_HL_NUM = 4;

    public final static int HIGHLIGHT_NUM = 5;

    public final static int HL_DETAIL_SHOW = 6;

    public final static int INDEX_SHOW_TIME = 7;


    private static AdConfigManager instance;
    private CityLogic cityLogic;
    private Disposable disposable;
    /**
     * Static and shared by all calls: getAdvertInfo stores the object it last returned here, and
     * whether it is null decides if a call takes the first-use branch.
     */
    private static AdvertInfo advertInfo;
    private int intervalMinutes = 30; // 轮询间隔时间（分钟）

    private AdConfigManager() {
        createCityLogic();
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            // Created on the first call and reused afterwards, together with the one CityLogic it
            // builds.
            instance = new AdConfigManager();
        }
        return instance;
    }

    private void createCityLogic() {
        cityLogic = new CityLogic();
    }


    public void startPolling(final String cityCode) {
        // Returns while a live subscription exists, so a second call, even with a different
        // cityCode, leaves the first city being polled.
        if ( disposable != null && !disposable.isDisposed() ) {
            return;
        }
        // interval(0, 30, MINUTES) emits 0 at once, then 1 after 30 minutes, 2 after 60 and so on;
        // observeOn delivers each tick on the Android main thread, where the request is started.
        Observable.interval(0, intervalMinutes, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping this Disposable is what lets the guard above and cancelPolling
                        // or stopPolling see the running subscription; after dispose, startPolling
                        // can subscribe again.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        requestAdvert(aLong);
                    }

                    public void requestAdvert(Long aLong) {
                        Log.d("AdConfigManager", "request " + aLong);
                        // Uses the cityCode captured when polling started; each tick sends a new
                        // 1204 request through the shared CityLogic.
                        loadCityAdvert(cityCode);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    public void loadCityAdvert(String cityCode) {
        cityLogic.loadCityAds(cityCode);
    }

    public void resetAdConfig() {
        String selectedCityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        String advertInfos = SharedPrefsDbUtil.getInstance().getString(selectedCityCode, null);
        // Writes a fixed default config under the selected city code, the same key the 1204 result
        // and getAdvertInfo use; the cached static advertInfo is left unchanged.
        SharedPrefsDbUtil.getInstance().putString( selectedCityCode, "{\n" +
                "\"indexShowTime\":5000,\n" +
                "\"bannerShow\":0,\n" +
                "\"adultBannerShow\":1,\n" +
                "\"childHlNum\":1,\n" +
                "\"adultHlNum\":1,\n" +
                "\"highlightNum\":1,\n" +
                "\"hlDetailShow\":1\n" +
                "}" );
    }

    public AdvertInfo getAdvertInfo( int type ) {
        String selectedCityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        String advertInfos = SharedPrefsDbUtil.getInstance().getString(selectedCityCode, null);
        AdvertInfo info = null;
        // With nothing stored for the selected city, parsing is skipped and the cached object, or
        // null if none was ever cached, goes straight to the final block.
        if (!TextUtils.isEmpty(advertInfos)) {
            Type type2 = new TypeToken<AdvertInfo>() {
            }.getType();
            Gson gson = new Gson();
            info = gson.fromJson(advertInfos, type2);

            // First call with stored data: the parsed object becomes the cache and is returned
            // without looking at type.
            if (advertInfo == null) {

                advertInfo = info;

                if (advertInfo != null) {
                    advertInfo.setAdultHlNum("0");
                    advertInfo.setChildHlNum("0");
                    advertInfo.setBannerShow("0");
                    advertInfo.setHighlightNum("0");
                    advertInfo.setHlDetailShow("0");
                    advertInfo.setAdultBannerShow("0");
                    advertInfo.setIndexShowTime("0");
                }

                return advertInfo;
            }

            // Later calls build a new object on which only the setter named by type is called, and
            // it replaces the cache; an unknown type such as 0 calls no setter.
            AdvertInfo newInfo = new AdvertInfo();

            if (type == INDEX_SHOW_TIME) {
                newInfo.setIndexShowTime(info.getIndexShowTime());
            }

            if (type == BANNER_SHOW) {
                newInfo.setBannerShow(info.getBannerShow());
            }

            if (type == CHILD_HL_NUM) {
                newInfo.setChildHlNum(info.getChildHlNum());
                if (TextUtils.equals(info.getChildHlNum(), advertInfo.getChildHlNum())) {

                }
            }


            if (type == ADULT_BANNER_SHOW) {
                newInfo.setAdultBannerShow(info.getAdultBannerShow());
            }

            if (type == ADULT_HL_NUM) {
                newInfo.setAdultHlNum(info.getAdultHlNum());
                if (TextUtils.equals(info.getAdultHlNum(), advertInfo.getAdultHlNum())) {

                }
            }
            if (type == HL_DETAIL_SHOW) {
                newInfo.setHlDetailShow(info.getHlDetailShow());
            }

            if (type == HIGHLIGHT_NUM) {
                newInfo.setHighlightNum(info.getHighlightNum());
                if (TextUtils.equals(info.getHighlightNum(), advertInfo.getHighlightNum())) {

                }
            }

            advertInfo = newInfo;
        }

        // Reached when nothing is stored or after the per-type copy; the cached object's seven
        // fields are set to "0" before it is returned.
        if (advertInfo != null) {
            advertInfo.setAdultHlNum("0");
            advertInfo.setChildHlNum("0");
            advertInfo.setBannerShow("0");
            advertInfo.setHighlightNum("0");
            advertInfo.setHlDetailShow("0");
            advertInfo.setAdultBannerShow("0");
            advertInfo.setIndexShowTime("0");
        }

        return advertInfo;


    }

    /**
     * Does nothing if polling never started, because disposable is null then.
     */
    public void cancelPolling() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void stopPolling() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void loadAdConfig(String cityCode) {
        // Same single 1204 request as loadCityAdvert, without starting the polling subscription.
        loadCityAdvert(cityCode);
    }

    public AdvertInfo getAdvert(int type) {
        // Same as getAdvertInfo, including its update of the static cache.
        return getAdvertInfo(type);
    }
}
