package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;

import java.util.List;

/**
 * 二类疫苗预订记录列表：每条显示受种者、疫苗、接种点、下单时间及状态。
 */
public class ElmOrderAdapter extends BaseAdapter {

    private final Context context;
    private List<ElmVaccineInfo> orders;

    public ElmOrderAdapter(Context context, List<ElmVaccineInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOrderList(List<ElmVaccineInfo> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.elm_order_list_item, parent, false);
        }
        ElmVaccineInfo info = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_child_name)).setText(info.getChild_name());
        ((TextView) convertView.findViewById(R.id.tv_vaccine_name)).setText(info.getVaccine_name());
        ((TextView) convertView.findViewById(R.id.tv_station_name)).setText(info.getStation_name());
        ((TextView) convertView.findViewById(R.id.tv_create_date)).setText(info.getCreate_date());
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(info.getFlagName());
        return convertView;
    }
}
