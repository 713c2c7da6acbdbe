/*
 * Plain adult list that shows a name and id number in each row, with a getter for the AdultInfo
 * behind a position.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultInfo;

/**
 * 成人列表：每行显示成人姓名和证件号。
 */
public class AdultListAdapter2 extends HolderListAdapter<AdultInfo, TextView[]> {

    public AdultListAdapter2(Context context) {
        super(context, null, R.layout.adult_list_item_layout);
    }

    public AdultInfo getAdultInfo(int position) {
        return getItem(position);
    }

    @Override
    protected TextView[] createHolder(View view) {
        // Index 0 is the name view and index 1 the id-number view; bind relies on this order.
        return new TextView[]{view.findViewById(R.id.tv_adult_name), view.findViewById(R.id.tv_adult_cid)};
    }

    @Override
    protected void bind(TextView[] views, AdultInfo info, int position) {
        views[0].setText(info.getChild_name());
        views[1].setText(info.getCid());
    }
}
