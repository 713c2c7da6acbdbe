/*
 * A WebView that caps its measured height at an optional maximum and keeps its width as measured.
 */
package com.veldanix.jmb.ui.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可设置最大高度的WebView
 *
 */
public class CommonWebView extends WebView {

    /**最大高度**/
    private int maxHeight = -1;
    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    /**
     * A negative value, such as the default -1, means no cap; zero or more clamps the height.
     */
    public void setMaxHeight(int maxHeight){
        this.maxHeight =  maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first and only the height is replaced: with maxHeight 500, a
        // page measuring 800 becomes 500, while one measuring 300 stays 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(maxHeight > -1 && getMeasuredHeight() > maxHeight){
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }
}
