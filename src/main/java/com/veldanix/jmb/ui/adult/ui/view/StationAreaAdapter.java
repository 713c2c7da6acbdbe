package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;

import java.util.List;

/**
 * 接种门诊列表：门诊名称、地址、距离和库存；点击“选择”把门诊连同行号和列号（所在分类）交给监听者。
 */
public class StationAreaAdapter extends BaseAdapter {

    /**
     * 选择门诊的回调
     */
    public interface OnStationSelectListener {
        /**
         * @param row    门诊在列表中的位置
         * @param column 列表所属的分类（疫苗类型）
         */
        void onStationSelected(StationAreaInfo info, int row, int column);
    }

    private Context context;
    /** 新冠接种类型，非空时为新冠疫苗门诊 */
    private String xgType;
    private List<StationAreaInfo> data;
    private int column;
    private OnStationSelectListener listener;

    public StationAreaAdapter(Context context, String xgType) {
        this.context = context;
        this.xgType = xgType;
    }

    public void setOnStationSelectListener(OnStationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * @param column 列表所属的分类，选择时原样交回
     */
    public void setData(List<StationAreaInfo> data, int column) {
        this.data = data;
        this.column = column;
        notifyDataSetChanged();
    }

    public StationAreaInfo getStationArea(int position) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_station_area_item_layout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_station_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_station_address);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_station_distance);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_station_desc);
            holder.selectView = (TextView) convertView.findViewById(R.id.tv_select_station);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StationAreaInfo info = data.get(position);
        holder.nameView.setText(info.getStation_name());
        holder.addressView.setText(info.getStation_address());
        holder.distanceView.setText(TextUtils.isEmpty(info.getDistance()) ? "" : info.getDistance());
        if (!TextUtils.isEmpty(info.getShowMsg())) {
            holder.descView.setText(info.getShowMsg());
        } else if (!TextUtils.isEmpty(info.getStock_num())) {
            holder.descView.setText("库存数：" + info.getStock_num());
        } else {
            holder.descView.setText("");
        }
        holder.selectView.setText(TextUtils.isEmpty(xgType) ? "选择" : "预约");
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStationSelected(info, position, column);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;
        TextView descView;
        TextView selectView;
    }
}
