/*
 * Dialog subclass that removes the title bar when it is built and sizes its window each time a
 * layout is set. All the layout-setting methods end in setContentLayout. That method sets the
 * content view first and only then rewrites the window attributes, so the size is applied once the
 * content exists. In the normal case the width follows the display width at the moment of the
 * call, so rotating later does not resize the dialog.
 */
package com.veldanix.jmb.framework.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

/**
 * 通用对话框：传入样式，再用 setContentLayout 设置布局，之后用 findViewById 取布局中的控件。
 * 默认宽度为屏幕宽度的 85%，高度自适应；fullScreen 为 true 时铺满屏幕。
 */
public class CommonDialog extends Dialog {

    private final boolean fullScreen;

    public CommonDialog(Context context) {
        // A theme id of 0 leaves the choice of theme to Dialog's default.
        this(context, 0, false);
    }

    public CommonDialog(Context context, int themeResId) {
        this(context, themeResId, false);
    }

    /**
     * @param fullScreen 是否铺满屏幕（如查看大图）
     */
    public CommonDialog(Context context, int themeResId, boolean fullScreen) {
        super(context, themeResId);
        this.fullScreen = fullScreen;
        // Window features must be requested before any content view is set, which is why this runs
        // here rather than in setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 设置对话框的布局
     */
    public void setContentLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (fullScreen) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                // For example, a 1080 px wide display gives 918 px; the cast drops any fraction.
                params.width = (int) (screenWidth * 0.85f);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    public void setLayout(@LayoutRes int layoutId) {
        // Each of these alternative names does exactly what setContentLayout does.
        setContentLayout(layoutId);
    }

    public void setLayoutRes(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }

    public void setDialogLayout(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }

    public void setListLayout(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }

    public void setContentLayoutSelect(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }

    public void initContentView(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }

    public void initLayout(@LayoutRes int layoutId) {
        setContentLayout(layoutId);
    }
}
