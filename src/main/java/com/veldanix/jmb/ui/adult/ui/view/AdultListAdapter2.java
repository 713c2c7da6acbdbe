package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultInfo;

import java.util.List;

/**
 * 成人列表：每行显示成人姓名和证件号。
 */
public class AdultListAdapter2 extends BaseAdapter {

    private Context context;
    private List<AdultInfo> data;

    public AdultListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<AdultInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public AdultInfo getAdultInfo(int position) {
        return data.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_adult_name);
            holder.cidView = (TextView) convertView.findViewById(R.id.tv_adult_cid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultInfo info = data.get(position);
        holder.nameView.setText(info.getChild_name());
        holder.cidView.setText(info.getCid());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView cidView;
    }
}
