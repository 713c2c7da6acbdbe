/*
 * Binds a list of strings to item_rv_text_tip rows, one string per row, starting from an empty
 * list.
 */
package com.veldanix.jmb.ui.main.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;
import com.veldanix.jmdoctor.ui.zhbg.adapter.MyBaseQuickAdapter;

import java.util.ArrayList;

public class TextListAdapter extends MyBaseQuickAdapter<String> {

    public TextListAdapter() {
        super(R.layout.item_rv_text_tip, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String item) {
        // Each item string goes straight into the row's tv_content view.
        baseViewHolder.setText(R.id.tv_content, item);
    }
}
