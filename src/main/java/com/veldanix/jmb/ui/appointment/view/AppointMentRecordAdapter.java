/*
 * Binds appointment records into a holder of five TextViews: recipient name, vaccine name,
 * station, time, and status description.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;

import java.util.List;

/**
 * 预约记录列表：每条显示受种者、疫苗、接种点、预约时间及预约状态。
 */
public class AppointMentRecordAdapter extends HolderListAdapter<AppointMentInfo, TextView[]> {

    private int page;
    private boolean paid;

    public AppointMentRecordAdapter(Context context, List<AppointMentInfo> records) {
        super(context, records, R.layout.appointment_record_list_item);
    }

    /**
     * Whether the child's appointments are paid ones (the child record's is_pay is "1").
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
        notifyDataSetChanged();
    }

    /**
     * The page the list was last loaded up to.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected TextView[] createHolder(View view) {
        return new TextView[]{view.findViewById(R.id.tv_child_name), view.findViewById(R.id.tv_vaccine_name),
                view.findViewById(R.id.tv_station_name), view.findViewById(R.id.tv_appointment_time),
                view.findViewById(R.id.tv_status)};
    }

    @Override
    protected void bind(TextView[] views, AppointMentInfo info, int position) {
        views[0].setText(info.getChild_name());
        // new_vaccine_name is preferred; when it is empty, vaccine_name is shown instead.
        views[1].setText(TextUtils.isEmpty(info.getNew_vaccine_name()) ? info.getVaccine_name() : info.getNew_vaccine_name());
        views[2].setText(info.getStation_name());
        String time = info.getReservation_date();
        // A begin time adds a range after the date, so date D with times 08:00 and 09:00 reads D
        // 08:00-09:00. Without a begin time, only the date is shown.
        if (!TextUtils.isEmpty(info.getReservation_begin_time())) {
            time = time + " " + info.getReservation_begin_time() + "-" + info.getReservation_end_time();
        }
        views[3].setText(time);
        views[4].setText(info.getReservation_status_desc());
    }
}
