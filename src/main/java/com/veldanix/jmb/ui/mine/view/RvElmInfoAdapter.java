/*
 * Lists optional-vaccine applications from ErBactInfo items. Each row shows the status, the
 * product with its dose number, the person, the station and the creation date. A row tap opens
 * ApplyForVaccineDetailActivity for that person code and application id.
 */
package com.veldanix.jmb.ui.mine.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.recipient.model.ErBactInfo;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.utils.StringUtils;

public class RvElmInfoAdapter extends CommonRecycleViewAdapter {

    /**
     * Must be an Activity, because the click handler casts it to one.
     */
    private Context mContext;

    public RvElmInfoAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.mContext = context;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        final ErBactInfo info = (ErBactInfo) getItem(position);
        TextView appointmentNameText = (TextView) holder.getView(R.id.appointment_name_text);
        TextView appointmentCodeText = (TextView) holder.getView(R.id.appointment_code_text);
        RelativeLayout rlLayout = (RelativeLayout) holder.getView(R.id.rl_info_code);

        setText2(holder, R.id.order_info_item_status, info.getFlagName());
        // For example, product "X" with vaccine count 2 reads "X（第2剂次）", meaning "dose 2".
        setText2(holder, R.id.order_vaccine_name, info.getProductName() + "（第" + info.getVaccineCount() + "剂次）");
        appointmentNameText.setText(info.getPersonName());
        // The shared helper fills the code text and controls the code row's layout from the person
        // code.
        StringUtils.setPersonCode(info.getPersonCode(), rlLayout, appointmentCodeText);

        setText2(holder, R.id.tv_appointment_registed_hospital, info.getStationName());

        // The time label is the fixed application-time string, so every row shows the creation
        // date under the same heading.
        setText2(holder, R.id.info_vaccine_time_tv, mContext.getResources().getString(R.string.application_time));
        setText2(holder, R.id.appointment_time_text, info.getCreateDate());

        // The listener is captured with this row's info at bind time. Rebinding a recycled holder
        // replaces it with the new row's item.
        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //二类苗详情
                ApplyForVaccineDetailActivity.start((Activity) mContext, info.getPersonCode(), info.getErBactYyId());
            }
        });
    }
}
