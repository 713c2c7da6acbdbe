/*
 * Binds each bound person's name into a row and styles the row at selectedPosition as the chosen
 * one, with its own background, text colour and a visible tick.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;

/**
 * 受种者（绑定人）列表，选中的一行高亮并显示勾选图标。
 */
public class AdultBinderListAdapter extends HolderListAdapter<BinderDBInfo, View> {

    /**
     * Starts at 0, so the first row shows as selected until the caller picks another; a negative
     * position, or one past the end, leaves no row highlighted.
     */
    private int selectedPosition = 0;

    public AdultBinderListAdapter(Context context) {
        super(context, null, R.layout.adult_binder_list_item_layout);
    }

    /** 只记录选中行，调用者需自己刷新列表 */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    protected void bind(View row, BinderDBInfo info, int position) {
        TextView nameText = (TextView) row.findViewById(R.id.tv_child_name);
        nameText.setText(info.getName());
        // Each bind resets all three styles, because a recycled row may have been the selected
        // one.
        boolean selected = selectedPosition == position;
        row.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.adult_binder_selected_bg : R.color.adult_binder_bg));
        nameText.setTextColor(ContextCompat.getColor(context, selected ? R.color.adult_binder_selected_text : R.color.adult_binder_text));
        // INVISIBLE rather than GONE keeps the tick's space, so selected and unselected rows lay
        // out the same width.
        row.findViewById(R.id.ic_chosen).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
