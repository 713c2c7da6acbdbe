/*
 * Receives the wheel date once after init and again after every wheel change.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.listener;

import java.util.Date;

/**
 * 时间滚轮选中的日期改变时回调（打开时也回调一次初始日期）
 */
public interface OnDateSelectListener {
    void onDateSelect(Date date);
}
