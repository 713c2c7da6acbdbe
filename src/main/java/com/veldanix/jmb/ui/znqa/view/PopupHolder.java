package com.veldanix.jmb.ui.znqa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 持有一个 PopupWindow 的弹出菜单：内容视图由调用方填充，可在某视图下方弹出或按 gravity 显示在父视图上。
 */
public class PopupHolder {

    private final Context context;
    private final PopupWindow popupWindow;

    /**
     * 默认可获取焦点，点击外部消失
     */
    public PopupHolder(Context context, View contentView, int width, int height) {
        this(context, contentView, width, height, true, true);
    }

    /**
     * @param focusable        是否获取焦点（获取焦点时返回键、点击外部可关闭）
     * @param outsideTouchable 点击弹窗外部是否关闭
     */
    public PopupHolder(Context context, View contentView, int width, int height,
                       boolean focusable, boolean outsideTouchable) {
        this.context = context;
        popupWindow = new PopupWindow(contentView, width, height, focusable);
        // A background is needed for outside touches to reach the window on older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupAnimation(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * 在 anchor 下方弹出，x/y 为偏移；anchor 为空或已显示时不处理
     */
    public void show(View anchor, int xOffset, int yOffset) {
        if (anchor == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * 按 gravity 显示在 parent 所在窗口上；parent 尚未附着到窗口或已显示时不处理
     */
    public void showPopup(View parent, int gravity, int x, int y) {
        if (parent == null || parent.getWindowToken() == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissPopup() {
        dismiss();
    }
}
