/*
 * Recycler adapter that binds each item, cast to RxrtInfo.RxVaccineInfo, into an
 * item_rx_check_vaccine_list_layout row by setting the name, jc and status text.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.electronicjzz.model.RxrtInfo;

public class RxVaccineAdapter extends CommonRecycleViewAdapter {

    public RxVaccineAdapter(Context context) {
        super(context, R.layout.item_rx_check_vaccine_list_layout);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        // items comes from CommonRecycleViewAdapter, and an element of any other type throws
        // ClassCastException here.
        RxrtInfo.RxVaccineInfo vaccineInfo = (RxrtInfo.RxVaccineInfo) items.get(position);
        setText2(holder, R.id.tv_vaccine_name, vaccineInfo.getBactName());
        setText2(holder, R.id.tv_vaccine_jc, vaccineInfo.getJc());
        setText2(holder, R.id.tv_vaccine_status, vaccineInfo.getStatus());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder is cast to CommonViewHolder, so the base class must create holders of that
        // type.
        bindItemView((CommonViewHolder) viewHolder, position);
    }
}
