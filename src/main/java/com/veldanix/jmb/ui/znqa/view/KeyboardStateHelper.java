package com.veldanix.jmb.ui.znqa.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：以窗口可见区域比内容区矮出屏幕高度的 1/4 以上视为键盘弹出，
 * 并把指定的 view 高度调整为可见区域，让输入框不被键盘挡住。
 */
public class KeyboardStateHelper {

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean open, int keyboardHeight);
    }

    private final View rootView;
    private final View targetView;
    private final int originalHeight;
    private boolean keyboardOpen = false;
    private OnKeyboardStateListener listener;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboard();
        }
    };

    public KeyboardStateHelper(Activity activity, int viewId) {
        rootView = activity.findViewById(android.R.id.content);
        View view = activity.findViewById(viewId);
        targetView = view != null ? view : rootView;
        originalHeight = targetView.getLayoutParams() != null ? targetView.getLayoutParams().height : 0;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.listener = listener;
    }

    private void checkKeyboard() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        if (screenHeight <= 0) {
            return;
        }
        int keyboardHeight = screenHeight - visible.bottom;
        boolean open = keyboardHeight > screenHeight / 4;
        if (open == keyboardOpen) {
            return;
        }
        keyboardOpen = open;
        if (targetView.getLayoutParams() != null) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            targetView.getLayoutParams().height = open ? Math.max(0, visible.bottom - location[1]) : originalHeight;
            targetView.requestLayout();
        }
        if (listener != null) {
            listener.onKeyboardStateChanged(open, open ? keyboardHeight : 0);
        }
    }
}
