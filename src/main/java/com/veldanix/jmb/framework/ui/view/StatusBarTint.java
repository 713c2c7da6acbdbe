/*
 * Draws a solid bar behind the status bar. The constructor asks for a translucent status bar, and
 * the first enable call adds a plain View pinned to the top of the window's decor view. A color
 * reaches that view only while tinting is enabled, so setStatusBarTintEnabled(true) has to come
 * before setStatusBarTintColor.
 */
package com.veldanix.jmb.framework.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏下为状态栏着色（API 21 以下用于 FLAG_TRANSLUCENT_STATUS 的窗口）：
 * 在 DecorView 顶部放一块状态栏高度的色块。
 */
public class StatusBarTint {

    private final Activity activity;
    private View statusBarView;
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        // This is set in the constructor, so content can draw under the status bar before any tint
        // is enabled.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        // The view is created only once; later calls just switch its visibility. Disabling before
        // any enable creates nothing.
        if (enabled && statusBarView == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            statusBarView = new View(activity);
            // The height is read once, when the view is created, and is not updated later.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            decor.addView(statusBarView);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        // A color passed while tinting is disabled is dropped rather than stored, so re-enabling
        // shows the earlier color.
        if (statusBarTintEnabled && statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The result is zero when the platform dimen "status_bar_height" is not found, which gives
        // a bar of no height.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
