package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;

import java.util.List;

/**
 * 受种者（绑定人）列表，选中的一行高亮并显示勾选图标。
 */
public class AdultBinderListAdapter extends BaseAdapter {

    private Context context;
    private List<BinderDBInfo> data;
    private int selectedPosition = 0;

    public AdultBinderListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BinderDBInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** 只记录选中行，调用者需自己刷新列表 */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_binder_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_child_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.ic_chosen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(data.get(position).getName());
        if (selectedPosition == position) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.adult_binder_selected_bg));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.adult_binder_selected_text));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.adult_binder_bg));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.adult_binder_text));
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        ImageView checkIcon;
    }
}
