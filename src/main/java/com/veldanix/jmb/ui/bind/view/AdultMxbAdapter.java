/*
 * Displays BaseDataTypeBean items as named rows with checkboxes and keeps at most one selected:
 * selectItem rewrites every item's flag and redraws, and getSelectedItem returns the first
 * selected item or null.
 */
package com.veldanix.jmb.ui.bind.view;

import android.widget.CheckBox;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmdoctor.ui.zhbg.adapter.MyBaseQuickAdapter;

import java.util.ArrayList;

public class AdultMxbAdapter extends MyBaseQuickAdapter<BaseDataTypeBean>{

    public AdultMxbAdapter() {
        super(R.layout.mxb_list_item_layout,new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseDataTypeBean item) {
        helper.setText(R.id.mxb_adult_name,item.getName());
        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(item.isSelected());
    }


    /**
     * A position outside the list, such as -1, clears every selection.
     */
    public void selectItem(int position) {
        for (int i = 0; i <getData().size() ; i++) {
        getData().get(i).setSelected(position == i );
        }

        notifyDataSetChanged();
    }

    public BaseDataTypeBean getSelectedItem() {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).isSelected()) {
                return getItem(i);
            }
        }
        return null;
    }
}
