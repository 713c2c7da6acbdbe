/*
 * Called with the inflated layout before its dialog is created.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.listener;

import android.view.View;

/**
 * 自定义选择器布局加载后回调，用于绑定布局中的控件
 */
public interface OnLayoutBindListener {
    void onLayoutBind(View view);
}
