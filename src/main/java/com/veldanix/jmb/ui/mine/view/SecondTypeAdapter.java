/*
 * Shows a row of second-level type entries from KdTypeInfo items and marks one as selected by
 * enabling only its text view. A click on an entry records its position as the selection, reports
 * it to the ItemClickListener and rebinds all rows. That moves the enabled state from the old
 * entry to the new one.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;

import java.util.List;

public class SecondTypeAdapter extends CommonRecycleViewAdapter {

    /**
     * Starts at 0, so the first entry is shown as selected before any click.
     */
    private int selectedPosition = 0;
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder)holder, position);
    }

    /**
     * Set to the same list passed to the superclass constructor, and bindItemView reads items from
     * it.
     */
    private List<KdTypeInfo> typeList;

    public SecondTypeAdapter(Context context, List items, int layoutRes) {
        super(context, items, layoutRes);
        this.typeList = items;
    }


    @Override
    public void bindItemView(CommonViewHolder viewHolder, int positition) {
        final KdTypeInfo info = typeList.get(positition);
        TextView tvSecondType = (TextView) viewHolder.getView(R.id.tv_second_type);
        LinearLayout llSecondType = (LinearLayout) viewHolder.getView(R.id.ll_second_type);

        tvSecondType.setText(info.getTypeName());

        // Only the entry at selectedPosition is enabled. Every other entry is disabled.
        if (selectedPosition == positition) {
            tvSecondType.setEnabled(true);
        } else {
            tvSecondType.setEnabled(false);
        }

        // The position is captured when the row is bound.
        llSecondType.setOnClickListener(v -> onItemClicked(positition, info, v));
    }

    private void onItemClicked(int positition, KdTypeInfo info, View v) {
        // Without a listener set, clicks change nothing, not even the selection.
        if (listener != null) {
            selectedPosition = positition;
            listener.onItemClick(info, positition);
            // Rebinds every row so the old and new selected entries both redraw.
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onItemClick(KdTypeInfo info, int index);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
