/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.sunflower;

import android.content.Context;

/**
 * Usage statistics of the SDK: nothing is collected.
 */
public class FlowerCollector {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
