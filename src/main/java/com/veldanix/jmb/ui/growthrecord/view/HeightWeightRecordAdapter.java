/*
 * Binds height and weight records to rows showing the record time, child age, height in cm, weight
 * in kg and a remark. A delete button passes the item and its position to the hosting
 * HeightWeightRecordActivity.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.ui.growthrecord.HeightWeightRecordActivity;

/**
 * 身高体重记录列表适配器，删除由 HeightWeightRecordActivity 执行
 */
public class HeightWeightRecordAdapter extends CommonRecycleViewAdapter<HWInfo> {

    public HeightWeightRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Height and weight are placed inside fixed labels and units; for example, a height of "98.5"
     * shows as 身高：98.5cm.
     */
    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        final HWInfo item = getItem(position);
        ((TextView) holder.findView(R.id.tv_record_time)).setText(item.getRecord_time());
        ((TextView) holder.findView(R.id.tv_child_age)).setText(item.getChild_age());
        ((TextView) holder.findView(R.id.tv_child_height)).setText("身高：" + item.getChild_height() + "cm");
        ((TextView) holder.findView(R.id.tv_child_weight)).setText("体重：" + item.getChild_weight() + "kg");
        ((TextView) holder.findView(R.id.tv_remark)).setText(item.getRemark());
        holder.findView(R.id.tv_record_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does nothing unless the context is that activity, and the position is the
                // one captured at bind time.
                if (context instanceof HeightWeightRecordActivity) {
                    ((HeightWeightRecordActivity) context).deleteRecord(item, position);
                }
            }
        });
    }
}
