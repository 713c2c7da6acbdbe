/*
 * Single-choice list of cancellation reasons, kept on each bean's own selected flag: select
 * rewrites the flags and redraws, and getSelectedReason reads them back.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消预约原因列表：单选，选中项打勾。
 */
public class SelectCancelReasonAdapter extends BaseQuickAdapter<BaseDataTypeBean, BaseViewHolder> {

    public SelectCancelReasonAdapter() {
        // Starts empty; items arrive through the base adapter's data methods.
        super(R.layout.item_select_cancel_reason, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseDataTypeBean item) {
        holder.setText(R.id.tv_reason_name, item.getName());
        // The checked drawable marks the selected reason and the pressed drawable marks the rest.
        holder.setImageResource(R.id.iv_reason_check, item.isSelected() ? R.drawable.checked : R.drawable.pressed);
    }

    /**
     * 选中 position 项，其余项取消选中。
     */
    public void select(int position) {
        List<BaseDataTypeBean> items = getData();
        for (int i = 0; i < items.size(); i++) {
            // Every item is written, so a position outside the list, such as -1, clears every
            // selection.
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * 当前选中的原因，未选时为 null。
     */
    public BaseDataTypeBean getSelectedReason() {
        // Returns the first flagged item, so if the data arrives with several items flagged, the
        // earliest one wins.
        for (BaseDataTypeBean item : getData()) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }
}
