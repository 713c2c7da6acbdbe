/*
 * Wraps Dialog with helpers that load a layout straight into the dialog's window. The layout is
 * either full screen and centred, or full width with content height at a given gravity. Dismissing
 * the dialog also hides the soft keyboard when a text view has focus.
 */
package com.veldanix.customerdatepickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class LayoutDialog extends Dialog {

    /**
     * Caught in every constructor so the layout helpers can change the same window.
     */
    private Window window;

    public LayoutDialog(Context context) {
        super(context);
        window = getWindow();
    }

    public LayoutDialog(Context context, int windowStyle) {
        super(context, windowStyle);
        window = getWindow();
    }

    public LayoutDialog(Context context,
                        boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        window = getWindow();
    }

    /**
     * 自定义全屏Dialog
     *
     * @param layoutId layoutid
     */
    public void setFullScreenLayout(int layoutId) {
        // Call this before findViewById on the dialog, because the views exist only after the
        // content is set.
        window.setContentView(layoutId);

        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are set to fill the screen. Changes to the params are applied only when
        // setAttributes is called.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * 自定义宽度全屏、高度自适应的 Dialog
     *
     * @param layoutId layoutid
     * @param gravity  属性
     */
    public void setGravityLayout(int layoutId, int gravity) {
        window.setContentView(layoutId);
        window.setGravity(gravity);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, with the height taken from the layout's own content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * 隐藏键盘 dismiss
     */
    @Override
    public void dismiss() {
        View view = getCurrentFocus();
        // EditText extends TextView, so a focused input field also closes its keyboard here.
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏软键盘
        }
        // Always dismisses, whether or not a keyboard was hidden.
        super.dismiss();
    }
}
