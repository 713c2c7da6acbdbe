/*
 * Keeps the BeiZi ad SDK app id and ad slot ids in one place and starts the SDK with that app id.
 */
package com.veldanix.beizi_ad_library.sdk;

import android.content.Context;

import com.beizi.fusion.BeiZis;

/**
 * 贝兹广告
 */
public class BeiziAdHelper {
    public static final String APP_ID = "YOUR_BEIZI_APP_ID";
    public static final String REWARD_VIDEO_SLOT_ID = "YOUR_SLOT_ID_1";
    public static final String FEED_SLOT_ID = "YOUR_SLOT_ID_2";
    public static final String SPLASH_SLOT_ID = "YOUR_SLOT_ID_3";
    public static final String INTERSTITIAL_SLOT_ID = "YOUR_SLOT_ID_4";

    /**
     * Passes the Context and APP_ID to BeiZis.init; this method does not use the slot constants.
     */
    public static void init(Context context) {
        BeiZis.init(context,APP_ID);
    }
}
