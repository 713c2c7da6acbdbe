/*
 * Adds scrollToBottom to a WebView, which scrolls vertically to the total content height reported
 * by computeVerticalScrollRange.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BottomWebView extends WebView {
    private String tag = "RoundWebView";
    public BottomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void scrollToBottom() {
        this.scrollTo(0, this.computeVerticalScrollRange());
    }
}
