package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;

import java.util.List;

/**
 * 预约记录列表：每条显示受种者、疫苗、接种点、预约时间及预约状态。
 */
public class AppointMentRecordAdapter extends BaseAdapter {

    private final Context context;
    private List<AppointMentInfo> records;
    private int page;
    private boolean paid;

    public AppointMentRecordAdapter(Context context, List<AppointMentInfo> records) {
        this.context = context;
        this.records = records;
    }

    public void setData(List<AppointMentInfo> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Whether the child's appointments are paid ones (the child record's is_pay is "1").
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
        notifyDataSetChanged();
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * The page the list was last loaded up to.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appointment_record_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_child_name);
            holder.vaccineView = convertView.findViewById(R.id.tv_vaccine_name);
            holder.stationView = convertView.findViewById(R.id.tv_station_name);
            holder.timeView = convertView.findViewById(R.id.tv_appointment_time);
            holder.statusView = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppointMentInfo info = records.get(position);
        holder.nameView.setText(info.getChild_name());
        holder.vaccineView.setText(TextUtils.isEmpty(info.getNew_vaccine_name()) ? info.getVaccine_name() : info.getNew_vaccine_name());
        holder.stationView.setText(info.getStation_name());
        String time = info.getReservation_date();
        if (!TextUtils.isEmpty(info.getReservation_begin_time())) {
            time = time + " " + info.getReservation_begin_time() + "-" + info.getReservation_end_time();
        }
        holder.timeView.setText(time);
        holder.statusView.setText(info.getReservation_status_desc());
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView vaccineView;
        TextView stationView;
        TextView timeView;
        TextView statusView;
    }
}
