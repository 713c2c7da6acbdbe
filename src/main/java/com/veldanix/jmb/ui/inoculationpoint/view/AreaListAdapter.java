package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;

import java.util.List;

/**
 * 按区域查找门诊时的区域列表；区域模式下每行末尾显示箭头。
 */
public class AreaListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<InoculationPointAreaInfo> areas;
    private boolean areaMode = false;

    public AreaListAdapter(Context context, List<InoculationPointAreaInfo> areas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.areas = areas;
    }

    public void setData(List<InoculationPointAreaInfo> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    public void setAreaMode(boolean areaMode) {
        this.areaMode = areaMode;
        notifyDataSetChanged();
    }

    public InoculationPointAreaInfo getItemInfo(int position) {
        return areas.get(position);
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_select_inoculation_point_item, parent, false);
            nameView = convertView.findViewById(R.id.tv_point_name);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setText(areas.get(position).getStation_area_name());
        if (areaMode) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.list_arrow);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return convertView;
    }
}
