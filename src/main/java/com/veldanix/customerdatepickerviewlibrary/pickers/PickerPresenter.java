/*
 * Creates one PickerManager for the given context and forwards each show request to it. destroy
 * forwards to that manager's release.
 */
package com.veldanix.customerdatepickerviewlibrary.pickers;

import android.content.Context;

/**
 * 选择器演示页面的展示逻辑，交给 PickerManager 显示各选择器
 */
public class PickerPresenter {

    private PickerManager pickerManager;

    public PickerPresenter(Context context) {
        pickerManager = new PickerManager(context);
    }

    public void showLocationPicker() {
        pickerManager.showLocationPicker();
    }

    public void showJobPicker() {
        pickerManager.showJobPicker();
    }

    public void showGenderPicker() {
        pickerManager.showGenderPicker();
    }

    public void destroy() {
        pickerManager.release();
    }
}
