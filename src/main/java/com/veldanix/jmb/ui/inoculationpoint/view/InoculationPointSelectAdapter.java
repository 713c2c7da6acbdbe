/*
 * Binds station records to rows in one of two layouts, chosen by showArrow. When it is set, an
 * icon row shows the name together with a smart or number-type icon; otherwise a plain row shows
 * only the name. Both layouts share one SelectViewHolder class kept in the view tag. getItem
 * returns the position itself, not a station record.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;

import java.util.List;

public class InoculationPointSelectAdapter extends BaseAdapter {
    private Context context;
    private List<InoculationPointInfo> stations;
    private LayoutInflater inflater;
    private boolean showArrow = false;

    public InoculationPointSelectAdapter(Context context, List<InoculationPointInfo> areas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stations = areas;
    }

    /**
     * A null list is ignored; a non-null list replaces the reference and triggers a rebind.
     */
    public void setStations(List<InoculationPointInfo> stations) {
        if (stations != null){
            this.stations = stations;
            notifyDataSetChanged();
        }
    }

    /**
     * Read on every getView call to choose the layout; setting it does not refresh the list by
     * itself.
     */
    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    @Override
    public int getCount() {
        if (null == stations) {
            return 0;
        }
        return stations.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the index boxed as an Integer, so callers get the position back rather than a
        // station.
        return index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        if (showArrow) {
            android.view.View view;
            SelectViewHolder holder;
            if (null == convertView) {
                holder = new SelectViewHolder();
                view = inflater.inflate(R.layout.select_inoculation_point_item, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_point_name);
                holder.iconView = (ImageView) view.findViewById(R.id.ic_inoculation);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SelectViewHolder) view.getTag();
            }
            // The text, color and size are set again on every bind so recycled rows look the same.
            holder.nameView.setText(stations.get(position).getStation_name());
            holder.nameView.setTextColor(Color.parseColor("#333333"));//设置显示接种点字体大小及颜色
            holder.nameView.setTextSize(14);

            // The icon is made visible first so a row recycled from a hidden state can show again.
            // A smart value of "1" is checked before the number flag, and a number flag of "0"
            // hides the icon.
            holder.iconView.setVisibility(View.VISIBLE);
            // 设置门诊类型
            if (TextUtils.equals("1", stations.get(position).getIs_smart())) {
                // Icons are set as the view's background, not its image source.
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.icon_zh));
            } else if ("1".equals(stations.get(position).getIs_number())) {
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ic_xun_zhang));
            }else if ("0".equals(stations.get(position).getIs_number())){
                holder.iconView.setVisibility(View.GONE);
            }
            return view;
        } else {
            android.view.View view;
            SelectViewHolder holder;
            if (null == convertView) {
                holder = new SelectViewHolder();
                // The plain branch uses the same row layout and name id as the area adapter.
                view = inflater.inflate(R.layout.activity_select_inoculation_point_item, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_point_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SelectViewHolder) view.getTag();
            }
            holder.nameView.setText(stations.get(position).getStation_name());

            holder.nameView.setTextColor(Color.parseColor("#333333"));//设置显示接种点字体大小及颜色
            holder.nameView.setTextSize(14);
            if (showArrow) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.list_arrow);//箭头样式
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return view;
        }
    }

    /**
     * Shared by both layouts. iconView is looked up only in the icon layout and stays null for
     * plain rows.
     */
    public final class SelectViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

}
