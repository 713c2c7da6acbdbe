/*
 * Renders AdultMoreInfoBean items with a checkbox label chosen by the item's type and keeps single
 * selection through the isSelected field: selectItem sets it only at the given position and
 * redraws, and getSelectedItem returns the first selected item or null.
 */
package com.veldanix.jmb.ui.bind.view;

import android.text.TextUtils;

import android.widget.CheckBox;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultMoreInfoBean;
import com.veldanix.jmdoctor.ui.zhbg.adapter.MyBaseQuickAdapter;

import java.util.ArrayList;

public class BindConfirmAdatper extends MyBaseQuickAdapter<AdultMoreInfoBean.ItemBean> {

    public BindConfirmAdatper() {
        super(R.layout.item_rv_bind_confirm,new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, AdultMoreInfoBean.ItemBean item) {
        String s = "";
        ((CheckBox) helper.getView(R.id.cb_order_type_name)).setChecked(item.isSelected);
        // Types "1", "2" and "3" each get a fixed label; any other type leaves the label empty.
        switch (item.getType()) {
            case "1":
                s = "预约单";
                break;
            case "2":
                s = "缺苗登记单";
                break;
            case "3":
                s = "重新预约单";
                break;
        }
        helper.setText(R.id.cb_order_type_name, s).setText(R.id.tv_vaccine_name, item.getVaccineName())//疫苗名称
                .setText(R.id.tv_station_name, item.getStationName());
        // Type "2" shows its rank. The rank block is visible only when lackFlag is "0" and sortNum
        // is non-empty, and the re-order hint only when lackFlag is "1". For example, lackFlag "1"
        // with sortNum "5" hides the rank and shows the hint.
        if ("2".equals(item.getType())) {
            helper.setText(R.id.tv_left_name, "排名")//排名
                    .setText(R.id.tv_rank_or_date, item.getSortNum());//排名
            helper.setGone(R.id.lly_rank, !("0".equals(item.getLackFlag()) && !TextUtils.isEmpty(item.getSortNum())));//排名
            helper.setGone(R.id.tv_can_order, !"1".equals(item.getLackFlag()));//可以重新预约

        } else {
            // Other types show the appointment time in the same slot, with the rank block shown
            // and the hint hidden.
            helper.setText(R.id.tv_left_name, "预约时间")//预约时间
                    .setText(R.id.tv_rank_or_date, item.getYyTime());
            helper.setGone(R.id.lly_rank, false);
            helper.setGone(R.id.tv_can_order, true);//可以重新预约
        }

    }


    public void selectItem(int position) {
        for (int i = 0; i <getData().size() ; i++) {
        getData().get(i).isSelected = position == i;
        }

        notifyDataSetChanged();
    }

    public AdultMoreInfoBean.ItemBean getSelectedItem() {
        for (int i = 0; i < getData().size(); i++) {
            AdultMoreInfoBean.ItemBean itemBean = getData().get(i);
            if (itemBean.isSelected) {
                return itemBean;
            }
        }
        return null;
    }
}
