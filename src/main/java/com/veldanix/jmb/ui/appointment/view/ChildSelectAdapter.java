/*
 * Binds ChildrenDBInfo rows to name labels and marks the single row whose position matches
 * selectedPosition.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;

/**
 * 受种者选择列表：显示各受种者姓名，选中的一行以选中状态显示。
 */
public class ChildSelectAdapter extends HolderListAdapter<ChildrenDBInfo, View> {

    /**
     * Defaults to 0, so the first row shows as selected until a caller sets another position.
     */
    private int selectedPosition;

    public ChildSelectAdapter(Context context) {
        super(context, null, R.layout.child_select_list_item);
    }

    /**
     * Only stores the index; rows show the change the next time they are bound, so the list has to
     * be refreshed afterwards.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void bind(View convertView, ChildrenDBInfo info, int position) {
        TextView nameView = convertView.findViewById(R.id.tv_child_name);
        nameView.setText(info.getChild_name());
        nameView.setSelected(position == selectedPosition);
    }
}
