/*
 * Lists time slots from either AppointMentDateInfo entries (setData) or a station's work times
 * (setWorkTimes); work times are turned into slots of the same type. workTimes stays parallel to
 * data by index, and bind reads the remaining count and the allow flag from it by position.
 * setData clears workTimes, so plain slots show no count. A row is clickable only when
 * itemClickable is true and, if work times are present, booking is allowed and the count is
 * neither empty nor "0".
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.StationDayInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时段列表：每行一个时段（开始-结束时间），有排班数据时另显示剩余名额。
 * 可点选的时段（允许预约且有名额）点击后回调 AppointDateListener。
 */
public class AppointTimeAdapter extends HolderListAdapter<AppointMentDateInfo.DateInfo, View> {

    /**
     * "1" words the remaining count as appointments, anything else as reservations.
     */
    private String appointType;
    /**
     * Same order and size as data when set through setWorkTimes; null after setData.
     */
    private List<StationDayInfo.WorkData.WorkTime> workTimes;
    /**
     * Global switch. When false, every row is disabled whatever the work time data says.
     */
    private boolean itemClickable = true;
    private AppointDateListener listener;

    public AppointTimeAdapter(Context context, String appointType) {
        super(context, null, R.layout.appoint_time_list_item);
        this.appointType = appointType;
    }

    public AppointTimeAdapter(Context context, List<AppointMentDateInfo.DateInfo> dateInfos) {
        super(context, dateInfos, R.layout.appoint_time_list_item);
    }

    @Override
    public void setData(List<AppointMentDateInfo.DateInfo> dateInfos) {
        // Clearing workTimes first keeps bind from pairing the new slots with counts from an older
        // work time list.
        this.workTimes = null;
        this.data = dateInfos;
        notifyDataSetChanged();
    }

    /**
     * Shows a station's work times; each becomes a slot with its begin and end time.
     */
    public void setWorkTimes(List<StationDayInfo.WorkData.WorkTime> workTimes) {
        this.workTimes = workTimes;
        List<AppointMentDateInfo.DateInfo> list = new ArrayList<>();
        if (workTimes != null) {
            // DateInfo is an inner class, so one AppointMentDateInfo serves as the outer instance
            // for every slot built here.
            AppointMentDateInfo day = new AppointMentDateInfo();
            for (StationDayInfo.WorkData.WorkTime workTime : workTimes) {
                AppointMentDateInfo.DateInfo info = day.new DateInfo();
                info.setBeginTime(workTime.getWork_begin_time());
                info.setEndTime(workTime.getWork_end_time());
                list.add(info);
            }
        }
        // A null work time list gives an empty slot list, and workTimes stays null.
        this.data = list;
        notifyDataSetChanged();
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setOnDateSelectListener(AppointDateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View convertView, final AppointMentDateInfo.DateInfo info, int position) {
        TextView timeView = convertView.findViewById(R.id.tv_time);
        TextView countView = convertView.findViewById(R.id.tv_count);
        timeView.setText(info.getBeginTime() + "-" + info.getEndTime());
        boolean selectable = itemClickable;
        // The size check covers positions beyond the work time list; those rows show no count.
        if (workTimes != null && position < workTimes.size()) {
            StationDayInfo.WorkData.WorkTime workTime = workTimes.get(position);
            String count = workTime.getReservation_last_count();
            // The label depends only on appointType. A missing count is shown as 0.
            String label = "1".equals(appointType) ? "剩余可预约名额：" : "剩余可预订名额：";
            countView.setVisibility(View.VISIBLE);
            countView.setText(label + (TextUtils.isEmpty(count) ? "0" : count));
            // A count of "3" with allow flag "1" is selectable. A count of "0", an empty count, or
            // any flag other than "1" disables the row.
            selectable = selectable && "1".equals(workTime.getIs_allow_reservation())
                    && !TextUtils.isEmpty(count) && !"0".equals(count);
        } else {
            countView.setVisibility(View.GONE);
        }
        // setEnabled gives the disabled look, and the captured flag also guards the click handler
        // itself.
        convertView.setEnabled(selectable);
        final boolean clickable = selectable;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info is the slot bound at this position, so the listener receives the DateInfo
                // the row shows.
                if (clickable && listener != null) {
                    listener.onDateSelected(info);
                }
            }
        });
    }
}
