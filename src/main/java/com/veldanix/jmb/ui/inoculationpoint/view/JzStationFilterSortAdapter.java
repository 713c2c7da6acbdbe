/*
 * Binds each TypeInfo as a single text chip whose selected state mirrors the model flag. Row taps
 * go to the item click listener with the TextView as the view.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;

import java.util.List;

public class JzStationFilterSortAdapter extends CommonRecycleViewAdapter {


    public JzStationFilterSortAdapter(Context context, List<StationSearchParamsInfo.TypeInfo> dataList) {
        super(context, dataList, R.layout.item_jzdw_filter_sort_layout);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        final StationSearchParamsInfo.TypeInfo info = (StationSearchParamsInfo.TypeInfo) getItem(position);
        final TextView textItem = holder.getView(R.id.text_item);

        textItem.setText(info.getName());
        //设置项目类型的选定处理
        textItem.setSelected(info.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    // The TextView, not the row, goes to the listener, because
                    // JzStationFilterAllTypeAdapter casts the clicked view to TextView. The
                    // position is the one captured at bind time.
                    itemClickListener.onItemClick(textItem, position);
                }
            }
        });
    }
}
