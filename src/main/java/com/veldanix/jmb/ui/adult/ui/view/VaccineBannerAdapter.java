/*
 * Holds the tip list that VerticalBannerView pages through and builds one new view per tip on
 * request. The banner view registers itself as the data-changed listener, so any later setData
 * sends it back to the first tip.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultVaccineTipInfo;

import java.util.List;

/**
 * 成人接种提醒的滚动条目：每条显示一句提醒，交给 VerticalBannerView 轮流显示。
 */
public class VaccineBannerAdapter {

    /** 数据变化时通知 VerticalBannerView 重新显示 */
    interface OnDataChangedListener {
        void onDataChanged();
    }

    private Context context;
    private List<AdultVaccineTipInfo> data;
    private OnDataChangedListener dataChangedListener;

    public VaccineBannerAdapter(Context context, List<AdultVaccineTipInfo> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replacing the list notifies the listener, which redraws from position 0. If no view has
     * registered yet, nothing is redrawn.
     */
    public void setData(List<AdultVaccineTipInfo> data) {
        this.data = data;
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as empty, so the banner shows nothing and does not scroll.
        return data == null ? 0 : data.size();
    }

    public AdultVaccineTipInfo getItem(int position) {
        return data.get(position);
    }

    /**
     * Inflates a new row on every call and reuses no view. The caller removes the previous row
     * before adding this one.
     */
    public View getView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.adult_vaccine_banner_item_layout, parent, false);
        TextView tipView = (TextView) view.findViewById(R.id.tv_tip);
        tipView.setText(getItem(position).getMessage());
        return view;
    }
}
