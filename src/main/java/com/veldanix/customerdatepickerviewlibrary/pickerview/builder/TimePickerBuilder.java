/*
 * Fluent builder around a TimePickerView created in the constructor. Date, range, type, labels,
 * layout and the date listener go straight to the view. Cancelable, dialog, cyclic, text size and
 * centre colour are kept here and applied by build just before init. init lays out the wheels and
 * creates the dialog, but nothing appears until show is called on the result.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.builder;

import android.content.Context;
import android.view.Window;

import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnDateSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnTimeSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * 时间选择器构建器
 */
public class TimePickerBuilder {

    private final TimePickerView picker;
    /**
     * Defaults to true, so a tap outside the picker dismisses it unless this is turned off.
     */
    private boolean outSideCancelable = true;
    private boolean isDialog;
    private boolean cyclic;
    private int contentTextSize;
    private int textColorCenter;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this(context, null, listener);
    }

    public TimePickerBuilder(Context context, Window window, OnTimeSelectListener listener) {
        picker = new TimePickerView(context, window, listener);
    }

    /**
     * setDate and setRangeDate are only stored; the date is clamped into the range during init, so
     * the order of these two calls does not matter.
     */
    public TimePickerBuilder setDate(Calendar date) {
        picker.setDate(date);
        return this;
    }

    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        picker.setRangeDate(startDate, endDate);
        return this;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes, OnLayoutBindListener listener) {
        picker.setLayoutRes(layoutRes, listener);
        return this;
    }

    public TimePickerBuilder setOnDateSelectListener(OnDateSelectListener listener) {
        picker.setOnDateSelectListener(listener);
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        this.textColorCenter = color;
        return this;
    }

    public TimePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    /**
     * 年、月、日、时、分、秒 是否显示
     */
    public TimePickerBuilder setType(boolean[] type) {
        // Must have exactly six entries; an array of another length is ignored, and the default of
        // year, month and day stays.
        picker.setType(type);
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        // Each label is appended to that wheel's numbers, and null becomes empty; month 3 with
        // label "M" shows as "03M".
        picker.setLabel(year, month, day, hours, mins, seconds);
        return this;
    }

    public TimePickerBuilder setCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public TimePickerBuilder setAlphaGradient(boolean alphaGradient) {
        return this;
    }

    /**
     * true 时居中以对话框显示，否则显示在底部
     */
    public TimePickerBuilder setDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerView build() {
        // The view's setOptions sets all five values at once, so they are collected here first.
        // init must follow so that the dialog uses isDialog and outSideCancelable.
        picker.setOptions(outSideCancelable, isDialog, cyclic, contentTextSize, textColorCenter);
        picker.init();
        return picker;
    }
}
