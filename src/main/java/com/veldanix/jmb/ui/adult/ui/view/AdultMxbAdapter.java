package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.MxbsInfo;

import java.util.List;

/**
 * 慢性病史列表：每行一个病名和勾选框，is_select 为 "1" 的项勾选。
 */
public class AdultMxbAdapter extends BaseAdapter {

    private Context context;
    private List<MxbsInfo> data;

    public AdultMxbAdapter(Context context, List<MxbsInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<MxbsInfo> data) {
        this.data = data;
        notifyDataSetChanged();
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
        MxbViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_mxb_list_item_layout, parent, false);
            holder = new MxbViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_mxb_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_mxb_select);
            convertView.setTag(holder);
        } else {
            holder = (MxbViewHolder) convertView.getTag();
        }
        MxbsInfo info = data.get(position);
        holder.nameView.setText(info.getName());
        holder.checkBox.setChecked(TextUtils.equals("1", info.getIs_select()));
        return convertView;
    }

    public static class MxbViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }
}
