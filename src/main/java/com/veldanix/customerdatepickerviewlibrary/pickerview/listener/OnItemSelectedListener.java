/*
 * OptionsPickerView always passes 0 as the third position.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.listener;

/**
 * 选项滚轮滑动选中时回调，依次为三级选项的位置
 */
public interface OnItemSelectedListener {
    void onItemSelected(int options1, int options2, int options3);
}
