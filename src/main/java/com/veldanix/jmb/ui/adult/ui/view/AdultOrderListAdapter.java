package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;

import java.util.List;

/**
 * 成人预订订单列表：疫苗、接种人、门诊、预订日期和状态。
 */
public class AdultOrderListAdapter extends BaseAdapter {

    private Context context;
    private List<AdultOrderInfo.AdultBeSpeakInfo> data;

    public AdultOrderListAdapter(Context context, List<AdultOrderInfo.AdultBeSpeakInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_order_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.vaccineView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_adult_name);
            holder.stationView = (TextView) convertView.findViewById(R.id.tv_station_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_order_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultOrderInfo.AdultBeSpeakInfo info = data.get(position);
        holder.vaccineView.setText(info.getVaccineName());
        holder.nameView.setText(info.getAdultName());
        holder.stationView.setText(info.getStationName());
        holder.dateView.setText(info.getReservationDate());
        holder.statusView.setText(info.getStatus());
        return convertView;
    }

    private static class ViewHolder {
        TextView vaccineView;
        TextView nameView;
        TextView stationView;
        TextView dateView;
        TextView statusView;
    }
}
