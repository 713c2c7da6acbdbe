/*
 * Shows each adult's name and id number beside a checkbox whose ticked state comes from a
 * SparseBooleanArray keyed by position and owned by the page. The page hands in the data and that
 * array through setData, changes the array itself, then calls refresh to redraw. The adapter only
 * reads the array.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultInfo;

import java.util.List;

/**
 * 受种者勾选列表：每行一位成人，勾选状态由页面的 SparseBooleanArray 保存（按位置）；
 * 带提示语（showMsg）的成人不能勾选，提示语显示在行内。
 */
public class AdultListAdapter extends HolderListAdapter<AdultInfo, AdultListAdapter.ViewHolder> {

    /** 页面传入的接种者编码 */
    private String adultCode;
    /**
     * Shared by reference with the page and never written here. Keys are list positions, so the
     * page must rebuild the array whenever the order or length of the list changes.
     */
    private SparseBooleanArray checkedStates;
    /** 页面创建后的首次加载 */
    private boolean firstLoad;

    public AdultListAdapter(Context context, String adultCode) {
        super(context, null, R.layout.adult_select_list_item_layout);
        this.adultCode = adultCode;
    }

    public void setData(List<AdultInfo> data, SparseBooleanArray checkedStates, boolean firstLoad) {
        // The states are stored before setData(data), so any redraw that call causes already reads
        // the new array.
        this.checkedStates = checkedStates;
        this.firstLoad = firstLoad;
        setData(data);
    }

    /** 按当前勾选状态重绘列表 */
    public void refresh(boolean firstLoad) {
        this.firstLoad = firstLoad;
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.infoView = view.findViewById(R.id.ll_adult_info_view);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_adult_select);
        holder.nameView = (TextView) view.findViewById(R.id.tv_adult_name);
        holder.cidView = (TextView) view.findViewById(R.id.tv_adult_cid);
        holder.msgView = (TextView) view.findViewById(R.id.tv_adult_msg);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, AdultInfo info, int position) {
        // Set on every bind because rows are recycled; a stale tag would point at another adult.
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
            // Disabling only blocks the user's tap. The box still shows ticked if checkedStates
            // holds true at this position.
            holder.checkBox.setEnabled(false);
        }
        // Absent keys read as false, and a null array leaves every row unticked. With states
        // {1:true}, for example, only the second row is ticked.
        holder.checkBox.setChecked(checkedStates != null && checkedStates.get(position));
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
