/*
 * Shows a full-width popup at the bottom of the host activity's window, with one row per
 * CommonKvInfo, and reports a tapped row to an OnItemSelectListener along with the selectorId
 * given at construction. Every constructor stores its arguments and then calls init, which builds
 * all rows once. show hides the soft keyboard, displays the popup and dims the activity window to
 * alpha 0.4. The dismiss listener set in init puts the alpha back to 1.0, whichever way the popup
 * closes.
 */
package com.veldanix.jmb.ui.main.home.view.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldanix.jmb.R;

/**
 * Bottom selector popup.
 */
public class BottomSelectorPopup extends PopupWindow {

    private Activity hostActivity;
    private CommonKvInfo[] items;
    private View contentView;
    private OnItemSelectListener listener;
    private String title;
    /**
     * Passed back unchanged in every onItemSelected call, so one listener can tell several
     * selectors apart; the shortest constructor uses 0.
     */
    private int selectorId;

    public BottomSelectorPopup(Activity activity, CommonKvInfo[] items, OnItemSelectListener listener) {
        // Uses the same default title that initContent falls back to when the given title is
        // empty.
        this(activity, 0, "请选择", items, listener);
    }


    public BottomSelectorPopup(Activity activity, int selectorId, CommonKvInfo[] items, OnItemSelectListener listener) {
        this(activity, selectorId, "请选择", items, listener);
    }

    public BottomSelectorPopup(Activity activity, int selectorId, String title, CommonKvInfo[] items, OnItemSelectListener listener) {
        this.hostActivity = activity;
        this.items = items;
        this.title = title;
        this.selectorId = selectorId;
        this.listener = listener;
        init();
    }

    public void show() {
        if (hostActivity == null) {
            return;
        }
        // Closes any open soft keyboard before the popup appears.
        hideKeyboard();
        // Anchoring to the decor view with Gravity.BOTTOM and zero offsets puts the popup against
        // the bottom edge of the activity window.
        showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.4f);
    }

    public void hideKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an input method is active and the focused view is attached to a window,
        // because hideSoftInputFromWindow needs that view's window token.
        if (imm != null && imm.isActive()) {
            if (hostActivity.getCurrentFocus() != null && hostActivity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private void init() {
        // With a null activity the popup gets no content or size; show also returns early in that
        // case, so nothing is displayed.
        if (hostActivity == null) {
            return;
        }

        this.listener = listener;
        initContent();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events such as Back, which dismiss it.
        setFocusable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        if (hostActivity == null) {
            return;
        }
        WindowManager.LayoutParams lp = hostActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        // FLAG_DIM_BEHIND is added on every call and never cleared; only the alpha value moves
        // between 0.4 and 1.0.
        hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        hostActivity.getWindow().setAttributes(lp);
    }

    private void initContent() {
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ppw_bottom_selector, null);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        LinearLayout layoutContent = (LinearLayout) contentView.findViewById(R.id.ll_content);
        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        String shownTitle = TextUtils.isEmpty(title) ? "请选择" : title;
        tvTitle.setText(shownTitle);

        // An empty array gives a popup with only the title and the close button.
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                View ppwItem = inflater.inflate(R.layout.ppw_bottom_item, null);
                TextView tvItem = ppwItem.findViewById(R.id.tv_ppw_item);
                View viewDivider = ppwItem.findViewById(R.id.view_divider);
                // The last row hides its divider, so with three items only the first two draw one.
                if (i == items.length - 1) {
                    viewDivider.setVisibility(View.GONE);
                }
                tvItem.setText(items[i].getValue());
                // A final copy of the loop index, so each click listener keeps its own row
                // position.
                final int index = i;
                ppwItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is reported before dismiss, so the listener runs while the
                        // popup is still showing; when no listener is set, a row tap neither
                        // reports nor dismisses.
                        if (listener != null) {
                            listener.onItemSelected(selectorId, items[index]);
                            dismiss();
                        }
                    }
                });
                layoutContent.addView(ppwItem);
            }
        }


        // The close button only dismisses and never calls the listener.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    public interface OnItemSelectListener {
        public void onItemSelected(int selectorId, CommonKvInfo kvInfo);
    }
}
