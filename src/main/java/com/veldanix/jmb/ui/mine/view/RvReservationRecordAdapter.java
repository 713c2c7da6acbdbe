/*
 * Lists vaccination appointments from ReservationInfo items. Each row shows the status, one
 * inflated sub-view per non-empty vaccine name with edge margins for multi-vaccine lists, the
 * person, station and time range, and a label when the appointment was changed. A row tap opens
 * MineAppointMentDetailActivity for that person code and bespeak id.
 */
package com.veldanix.jmb.ui.mine.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.utils.StringUtils;

public class RvReservationRecordAdapter extends CommonRecycleViewAdapter {

    public RvReservationRecordAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        final ReservationInfo reservationInfo = (ReservationInfo) getItem(position);
        LinearLayout llVaccineView = (LinearLayout) holder.getView(R.id.ll_vaccine_view);
        LinearLayout llOrderVaccineItemContainer = (LinearLayout) holder.getView(R.id.ll_order_vaccine_item_container);
        TextView appointmentNameText = (TextView) holder.getView(R.id.appointment_name_text);
        TextView appointmentCodeText = (TextView) holder.getView(R.id.appointment_code_text);
        RelativeLayout rlLayout = (RelativeLayout) holder.getView(R.id.rl_info_code);
        ImageView ivChangeLabel = (ImageView) holder.getView(R.id.iv_change_label);

        setText2(holder, R.id.order_info_item_status, reservationInfo.getBespeakStatus());

        // Cleared on every bind. Otherwise a recycled holder would add the new vaccine views after
        // those of the row it showed before.
        llOrderVaccineItemContainer.removeAllViews();
        String[] vaccineNames = reservationInfo.getVaccineNameList();
        if (vaccineNames != null) {
            llVaccineView.setVisibility(View.VISIBLE);

            // Counts only the non-empty names, so it gives the position among the views actually
            // added.
            int num = 0;
            for (String s : vaccineNames) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }

                num++;
                View vaccineItemView = LayoutInflater.from(context).inflate(R.layout.ll_tv_order_vaccine_item_view_layout, null);
                TextView orderVaccineName = (TextView) vaccineItemView.findViewById(R.id.order_vaccine_name);
                // Margins are adjusted only when the array has more than one entry. A single
                // vaccine keeps its layout defaults.
                if (vaccineNames.length > 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) orderVaccineName.getLayoutParams();
                    // For ["A", "B", "C"], A gets 5dp side and top margins, B side margins only,
                    // and C side and bottom margins. Empty entries are skipped, so they still
                    // count in length but not in num.
                    if (num == 1) {
                        lp.setMargins(DensityUtils.dp2px(context, 5.0F), DensityUtils.dp2px(context, 5.0F), DensityUtils.dp2px(context, 5.0F), 0);
                    } else if (num == vaccineNames.length) {
                        lp.setMargins(DensityUtils.dp2px(context, 5.0F), 0, DensityUtils.dp2px(context, 5.0F), DensityUtils.dp2px(context, 5.0F));
                    } else {
                        lp.setMargins(DensityUtils.dp2px(context, 5.0F), 0, DensityUtils.dp2px(context, 5.0F), 0);
                    }
                    orderVaccineName.setLayoutParams(lp);
                }

                // The padding values are raw pixels, unlike the dp-converted margins above.
                orderVaccineName.setPadding(5, 0, 0, 5);
                orderVaccineName.setText(s);
                llOrderVaccineItemContainer.addView(vaccineItemView);
            }
        }

        appointmentNameText.setText(reservationInfo.getPersonName());
        StringUtils.setPersonCode(reservationInfo.getPersonCode(), rlLayout, appointmentCodeText);

        setText2(holder, R.id.tv_appointment_registed_hospital, reservationInfo.getStationName());
        setVisibility2(holder, R.id.ll_remarks_view, View.GONE);
        // Joins the date with the begin and end times. For example "D" and "09:00"/"10:00" reads
        // "D 09:00-10:00".
        setText2(holder, R.id.appointment_time_text, reservationInfo.getReservationDate() + " "
                + reservationInfo.getReservationBeginTime() + "-" + reservationInfo.getReservationEndTime());
        setVisibility2(holder, R.id.tv_department_details, View.GONE);

        // Only a hasChange value of "1" shows the changed label. Any other value hides it, which
        // also clears a label left on a recycled holder.
        if (TextUtils.equals("1", reservationInfo.getHasChange())) {
            ivChangeLabel.setVisibility(View.VISIBLE);
        } else {
            ivChangeLabel.setVisibility(View.GONE);
        }

        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires context to be an Activity.
                MineAppointMentDetailActivity.start((Activity) context,
                        reservationInfo.getPersonCode(), reservationInfo.getBespeakId());
            }
        });
    }
}
