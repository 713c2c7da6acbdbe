/*
 * Base for order-list adapters. Subclasses fill fields with setText and wire the row click and
 * cancel click through bindActions, passing the cancel and open actions as Runnables.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;

/**
 * 预订/预约单列表的共同部分：文字填充、点击整行打开详情、可取消的单子显示“取消”并在确认后取消。
 */
public abstract class OrderAdapter<T> extends CommonAdapter<T> {

    protected OrderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    protected void setText(CommonViewHolder holder, int viewId, String text) {
        TextView textView = holder.findView(viewId);
        // Null text shows blank; the view must exist in the layout.
        textView.setText(text == null ? "" : text);
    }

    /**
     * @param cancelMessage 取消前的确认语，为 null 时不能取消（隐藏取消按钮）
     */
    protected void bindActions(CommonViewHolder holder, final String cancelMessage, final Runnable cancel, final Runnable open) {
        TextView cancelView = holder.findView(R.id.tv_order_cancel);
        // The listener is also cleared when cancelling is not allowed, so a recycled row cannot
        // keep an earlier row's cancel action. cancel may be null only in that case.
        cancelView.setVisibility(cancelMessage != null ? View.VISIBLE : View.GONE);
        cancelView.setOnClickListener(cancelMessage == null ? null : v -> new AlertDialog.Builder(context)
                .setMessage(cancelMessage)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> cancel.run())
                .show());
        // Always set, so open must not be null.
        holder.rootView.setOnClickListener(v -> open.run());
    }
}
