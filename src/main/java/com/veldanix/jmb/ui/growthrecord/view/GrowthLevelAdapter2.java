/*
 * List adapter that shows each HWInfo.Level as a name and value pair, relying on CommonAdapter for
 * item storage and view holder reuse.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;

import java.util.List;

/**
 * 成长指标列表适配器（指标名称与评价）
 */
public class GrowthLevelAdapter2 extends CommonAdapter<HWInfo.Level> {

    public GrowthLevelAdapter2(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setData(List<HWInfo.Level> levels) {
        // Replaces the list through CommonAdapter's setItems.
        setItems(levels);
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, int position) {
        // Both text views are set on every bind, so a reused row never keeps the previous item's
        // text.
        HWInfo.Level level = getItem(position);
        TextView nameView = viewHolder.findView(R.id.tv_growth_name);
        TextView valueView = viewHolder.findView(R.id.tv_growth_value);
        nameView.setText(level.getGrowth_name());
        valueView.setText(level.getGrowth_value());
    }
}
