/*
 * Binds each factory option as one text row whose selected state mirrors the option's flag. A row
 * tap reports the text view, not the whole item view, so the listener can toggle that view
 * directly.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.specific.model.CommonSelectOptionInfo;

import java.util.List;

public class JzStationFilterFactoryAdapter extends CommonRecycleViewAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    public JzStationFilterFactoryAdapter(Context context, List<CommonSelectOptionInfo> items) {
        super(context, items, R.layout.item_station_filter_factory_layout);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        CommonSelectOptionInfo option = (CommonSelectOptionInfo) getItem(position);
        // A null item leaves the row exactly as it was last bound.
        if (option == null) return;
        // 设置数据
        TextView text_factory = (TextView) holder.getView(R.id.text_factory);
        text_factory.setText(option.getName());
        text_factory.setSelected(option.isSelected());
        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes text_factory as the view, and the popup's listener casts it to TextView.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(text_factory, position);
            }
        });
    }
}
