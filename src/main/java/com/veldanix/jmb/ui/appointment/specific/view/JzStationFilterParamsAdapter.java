/*
 * Binds filter options as tappable text rows for a selection list, marking as selected the row
 * whose name matches selectedName and hiding the divider on the last row. A tap records that row's
 * name as the new selection, then passes the tap on to the item click listener.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.specific.model.CommonOptionInfo;

import java.util.List;

public class JzStationFilterParamsAdapter extends CommonRecycleViewAdapter {
    /**
     * Compared to each option's name with TextUtils.equals, so a null value matches only options
     * whose name is also null.
     */
    private String selectedName;

    public JzStationFilterParamsAdapter(Context context, List items, int layoutResourceId) {
        super(context, items, layoutResourceId);
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        final CommonOptionInfo option = (CommonOptionInfo) getItem(position);
        if (option == null) {
            return;
        }

        TextView textView = (TextView) holder.getView(R.id.text);
        View lineView = (View) holder.getView(R.id.view_line);

        textView.setText(option.getName());
        textView.setSelected(TextUtils.equals(selectedName, option.getName()));

        // With three items, positions 0 and 1 show the divider and position 2 hides it.
        lineView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The name is stored only when a listener is set, and no rows are rebound
                    // here, so other rows keep their current highlight until they are bound again.
                    selectedName = option.getName();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }
}
