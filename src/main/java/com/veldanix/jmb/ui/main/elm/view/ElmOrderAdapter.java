/*
 * Fills order rows from ElmVaccineInfo entries: the base adapter inflates the row layout named in
 * the constructor and calls bind with each item, which writes the person, vaccine, site, creation
 * date and status name into the row.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;

import java.util.List;

/**
 * 二类疫苗预订记录列表：每条显示受种者、疫苗、接种点、下单时间及状态。
 */
public class ElmOrderAdapter extends HolderListAdapter<ElmVaccineInfo, View> {

    public ElmOrderAdapter(Context context, List<ElmVaccineInfo> orders) {
        super(context, orders, R.layout.elm_order_list_item);
    }

    public void setOrderList(List<ElmVaccineInfo> orders) {
        // Replaces the list reference only; nothing here calls notifyDataSetChanged, so the caller
        // must do that for the rows to redraw.
        this.data = orders;
    }

    /**
     * Every field is written on each call, so a recycled row shows no old text; info must not be
     * null.
     */
    @Override
    protected void bind(View convertView, ElmVaccineInfo info, int position) {
        ((TextView) convertView.findViewById(R.id.tv_child_name)).setText(info.getChild_name());
        ((TextView) convertView.findViewById(R.id.tv_vaccine_name)).setText(info.getVaccine_name());
        ((TextView) convertView.findViewById(R.id.tv_station_name)).setText(info.getStation_name());
        ((TextView) convertView.findViewById(R.id.tv_create_date)).setText(info.getCreate_date());
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(info.getFlagName());
    }
}
