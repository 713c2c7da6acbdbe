/*
 * Binds one district per row, showing its area name with the row's selected state taken from the
 * model, and forwards row taps to the shared item click listener.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class JzStationFilterCityAdapter extends CommonRecycleViewAdapter {


    public JzStationFilterCityAdapter(Context context, List<StationSearchParamsInfo.AreaListInfo.CityAreaInfo> dataList) {
        super(context, dataList, R.layout.item_station_filter_factory_layout);
    }

    @Override
    public void bindItemView(final CommonViewHolder holder, final int position) {
        final StationSearchParamsInfo.AreaListInfo.CityAreaInfo info = (StationSearchParamsInfo.AreaListInfo.CityAreaInfo) getItem(position);
        // A null item leaves the row as it was last bound.
        if (info == null) return;

        final TextView textFactory = holder.getView(R.id.text_factory);

        //适当更改左间距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textFactory.getLayoutParams();
        // The margin is applied again on every bind, as 15dp converted to pixels for the current
        // density.
        layoutParams.leftMargin = AppUtils.dpToPx(context, 15);
        textFactory.setLayoutParams(layoutParams);

        textFactory.setText(info.getAreaName());
        //设置该TextView的选中处理
        textFactory.setSelected(info.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    // The TextView, not the row, is passed on, because the popup's handler casts
                    // the clicked view to TextView and toggles its selected state. The position is
                    // the one captured at bind time.
                    itemClickListener.onItemClick(textFactory, position);
                }
            }
        });
    }

}
