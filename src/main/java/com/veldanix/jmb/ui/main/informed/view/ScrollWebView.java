/*
 * WebView subclass whose three constructors only pass through; it changes no scrolling or
 * measuring, so it behaves as a plain WebView.
 */
package com.veldanix.jmb.ui.main.informed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 放在可滚动页面中的 WebView（疫苗介绍等网页内容）。
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
