package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;

import java.util.List;

/**
 * 二类疫苗列表（网格）：每格显示疫苗名称及适用年龄。
 */
public class ElmVaccineAdapter extends BaseAdapter {

    private final Context context;
    private List<ElmVaccineInfo> vaccines;

    public ElmVaccineAdapter(Context context) {
        this.context = context;
    }

    public void setVaccineList(List<ElmVaccineInfo> vaccines) {
        this.vaccines = vaccines;
        notifyDataSetChanged();
    }

    public ElmVaccineInfo getVaccineInfo(int position) {
        return vaccines.get(position);
    }

    @Override
    public int getCount() {
        return vaccines == null ? 0 : vaccines.size();
    }

    @Override
    public Object getItem(int position) {
        return vaccines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.elm_vaccine_grid_item, parent, false);
        }
        ElmVaccineInfo info = vaccines.get(position);
        ((TextView) convertView.findViewById(R.id.tv_vaccine_name)).setText(info.getVaccine_name());
        ((TextView) convertView.findViewById(R.id.tv_vaccine_age)).setText(info.getShotAges());
        return convertView;
    }
}
