/*
 * Dialog for the adult screens, built on CommonDialog, with a way to give the window a full-width
 * layout whose height follows its content.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.veldanix.jmb.framework.ui.widget.CommonDialog;

/**
 * 成人接种页面使用的对话框：传入样式（R.style.adult_dialog），设置布局后用 findViewById 取控件。
 * 宽度为屏幕宽度的 85%；setFullContentLayout 设置的布局横向铺满屏幕。
 */
public class AdultDialog extends CommonDialog {

    public AdultDialog(Context context) {
        super(context);
    }

    public AdultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 设置对话框的布局，宽度铺满屏幕，高度自适应
     */
    public void setFullContentLayout(@LayoutRes int layoutId) {
        // The window attributes are changed after the content is set. When getWindow returns null,
        // the layout is still set but the size is left to the theme.
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Centred in the window, with the width filling the screen and the height following
            // the content.
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
