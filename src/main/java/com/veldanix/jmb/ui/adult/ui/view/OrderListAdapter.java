/*
 * Fills each order row from AdultOrderInfo and gives bindActions a cancel action and an open
 * action, both built from the reservation code.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity;

/**
 * 预订订单列表（分页）：每行一张预订单，点击查看详情；可取消的订单显示“取消预订”，
 * 确认后通过 AdultLogic 取消（结果 2244/2245）。
 */
public class OrderListAdapter extends OrderAdapter<AdultOrderInfo> {

    private AdultLogic logic;

    public OrderListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setLogic(AdultLogic logic) {
        this.logic = logic;
    }

    @Override
    protected void convert(CommonViewHolder holder, int position) {
        final AdultOrderInfo info = getItem(position);
        // A null item binds nothing.
        if (info == null) {
            return;
        }
        setText(holder, R.id.tv_order_code, info.getReservation_display_code());
        setText(holder, R.id.tv_order_status, info.getReservation_status_desc());
        setText(holder, R.id.tv_vaccine_name, info.getVaccine_name());
        setText(holder, R.id.tv_adult_name, info.getChild_name());
        setText(holder, R.id.tv_station_name, info.getStation_name());
        setText(holder, R.id.tv_order_date, info.getReservation_date());
        // A non-empty total gets a ¥ prefix, so "256" shows "¥256"; null or empty shows blank.
        setText(holder, R.id.tv_all_price, TextUtils.isEmpty(info.getVaccine_all_price()) ? "" : "¥" + info.getVaccine_all_price());

        // The server's cancelShowMsg is used when it is non-empty; otherwise the default prompt is
        // used.
        String cancelMessage = TextUtils.isEmpty(info.getCancelShowMsg()) ? "确定取消该预订单吗？" : info.getCancelShowMsg();
        // Cancel is offered only when is_can_cancel is "1"; otherwise the null message hides the
        // button. The confirmed action passes the reservation code to
        // logic.queryReservationDetail, and does nothing if setLogic was never called.
        bindActions(holder, "1".equals(info.getIs_can_cancel()) ? cancelMessage : null, () -> {
            if (logic != null) {
                logic.queryReservationDetail(info.getReservation_code());
            }
        }, () -> {
            // Opening works even without a logic and hands the code over under the extra key
            // "reservation_code".
            Intent intent = new Intent(context, AdultYdDetailActivity.class);
            intent.putExtra("reservation_code", info.getReservation_code());
            context.startActivity(intent);
        });
    }
}
