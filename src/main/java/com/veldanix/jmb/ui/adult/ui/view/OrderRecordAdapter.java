/*
 * Shows the vaccines for the next booking, each with its dose number and whether it has been
 * given.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;

import java.util.List;

/**
 * 下次预订的疫苗记录：疫苗名称、剂次和接种状态。
 */
public class OrderRecordAdapter extends HolderListAdapter<AdultOrderDetailInfo.VaccineListInfo, TextView[]> {

    public OrderRecordAdapter(Context context, List<AdultOrderDetailInfo.VaccineListInfo> data) {
        super(context, data, R.layout.adult_order_record_item_layout);
    }

    @Override
    protected TextView[] createHolder(View view) {
        return new TextView[]{view.findViewById(R.id.tv_vaccine_name), view.findViewById(R.id.tv_vaccine_count),
                view.findViewById(R.id.tv_jz_status)};
    }

    @Override
    protected void bind(TextView[] views, AdultOrderDetailInfo.VaccineListInfo info, int position) {
        views[0].setText(info.getVaccine_name());
        // A null count shows blank; a count of "2" shows "第2剂".
        views[1].setText(info.getVaccine_count() == null ? "" : "第" + info.getVaccine_count() + "剂");
        // Only jz_status "1" reads as given; null or any other value shows as not given.
        views[2].setText("1".equals(info.getJz_status()) ? "已接种" : "未接种");
    }
}
