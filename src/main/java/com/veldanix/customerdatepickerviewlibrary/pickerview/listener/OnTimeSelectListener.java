/*
 * Confirm callback with the selected date and the clicked view.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 时间选择器确认时回调
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
