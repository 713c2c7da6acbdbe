/*
 * Base for the pickers. Subclasses set the protected options and then pass their inflated view to
 * initDialog, which builds a title-less dialog with full-width layout and gravity; only after that
 * do show and dismiss have any effect. styleWheel fills a NumberPicker with display strings and
 * applies the shared cyclic, text size and colour settings.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

/**
 * 选择器基类：选择器内容显示在对话框中，默认在屏幕底部，dialog模式时居中
 */
public class BasePickerView {

    protected Context context;
    protected View contentView;
    private Dialog dialog;
    protected boolean outSideCancelable = true;
    protected boolean isDialog;
    protected int gravity = Gravity.BOTTOM;
    protected int contentTextSize;
    protected int textColorCenter;
    protected boolean cyclic;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    protected void initDialog(View content) {
        contentView = content;
        // isDialog replaces any gravity set earlier, so to move a centred picker setDialogGravity
        // must be called after initDialog.
        if (isDialog) {
            gravity = Gravity.CENTER;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        // The back key always cancels; only outside touches follow outSideCancelable.
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        applyWindow();
    }

    private void applyWindow() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 设置对话框显示位置
     */
    public void setDialogGravity(int gravity) {
        this.gravity = gravity;
        if (dialog != null) {
            applyWindow();
        }
    }

    /**
     * Does nothing before initDialog has created the dialog.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置滚轮的文字与循环
     */
    protected void styleWheel(NumberPicker wheel, String[] values, int selected) {
        // The displayed values are cleared first so the old array is never indexed with the new
        // range while min and max change.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(values.length - 1, 0));
        // An empty list still gets one blank entry, giving range 0..0. selected is clamped below:
        // 7 with 3 values becomes 2, and with no values max(0, -1) gives 0.
        wheel.setDisplayedValues(values.length > 0 ? values : new String[]{""});
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
        wheel.setWrapSelectorWheel(cyclic && values.length > 2);
        // Blocks focus on the inner text field so the wheel cannot bring up the keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize and setTextColor exist only from API 29, so older devices keep
        // the default style. The size is treated as sp and converted to pixels with scaledDensity.
        if (Build.VERSION.SDK_INT >= 29) {
            if (contentTextSize > 0) {
                wheel.setTextSize(contentTextSize * context.getResources().getDisplayMetrics().scaledDensity);
            }
            if (textColorCenter != 0) {
                wheel.setTextColor(textColorCenter);
            }
        }
    }
}
