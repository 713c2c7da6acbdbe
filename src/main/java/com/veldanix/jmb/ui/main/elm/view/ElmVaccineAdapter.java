/*
 * Adapter for a grid of vaccines: it starts with no data, receives its list through
 * setVaccineList, and binds each cell with the vaccine name and the ages it applies to.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;

import java.util.List;

/**
 * 二类疫苗列表（网格）：每格显示疫苗名称及适用年龄。
 */
public class ElmVaccineAdapter extends HolderListAdapter<ElmVaccineInfo, View> {

    public ElmVaccineAdapter(Context context) {
        // The list is passed as null here and given later through setVaccineList.
        super(context, null, R.layout.elm_vaccine_grid_item);
    }

    public void setVaccineList(List<ElmVaccineInfo> vaccines) {
        setData(vaccines);
    }

    /**
     * Lets a click handler map a grid position back to its vaccine.
     */
    public ElmVaccineInfo getVaccineInfo(int position) {
        return getItem(position);
    }

    @Override
    protected void bind(View convertView, ElmVaccineInfo info, int position) {
        ((TextView) convertView.findViewById(R.id.tv_vaccine_name)).setText(info.getVaccine_name());
        ((TextView) convertView.findViewById(R.id.tv_vaccine_age)).setText(info.getShotAges());
    }
}
