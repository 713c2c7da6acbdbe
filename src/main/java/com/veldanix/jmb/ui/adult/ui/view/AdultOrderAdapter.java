/*
 * Binds the vaccines of one booking into rows showing name, dose count and price.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;

/**
 * 预订单中的疫苗列表：疫苗名称、剂次和价格。
 */
public class AdultOrderAdapter extends HolderListAdapter<AdultOrderDetailInfo.VaccineListInfo, TextView[]> {

    public AdultOrderAdapter(Context context) {
        super(context, null, R.layout.adult_order_vaccine_item_layout);
    }

    @Override
    protected TextView[] createHolder(View view) {
        // The array order is name, count, price, which bind reads as views[0] to views[2].
        return new TextView[]{view.findViewById(R.id.tv_vaccine_name), view.findViewById(R.id.tv_vaccine_count),
                view.findViewById(R.id.tv_vaccine_price)};
    }

    @Override
    protected void bind(TextView[] views, AdultOrderDetailInfo.VaccineListInfo info, int position) {
        views[0].setText(info.getVaccine_name());
        // A null or empty count or price shows blank; otherwise a prefix is added, so count "2"
        // shows "x2" and price "128" shows "¥128".
        views[1].setText(TextUtils.isEmpty(info.getVaccine_count()) ? "" : "x" + info.getVaccine_count());
        views[2].setText(TextUtils.isEmpty(info.getVaccine_price()) ? "" : "¥" + info.getVaccine_price());
    }
}
