/*
 * Confirm callback with the three option indexes and the clicked view.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.listener;

import android.view.View;

/**
 * 选项选择器确认时回调
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
