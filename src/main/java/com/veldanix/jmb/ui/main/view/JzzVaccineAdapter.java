/*
 * Binds ElectronicJzzVaccineInfo.JzzVaccineInfo items to rows of one fixed layout, writing each
 * getter's value into a fixed TextView through setText2.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzVaccineInfo;
import com.veldanix.jmb.utils.StringUtils;

public class JzzVaccineAdapter extends CommonRecycleViewAdapter  {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to CommonViewHolder, so this adapter's holders must be of that
        // type.
        this.bindItemView((CommonViewHolder)holder,position);
    }
    public JzzVaccineAdapter(Context context) {
        super(context, R.layout.item_rx_vaccine_list_layout);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        ElectronicJzzVaccineInfo.JzzVaccineInfo info = (ElectronicJzzVaccineInfo.JzzVaccineInfo)items.get(position);
        // When getJc is empty, tv_jz_order is not written and keeps whatever text the holder
        // already had.
        if (!TextUtils.isEmpty(info.getJc())){
            // getJc must hold a decimal integer or parseInt throws NumberFormatException; the
            // number is turned into Chinese numerals and placed in a format string.
            String in = StringUtils.toChineseNumber(Integer.parseInt(info.getJc()));
            setText2(holder, R.id.tv_jz_order, String.format(context.getString(R.string.electronic_jzz_vaccine_jc_info), in));
        }
        setText2(holder,R.id.tv_vaccine_jz_date, info.getJzDate());
        setText2(holder,R.id.tv_vaccine_factory, info.getCompany());
        setText2(holder,R.id.tv_vaccine_batch_no,info.getPh());
        setText2(holder,R.id.tv_vaccination_site, info.getPart());
        setText2(holder,R.id.tv_current_bacteria_location, info.getStationName());
    }

}
