/*
 * Shows each tip string as a row, prefixed with its one-based position unless setShowIndex(false)
 * is called.
 */
package com.veldanix.jmb.ui.appointment.view;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;

import java.util.ArrayList;
import java.util.List;

public class TipsDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean showIndex = true;

    public TipsDetailAdapter(List<? extends String> list) {
        // The adapter works on its own ArrayList copy of the given list.
        super(R.layout.item_rv_tips_detail, new ArrayList<String>(list));
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        // For example, position 0 with "x" shows "1：x", while with the index turned off it shows
        // just "x".
        baseViewHolder.setText(R.id.tv_content,
                showIndex ? baseViewHolder.getAdapterPosition() + 1 + "：" + s : s);
    }
}
