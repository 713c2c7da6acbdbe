/*
 * Exposes one shared instance whose initWebView applies the common WebView settings; a null
 * WebView is ignored and the activity argument is not read.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的通用设置（方法在 INSTANCE 上调用）。
 */
public class WebViewUtils {

    public static final WebViewUtils INSTANCE = new WebViewUtils();

    private WebViewUtils() {
    }

    /**
     * 打开 JavaScript 和 DOM 存储，页面内跳转留在本 WebView 中。
     */
    public void initWebView(WebView webView, Activity activity) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient makes link navigations load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }
}
