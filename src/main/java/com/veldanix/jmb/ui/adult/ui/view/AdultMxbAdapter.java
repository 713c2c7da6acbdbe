/*
 * Lists the chronic-illness entries given at construction; each row shows the entry's name and a
 * checkbox driven by its is_select value.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.MxbsInfo;

import java.util.List;

/**
 * 慢性病史列表：每行一个病名和勾选框，is_select 为 "1" 的项勾选。
 */
public class AdultMxbAdapter extends HolderListAdapter<MxbsInfo, AdultMxbAdapter.MxbViewHolder> {

    public AdultMxbAdapter(Context context, List<MxbsInfo> data) {
        super(context, data, R.layout.adult_mxb_list_item_layout);
    }

    @Override
    protected MxbViewHolder createHolder(View view) {
        MxbViewHolder holder = new MxbViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_mxb_name);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_mxb_select);
        return holder;
    }

    @Override
    protected void bind(MxbViewHolder holder, MxbsInfo info, int position) {
        holder.nameView.setText(info.getName());
        // Only the exact string "1" ticks the box; null, "0" or any other value leaves it clear.
        // Binding reads is_select, but nothing here writes a user's tick back to the entry.
        holder.checkBox.setChecked(TextUtils.equals("1", info.getIs_select()));
    }

    public static class MxbViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }
}
