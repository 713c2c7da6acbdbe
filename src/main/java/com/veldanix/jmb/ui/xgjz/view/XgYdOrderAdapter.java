package com.veldanix.jmb.ui.xgjz.view;

import android.content.Context;
import android.content.Intent;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.ui.adult.ui.view.OrderAdapter;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;

/**
 * 新冠预约单列表：每行一张预约单，点击查看二维码及预约信息；可取消的预约单确认后通过 AdultLogic
 * 取消（结果 2536/2537）。
 */
public class XgYdOrderAdapter extends OrderAdapter<CheckUserHasXGInfo> {

    private AdultLogic adultLogic;

    public XgYdOrderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setAdultLogic(AdultLogic adultLogic) {
        this.adultLogic = adultLogic;
    }

    @Override
    protected void convert(CommonViewHolder holder, int position) {
        final CheckUserHasXGInfo info = getItem(position);
        if (info == null) {
            return;
        }
        setText(holder, R.id.tv_order_adult_name, info.getName());
        setText(holder, R.id.tv_vaccine_name, info.getVaccineName());
        setText(holder, R.id.tv_station_name, info.getStationName());
        setText(holder, R.id.tv_order_date, info.getYydate() != null ? info.getYydate() : info.getYyTime());
        setText(holder, R.id.tv_order_status, info.getStatus());

        bindActions(holder, "1".equals(info.getCanCancel()) ? "确定取消该新冠预约单吗？" : null, () -> {
            if (adultLogic != null) {
                adultLogic.queryChildReservation(info.getChildCode(), info.getReservationCode());
            }
        }, () -> {
            Intent intent = new Intent(context, AdultXgjzQrCodeAndOrderInfoActivity.class);
            intent.putExtra("pageFrom", 1);
            intent.putExtra("child_code", info.getChildCode());
            intent.putExtra("reservationCode", info.getReservationCode());
            context.startActivity(intent);
        });
    }
}
