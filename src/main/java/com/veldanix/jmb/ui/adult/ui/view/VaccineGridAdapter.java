/*
 * Binds one grid cell per AdultVaccineInfo: the vaccine name, an icon loaded from its URL or a
 * bundled default, and a stock label.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;

/**
 * 成人疫苗宫格：每格一个疫苗（图标和名称），有库存时显示“可预订”。
 */
public class VaccineGridAdapter extends HolderListAdapter<AdultVaccineInfo, View> {

    public VaccineGridAdapter(Context context) {
        super(context, null, R.layout.adult_vaccine_grid_item_layout);
    }

    public AdultVaccineInfo getVaccineInfo(int position) {
        return getItem(position);
    }

    @Override
    protected void bind(View row, AdultVaccineInfo info, int position) {
        ImageView iconView = (ImageView) row.findViewById(R.id.img_vaccine_icon);
        ((TextView) row.findViewById(R.id.tv_vaccine_name)).setText(info.getBact_name());
        // Only the exact string "1" counts as in stock. null, "0" or any other value hides the
        // label.
        row.findViewById(R.id.tv_vaccine_stock).setVisibility("1".equals(info.getHas_stock()) ? View.VISIBLE : View.GONE);
        // Both branches set an image, so a cell never keeps an icon from an earlier bind.
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            new GlideImageService().loadUrl(context, iconView, info.getImgUrl());
        } else {
            iconView.setImageResource(R.drawable.adult_vaccine_default_icon);
        }
    }
}
