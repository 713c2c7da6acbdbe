/*
 * Stand-in for the Umeng share/analytics SDK (com.umeng.*), which cannot be had here (closed SDK
 * that talks to Umeng servers and to WeChat/QQ clients). Only the members the app calls exist.
 * No WeChat/QQ client can be reached here: sign-in reports the SDK's "client not installed" error (2008), so the app shows its own message and goes on.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {

    /** The SDK's error text when the platform's app is not installed. */
    public static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    private static UMShareAPI instance;

    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Third-party sign-in: the platform's app is not available, so the listener gets onStart and
     * then onError with the "not installed" error.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onError(platform, 2, new Throwable(NOT_INSTALLED));
    }

    /**
     * Forgets a platform authorisation; there is none kept here, so this always succeeds.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, 1, new HashMap<String, String>());
        }
    }

    /**
     * Does nothing; the Umeng SDK hands the result on to the pending sign-in or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
