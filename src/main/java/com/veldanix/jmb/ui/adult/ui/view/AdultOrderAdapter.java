package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;

import java.util.List;

/**
 * 预订单中的疫苗列表：疫苗名称、剂次和价格。
 */
public class AdultOrderAdapter extends BaseAdapter {

    private Context context;
    private List<AdultOrderDetailInfo.VaccineListInfo> data;

    public AdultOrderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AdultOrderDetailInfo.VaccineListInfo> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_order_vaccine_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_vaccine_count);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_vaccine_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultOrderDetailInfo.VaccineListInfo info = data.get(position);
        holder.nameView.setText(info.getVaccine_name());
        holder.countView.setText(TextUtils.isEmpty(info.getVaccine_count()) ? "" : "x" + info.getVaccine_count());
        holder.priceView.setText(TextUtils.isEmpty(info.getVaccine_price()) ? "" : "¥" + info.getVaccine_price());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView countView;
        TextView priceView;
    }
}
