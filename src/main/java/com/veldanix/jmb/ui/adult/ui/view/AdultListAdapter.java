package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultInfo;

import java.util.List;

/**
 * 受种者勾选列表：每行一位成人，勾选状态由页面的 SparseBooleanArray 保存（按位置）；
 * 带提示语（showMsg）的成人不能勾选，提示语显示在行内。
 */
public class AdultListAdapter extends BaseAdapter {

    private Context context;
    /** 页面传入的接种者编码 */
    private String adultCode;
    private List<AdultInfo> data;
    private SparseBooleanArray checkedStates;
    /** 页面创建后的首次加载 */
    private boolean firstLoad;

    public AdultListAdapter(Context context, String adultCode) {
        this.context = context;
        this.adultCode = adultCode;
    }

    public void setData(List<AdultInfo> data, SparseBooleanArray checkedStates, boolean firstLoad) {
        this.data = data;
        this.checkedStates = checkedStates;
        this.firstLoad = firstLoad;
        notifyDataSetChanged();
    }

    /** 按当前勾选状态重绘列表 */
    public void refresh(boolean firstLoad) {
        this.firstLoad = firstLoad;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_select_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.infoView = convertView.findViewById(R.id.ll_adult_info_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_adult_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_adult_name);
            holder.cidView = (TextView) convertView.findViewById(R.id.tv_adult_cid);
            holder.msgView = (TextView) convertView.findViewById(R.id.tv_adult_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultInfo info = data.get(position);
        holder.infoView.setTag(info);
        holder.nameView.setText(info.getChild_name());
        holder.cidView.setText(info.getCid());
        if (TextUtils.isEmpty(info.getShowMsg())) {
            holder.msgView.setVisibility(View.GONE);
            holder.checkBox.setEnabled(true);
        } else {
            // 有提示语的成人不能选择
            holder.msgView.setVisibility(View.VISIBLE);
            holder.msgView.setText(info.getShowMsg());
            holder.checkBox.setEnabled(false);
        }
        holder.checkBox.setChecked(checkedStates != null && checkedStates.get(position));
        return convertView;
    }

    public static class ViewHolder {
        /** 行内信息区域，tag 为该行的 AdultInfo */
        public View infoView;
        public CheckBox checkBox;
        public TextView nameView;
        public TextView cidView;
        public TextView msgView;
    }
}
