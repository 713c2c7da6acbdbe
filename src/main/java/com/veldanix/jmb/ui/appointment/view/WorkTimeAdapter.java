/*
 * Fills a list with bookable work-time slots, where each row shows the time range, the remaining
 * count and an appoint button. getView reuses rows through a ViewHolder kept in the row tag. It
 * then rebinds every field from the slot at that position, so recycled rows carry no stale text,
 * colours or button state. The button's tag holds the slot, and its click handler passes that slot
 * to the OnWorkTimeClickListener if one is set. setWorkTimes swaps in a new list and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.appointment.model.AppointmentDateInfo;

import java.util.List;

public class WorkTimeAdapter extends BaseAdapter {

    private final Context context;

    private List<AppointmentDateInfo.WorkTimeInfo> workTimes;

    private OnWorkTimeClickListener listener;

    public WorkTimeAdapter(Context context, List<AppointmentDateInfo.WorkTimeInfo> workTimes) {
        this.context = context;
        this.workTimes = workTimes;
    }

    public void setWorkTimes(List<AppointmentDateInfo.WorkTimeInfo> workTimes) {
        this.workTimes = workTimes;
        notifyDataSetChanged();
    }

    public void setOnWorkTimeClickListener(OnWorkTimeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list produces no rows instead of failing.
        if (workTimes == null) return 0;
        return workTimes.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a brand-new row is inflated and has its holder built; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appointment_time_item, null);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.surplusView = (TextView) convertView.findViewById(R.id.tv_surplus);
            holder.appointButton = (Button) convertView.findViewById(R.id.btn_appoint_ment);
            holder.dividerView = convertView.findViewById(R.id.view_land);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider colour is set on every bind, for both new and recycled rows.
        holder.dividerView.setBackgroundColor(Color.parseColor("#D5E1E5"));

        // The slot's begin and end times fill the appointment_time_slot_s format string.
        holder.timeView.setText(String.format(context.getString(R.string.appointment_time_slot_s),
                workTimes.get(i).getWorkBeginTime(),
                workTimes.get(i).getWorkEndTime()));
        holder.surplusView.setText(String.format(context.getString(R.string.appointment_time_slot_remain),
                workTimes.get(i).getReservationLastCount()));
        // The remaining count is compared as a string, so only exactly "0" turns it grey; any
        // other value, including null, uses the dark colour.
        if ("0".equals(workTimes.get(i).getReservationLastCount())) {
            holder.surplusView.setTextColor(context.getResources().getColor(R.color.gray2));
        } else {
            holder.surplusView.setTextColor(Color.parseColor("#3e3e3e"));
        }


        //预约按钮
        holder.appointButton.setEnabled(!"0".equals(workTimes.get(i).getIsAllowReservation()));
        // Keeping the slot in the tag lets the click handler read the slot of the row that was
        // actually tapped, even after the row is recycled. The button was just enabled for every
        // isAllowReservation value except exactly "0".
        holder.appointButton.setTag(workTimes.get(i));
        holder.appointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped until a listener is set through setOnWorkTimeClickListener.
                if (listener != null) {
                    listener.onTimeSelected((AppointmentDateInfo.WorkTimeInfo) view.getTag());
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without repeating the findViewById
     * lookups.
     */
    static class ViewHolder {
        private TextView timeView;
        private TextView surplusView;
        private Button appointButton;
        private View dividerView;
    }
}
