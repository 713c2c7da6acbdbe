/*
 * Binds a list of area records to list rows. Each row shows one area's station_area_name in a
 * single TextView set to dark grey at size 14, with an optional arrow drawable on its right. Rows
 * are recycled through a view holder kept in the view's tag. setShowArrow does not notify the
 * list, so the new value applies only to rows bound after it is called.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;

import java.util.List;

public class InoculationPointAreaAdapter extends BaseAdapter {
    private Context context;
    private List<InoculationPointAreaInfo> areas;
    private LayoutInflater inflater;
    private boolean showArrow = false;

    public InoculationPointAreaAdapter(Context context, List<InoculationPointAreaInfo> areas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.areas = areas;
    }

    /**
     * A null list is ignored and the previous data stays; a non-null list replaces the reference
     * and asks the list to rebind.
     */
    public void setAreas(List<InoculationPointAreaInfo> areas) {
        if (areas != null){
            this.areas = areas;
            notifyDataSetChanged();
        }
    }

    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    @Override
    public int getCount() {
        // The constructor may be given null, in which case the list shows no rows until setAreas
        // supplies data.
        if (null == areas) {
            return 0;
        }
        return areas.size();
    }

    public InoculationPointAreaInfo getArea(int index) {
        return areas.get(index);
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        android.view.View view;
        AreaViewHolder holder;
        if (null == convertView) {
            holder = new AreaViewHolder();
            view = inflater.inflate(R.layout.activity_select_inoculation_point_item, parent, false);
            holder.nameView = (TextView) view.findViewById(R.id.tv_point_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AreaViewHolder) view.getTag();
        }
        // Color, size and drawables are set again on every bind because a recycled row may still
        // carry the settings of another position.
        holder.nameView.setTextColor(Color.parseColor("#333333"));//设置显示接种点字体大小及颜色
        holder.nameView.setTextSize(14);
        holder.nameView.setText(areas.get(position).getStation_area_name());
        if (showArrow){
            Drawable drawable = context.getResources().getDrawable(R.drawable.list_arrow);//箭头样式
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable,null);
        }else{
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,null, null,null);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's name view so a recycled row skips findViewById.
     */
    public final class AreaViewHolder {
        public TextView nameView;
    }
}
