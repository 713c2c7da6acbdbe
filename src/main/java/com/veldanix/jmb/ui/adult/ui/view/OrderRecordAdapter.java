package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;

import java.util.List;

/**
 * 下次预订的疫苗记录：疫苗名称、剂次和接种状态。
 */
public class OrderRecordAdapter extends BaseAdapter {

    private Context context;
    private List<AdultOrderDetailInfo.VaccineListInfo> data;

    public OrderRecordAdapter(Context context, List<AdultOrderDetailInfo.VaccineListInfo> data) {
        this.context = context;
        this.data = data;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_order_record_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_vaccine_count);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_jz_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultOrderDetailInfo.VaccineListInfo info = data.get(position);
        holder.nameView.setText(info.getVaccine_name());
        holder.countView.setText(info.getVaccine_count() == null ? "" : "第" + info.getVaccine_count() + "剂");
        holder.statusView.setText("1".equals(info.getJz_status()) ? "已接种" : "未接种");
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView countView;
        TextView statusView;
    }
}
