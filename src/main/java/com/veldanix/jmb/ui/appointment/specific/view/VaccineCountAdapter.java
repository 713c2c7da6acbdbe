/*
 * Renders each vaccine count entry as one line of text and forwards row taps to the item click
 * listener. The format used depends on the showStock flag and on whether the stock value parses to
 * zero.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.appointment.model.VaccineCountInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

public class VaccineCountAdapter extends CommonRecycleViewAdapter {
    private final boolean showStock;

    public VaccineCountAdapter(Context context, List<VaccineCountInfo> items, boolean showStock) {
        super(context, items, R.layout.item_single_text);
        this.showStock = showStock;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        VaccineCountInfo vaccineInfo = (VaccineCountInfo) getItem(position);
        // With showStock and zero stock, the row uses HTML-formatted text. With zero stock and no
        // showStock, it shows the count only. Any non-zero stock shows count and stock even when
        // showStock is false. For example, showStock false with stock "5" falls through to the
        // last branch.
        if (showStock && StringUtils.parseInt(vaccineInfo.getStockNum()) == 0) {
            setHtmlText(holder, R.id.tv_content, String.format(context.getString(R.string.vaccine_count_and_stock_zero), vaccineInfo.getVaccineCount(), vaccineInfo.getStockNum()));
        } else if (!showStock && StringUtils.parseInt(vaccineInfo.getStockNum()) == 0) {
            setText2(holder, R.id.tv_content, String.format(context.getString(R.string.vaccine_count), vaccineInfo.getVaccineCount()));
        } else {
            setText2(holder, R.id.tv_content, String.format(context.getString(R.string.vaccine_count_and_stock), vaccineInfo.getVaccineCount(), vaccineInfo.getStockNum()));
        }

        // The tap is routed through notifyItemClicked together with the position bound here.
        setTagAndClickListener(holder, position, view -> notifyItemClicked(position, view));
    }

    /**
     * Does nothing when no item click listener has been set.
     */
    private void notifyItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }
}
