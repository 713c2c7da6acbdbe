package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;

import java.util.List;

/**
 * 成人疫苗宫格：每格一个疫苗（图标和名称），有库存时显示“可预订”。
 */
public class VaccineGridAdapter extends BaseAdapter {

    private Context context;
    private List<AdultVaccineInfo> data;

    public VaccineGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AdultVaccineInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public AdultVaccineInfo getVaccineInfo(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_vaccine_grid_item_layout, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_vaccine_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.stockView = (TextView) convertView.findViewById(R.id.tv_vaccine_stock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdultVaccineInfo info = data.get(position);
        holder.nameView.setText(info.getBact_name());
        holder.stockView.setVisibility("1".equals(info.getHas_stock()) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            new GlideImageService().loadUrl(context, holder.iconView, info.getImgUrl());
        } else {
            holder.iconView.setImageResource(R.drawable.adult_vaccine_default_icon);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView stockView;
    }
}
