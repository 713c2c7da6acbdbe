/*
 * Fills each booking row from an AdultBeSpeakInfo and turns the status code into a success or
 * failure label.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;

import java.util.List;

/**
 * 成人预订订单列表：疫苗、接种人、门诊、预订日期和状态。
 */
public class AdultOrderListAdapter extends HolderListAdapter<AdultOrderInfo.AdultBeSpeakInfo, TextView[]> {

    public AdultOrderListAdapter(Context context, List<AdultOrderInfo.AdultBeSpeakInfo> data) {
        super(context, data, R.layout.adult_order_list_item_layout);
    }

    @Override
    protected TextView[] createHolder(View view) {
        // The array order is vaccine, person, clinic, date, status, which bind reads as indexes 0
        // to 4.
        return new TextView[]{view.findViewById(R.id.tv_vaccine_name), view.findViewById(R.id.tv_adult_name),
                view.findViewById(R.id.tv_station_name), view.findViewById(R.id.tv_order_date),
                view.findViewById(R.id.tv_order_status)};
    }

    @Override
    protected void bind(TextView[] views, AdultOrderInfo.AdultBeSpeakInfo info, int position) {
        views[0].setText(info.getVaccineName());
        views[1].setText(info.getAdultName());
        views[2].setText(info.getStationName());
        views[3].setText(info.getReservationDate());
        // Only status "0" reads as failed; "1", null or any other value shows as successful.
        views[4].setText("0".equals(info.getStatus()) ? "预订失败" : "预订成功");
    }
}
