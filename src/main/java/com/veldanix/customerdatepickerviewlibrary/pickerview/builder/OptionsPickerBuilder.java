/*
 * Fluent builder that creates the OptionsPickerView at construction and passes the layout and item
 * listeners straight to it. Text size and the restore flag are kept here until build applies them
 * and then calls init. setPicker must be called on the returned view afterwards.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.builder;

import android.content.Context;

import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnItemSelectedListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnOptionsSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.OptionsPickerView;

/**
 * 选项选择器构建器
 */
public class OptionsPickerBuilder {

    private final OptionsPickerView picker;
    private boolean restoreItem;
    /**
     * Zero leaves the wheel text size unchanged, because BasePickerView applies only sizes above
     * zero.
     */
    private int contentTextSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        picker = new OptionsPickerView(context, listener);
    }

    public OptionsPickerBuilder setLayoutRes(int layoutRes, OnLayoutBindListener listener) {
        picker.setLayoutRes(layoutRes, listener);
        return this;
    }

    public OptionsPickerBuilder setOnItemSelectedListener(OnItemSelectedListener listener) {
        picker.setOnItemSelectedListener(listener);
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    public OptionsPickerBuilder setAlphaGradient(boolean alphaGradient) {
        return this;
    }

    /**
     * 一级选项改变时，二级选项是否回到第一项
     */
    public OptionsPickerBuilder setRestoreItem(boolean restoreItem) {
        this.restoreItem = restoreItem;
        return this;
    }

    public OptionsPickerView build() {
        // Passes false for cyclic and 0 for the centre colour, so option wheels never wrap and
        // keep the platform text colour.
        picker.setOptions(restoreItem, false, contentTextSize, 0);
        // init inflates the layout given to setLayoutRes, which therefore must be called before
        // build; OptionsPickerView has no default layout.
        picker.init();
        return picker;
    }
}
