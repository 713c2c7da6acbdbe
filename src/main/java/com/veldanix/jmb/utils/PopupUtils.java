/*
 * Collects the app's dialog helpers: centered popups built from a layout with one shared
 * configuration, AlertDialog-based tips and confirmations, a bottom selection list, and input
 * limits for ID number fields. Tips and confirmations return null without showing anything when
 * the context is a finishing or destroyed Activity, so callers must check the result for null.
 * Several public methods are aliases that forward to one implementation. Changes in behavior
 * therefore belong in showMessage, showDialog, showSelectPopup and setIdCardInput.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldanix.jmb.R;
import com.veldanix.jmb.ui.bind.view.BottomListPopup;

import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

/**
 * 弹窗工具：按布局创建居中弹窗、提示框、确认框、底部选择列表，以及证件号输入框的输入限制。
 */
public class PopupUtils {

    /** 底部选择列表选中一项时回调 */
    public interface ViewSelectListener extends BottomListPopup.OnItemSelectListener {
    }

    /** 确认框按钮回调 */
    public interface DialogCallback {
        void onClick();
    }

    /**
     * 居中弹窗的默认设置：半透明背景，点击外部不关闭。
     */
    public static QuickPopupConfig createPopupConfig() {
        // Every centered popup here starts from this config: a touch outside does not close it,
        // but the back key does.
        return new QuickPopupConfig()
                .gravity(Gravity.CENTER)
                .outSideDismiss(false)
                .backpressEnable(true);
    }

    /**
     * 按布局创建（不显示）一个居中弹窗。
     */
    public static QuickPopup createPopup(Context context, int layoutId) {
        // Builds the popup without showing it; callers call showPopupWindow themselves, as
        // showPopup does.
        return QuickPopupBuilder.with(context)
                .contentView(layoutId)
                .config(createPopupConfig())
                .build();
    }

    /**
     * 按布局创建并显示一个居中弹窗。
     */
    public static QuickPopup showPopup(Activity activity, int layoutId) {
        QuickPopup popup = createPopup(activity, layoutId);
        popup.showPopupWindow();
        return popup;
    }

    /**
     * 显示一段提示文字，只有“我知道了”按钮。
     */
    public static AlertDialog showPopup(Activity activity, String message) {
        return showMessage(activity, message, true);
    }

    public static AlertDialog show(Activity activity, String message) {
        return showMessage(activity, message, true);
    }

    public static AlertDialog showTip(Context context, String message) {
        return showMessage(context, message, true);
    }

    public static AlertDialog showTip(Context context, String message, boolean cancelable) {
        return showMessage(context, message, cancelable);
    }

    /**
     * 提示框；cancelable 为 false 时只能点按钮关闭。
     */
    public static AlertDialog showMessage(Context context, String message, boolean cancelable) {
        // Showing a dialog on a finishing or destroyed Activity can throw a window error, so
        // nothing is shown and null is returned.
        if (context == null || (context instanceof Activity && StringUtils.isActivityDestroyed((Activity) context))) {
            return null;
        }
        // The acknowledge button has no listener, because an AlertDialog closes itself when one of
        // its buttons is tapped.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.common_popup_known, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 确认框。
     *
     * @param singleButton 为 true 时只显示确认按钮
     * @param cancelable   为 true 时可点外部或返回键关闭
     * @param onConfirm    点确认按钮，可为 null
     * @param onCancel     点取消按钮，可为 null
     */
    public static AlertDialog showDialog(Context context, String title, String message, String cancelText,
                                         String confirmText, boolean singleButton, boolean cancelable,
                                         final DialogCallback onConfirm, final DialogCallback onCancel) {
        if (context == null || (context instanceof Activity && StringUtils.isActivityDestroyed((Activity) context))) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, (d, which) -> {
                    if (onConfirm != null) {
                        onConfirm.onClick();
                    }
                });
        // An empty title, including the text null, leaves the dialog without a title.
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // In single-button mode, cancelText and onCancel are ignored.
        if (!singleButton) {
            builder.setNegativeButton(cancelText, (d, which) -> {
                if (onCancel != null) {
                    onCancel.onClick();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 绑定失败（已被其他账号绑定）的弹窗，点“我知道了”关闭；创建后即显示。
     */
    public static QuickPopup createBindFailPopup(Activity activity) {
        // The click listener does nothing; the true flag makes the popup close when the confirm
        // view is tapped.
        QuickPopupConfig config = createPopupConfig()
                .withClick(R.id.tv_bind_fail_confirm, v -> {
                }, true);
        QuickPopup popup = QuickPopupBuilder.with(activity)
                .contentView(R.layout.pop_bind_fail_layout)
                .config(config)
                .build();
        popup.showPopupWindow();
        return popup;
    }

    public static QuickPopup showBindFailPopup(Activity activity) {
        return createBindFailPopup(activity);
    }

    /**
     * 底部选择列表（证件类型等），选中后回调；显示时先收起键盘。
     */
    public static <T> BottomListPopup<T> showSelectPopup(Activity activity, List<T> items, EditText editText,
                                                         ViewSelectListener listener) {
        // The keyboard is hidden first so that it does not cover the list rising from the bottom.
        hideKeyboard(activity, editText);
        BottomListPopup<T> popup = new BottomListPopup<>(activity, items);
        popup.setOnItemSelectListener(listener);
        popup.show();
        return popup;
    }

    /**
     * 同上，弹框带标题。
     */
    public static <T> BottomListPopup<T> showSelectPopup(Activity activity, List<T> items, EditText editText,
                                                         ViewSelectListener listener, String title) {
        BottomListPopup<T> popup = showSelectPopup(activity, items, editText, listener);
        // The title is set after the popup is already showing.
        popup.setTitle(title);
        return popup;
    }

    public static <T> BottomListPopup<T> showBottomListPopup(Activity activity, List<T> items, EditText editText,
                                                             ViewSelectListener listener) {
        return showSelectPopup(activity, items, editText, listener);
    }

    private static void hideKeyboard(Context context, View view) {
        // A null context or view does nothing.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static final int ID_CARD_LENGTH = 18;
    private static final int OTHER_ID_MAX_LENGTH = 30;

    /**
     * 居民身份证号：只能输入数字和 X（小写自动转大写），最多 18 位。
     */
    private static final InputFilter ID_CARD_CHARS = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Keeps only digits and x/X from the inserted range and upper-cases x, so pasting
            // 12a3x inserts 123X.
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isDigit(c)) {
                    sb.append(c);
                } else if (c == 'x' || c == 'X') {
                    sb.append('X');
                }
            }
            // Returning null keeps the inserted text as typed; any dropped or converted character
            // makes the filtered copy replace it.
            if (sb.length() == end - start && sb.toString().contentEquals(source.subSequence(start, end))) {
                return null;
            }
            return sb.toString();
        }
    };

    /**
     * isIdCard 为 true 时按居民身份证号限制输入，否则只限制长度（其他证件）。
     */
    public static void setIdCardInput(EditText editText, boolean isIdCard) {
        if (editText == null) {
            return;
        }
        if (isIdCard) {
            // setFilters replaces all existing filters, so a range filter set earlier on the same
            // field is dropped; the character filter runs before the 18-character cap.
            editText.setFilters(new InputFilter[]{ID_CARD_CHARS, new InputFilter.LengthFilter(ID_CARD_LENGTH)});
            // Restricts keys to digits and X, alongside the filter that handles pasted text.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTHER_ID_MAX_LENGTH)});
            // Other document numbers may contain letters, so this branch uses plain text input
            // with only a 30-character cap.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public static void setIdCardFilter(EditText editText, boolean isIdCard) {
        setIdCardInput(editText, isIdCard);
    }

    public static void setIdNoEditable(EditText editText, boolean isIdCard) {
        setIdCardInput(editText, isIdCard);
    }

    /**
     * 设置证件号输入限制并让输入框取得焦点。
     */
    public static void setEditTextFocus(EditText editText, boolean isIdCard) {
        setIdCardInput(editText, isIdCard);
        if (editText != null) {
            // Both focus flags are set because requestFocus on a touch-mode screen only succeeds
            // for a view that is focusable in touch mode.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }
}
