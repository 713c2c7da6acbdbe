/*
 * Shows up to two pre-appointment vaccines from a NextJzInfo.PreInfo. Each row shows the vaccine
 * name and a formatted dose count, with the time area hidden. setPreInfo replaces the list and
 * refreshes the whole adapter.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;

import java.util.List;

public class HomeChildAppointmentVaccineAdapter extends CommonRecycleViewAdapter {

    private NextJzInfo.PreInfo preInfo;

    private List<NextJzInfo.PreInfo.PreVaccineInfo> vaccines;



    public HomeChildAppointmentVaccineAdapter(Context context, int itemLayoutResId) {
        super(context, itemLayoutResId);
    }

    /**
     * A null preInfo clears the vaccine list, so no rows stay on screen after the
     * refresh.
     */
    public void setPreInfo(NextJzInfo.PreInfo preInfo) {
        this.preInfo = preInfo;
        if(preInfo != null)
            this.vaccines = preInfo.getVaccineList();
        else
            this.vaccines = null;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(vaccines == null) return 0;

        // Rows are capped at two, so a list of five vaccines binds only indices 0 and 1.
        if(vaccines.size() > 2) {
            return 2;
        }else {
            return vaccines.size();
        }
    }

    public NextJzInfo.PreInfo.PreVaccineInfo getVaccineAt(int position) {
        return vaccines.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getVaccineAt(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        LinearLayout ll_time = holder.getView(R.id.ll_time_view);
        TextView tv_msg = holder.getView(R.id.tv_appointment_msg_item);
        TextView tv_jc = holder.getView(R.id.tv_appointment_jc);

        // The time view is hidden on every bind, because these rows show no time.
        ll_time.setVisibility(View.GONE);

        NextJzInfo.PreInfo.PreVaccineInfo vaccineAt = getVaccineAt(position);
        tv_msg.setText(vaccineAt.getVaccineName());
        // The dose count is put into the format pattern of the tv_home_vaccine_jc string resource.
        tv_jc.setText(String.format(context.getString(R.string.tv_home_vaccine_jc),vaccineAt.getVaccineCount()));
    }
}
