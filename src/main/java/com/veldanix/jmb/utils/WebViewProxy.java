/*
 * Reports and clears HTTP proxy settings for WebView use. isProxySet hands the check to AppUtils,
 * while revertProxy removes the process-wide proxy system properties that Java networking reads.
 */
package com.veldanix.jmb.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView 的代理设置：检测系统代理，并让网页不经代理访问。
 */
public class WebViewProxy {

    /**
     * 系统设置了 HTTP 代理时为 true。
     */
    public static boolean isProxySet(Context context) {
        return AppUtils.isProxySet(context);
    }

    /**
     * 取消本进程的 HTTP/HTTPS 代理设置，之后 WebView 和网络请求直接连接。
     *
     * @param webView          需要恢复直连的 WebView
     * @param applicationClass 应用类名（保留参数，与调用方一致）
     * @return 原来设置了代理并已取消时为 true
     */
    public static boolean revertProxy(WebView webView, String applicationClass) {
        // hadProxy is read before clearing, so the result reflects the state on entry; all four
        // properties are cleared either way, and applicationClass is never read.
        boolean hadProxy = System.getProperty("http.proxyHost") != null
                || System.getProperty("https.proxyHost") != null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (webView != null) {
            // clearCache(false) empties the WebView's in-memory cache but keeps its files on disk.
            webView.clearCache(false);
        }
        return hadProxy;
    }
}
