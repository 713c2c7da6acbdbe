/*
 * Lists adult registration records from RegistrationInfo items. Each row shows the status,
 * vaccine, optional queue rank, person, station and a time line chosen by the record's flag. The
 * row and its button open AdultQmdjDetailActivity by default. When flag is "1", the button becomes
 * an appointment button routed through handlePayClick. That path either asks the hosting
 * AdultQmdjdListActivity to update the registration or opens the detail, depending on pay status.
 */
package com.veldanix.jmb.ui.mine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.registration.AdultQmdjdListActivity;
import com.veldanix.jmb.utils.StringUtils;

public class RvRegistraionRecordAdapter extends CommonRecycleViewAdapter {

    public RvRegistraionRecordAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        // Stores into the inherited context field, which the click handlers cast to Activity and
        // to AdultQmdjdListActivity.
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        RegistrationInfo registrationInfo = (RegistrationInfo) getItem(position);
        TextView appointmentNameText = (TextView) holder.getView(R.id.appointment_name_text);
        TextView appointmentCodeText = (TextView) holder.getView(R.id.appointment_code_text);
        RelativeLayout rlLayout = (RelativeLayout) holder.getView(R.id.rl_info_code);
        RelativeLayout rvTimeLayout = (RelativeLayout) holder.getView(R.id.rv_time);
        Button btnLook = (Button) holder.getView(R.id.order_info_item_look);

        setText2(holder, R.id.order_info_item_status, registrationInfo.getRegisterStatus());
        setText2(holder, R.id.tv_vaccine_name, registrationInfo.getVaccineName());
        // The rank row shows only when sortNum is non-empty. The formatted text is set regardless,
        // so it is ready if the row is shown.
        setVisibility2(holder, R.id.rv_rank, !TextUtils.isEmpty(registrationInfo.getSortNum()) ? View.VISIBLE : View.GONE);
        setText2(holder, R.id.tv_rank_num, String.format(context.getString(R.string.specific_register_sort_num), registrationInfo.getSortNum()));

        appointmentNameText.setText(registrationInfo.getPersonName());

        StringUtils.setPersonCode(registrationInfo.getPersonCode(), rlLayout, appointmentCodeText);

        setText2(holder, R.id.tv_appointment_registed_hospital, registrationInfo.getStationName());

        String timeTitle = "";
        String timeContent = "";
        // Reset to VISIBLE first because a recycled holder may have been hidden by the else branch
        // for an earlier row.
        rvTimeLayout.setVisibility(View.VISIBLE);
        // Flag "0" with a creation time shows the registration time. Flag "1" with an end date
        // shows the appointment deadline. Any other case hides the whole time row and leaves both
        // texts empty.
        if (!TextUtils.isEmpty(registrationInfo.getCreateTime()) && TextUtils.equals("0", registrationInfo.getFlag())) {
            timeTitle = context.getString(R.string.registration_time);
            timeContent = registrationInfo.getCreateTime();
        } else if (!TextUtils.isEmpty(registrationInfo.getCanBespeakEndDate()) && TextUtils.equals("1", registrationInfo.getFlag())) {
            timeTitle = context.getString(R.string.order_over_time);
            timeContent = registrationInfo.getCanBespeakEndDate();
        } else {
            rvTimeLayout.setVisibility(View.GONE);
        }

        setText2(holder, R.id.info_vaccine_time_tv, timeTitle);
        setText2(holder, R.id.appointment_time_text, timeContent);
        setVisibility2(holder, R.id.ll_remarks_view, View.GONE);
        setVisibility2(holder, R.id.tv_department_details, View.GONE);

        // The tag is this row's RegistrationInfo, which handlePayClick reads back as the object to
        // update.
        btnLook.setTag(registrationInfo);
        // Text, padding, listener and background are reset to the plain view-button state on every
        // bind. This keeps a recycled holder from keeping the appointment-button state of an
        // earlier flag "1" row.
        btnLook.setText("");
        btnLook.setPadding(0, 0, 0, 0);
        btnLook.setOnClickListener(v -> openDetail(registrationInfo, v));
        Drawable drawable = context.getDrawable(R.drawable.btn_order_item_look);
        if (TextUtils.equals("1", registrationInfo.getFlag())) {
            drawable = context.getDrawable(R.drawable.bg_btn_next);
            btnLook.setText(context.getString(R.string.registration_appoint));
            btnLook.setPadding(20, 10, 20, 10);
            // Replaces the open-detail listener set above, so a flag "1" button only runs the pay
            // check.
            btnLook.setOnClickListener(v -> handlePayClick(registrationInfo, v));
        }
        btnLook.setBackground(drawable);


        setTagAndClickListener(holder, position, v -> openDetail(registrationInfo, v));
    }

    private void handlePayClick(RegistrationInfo registrationInfo, View v) {
        // The tag holds the same object as registrationInfo, because bindItemView set it just
        // before attaching this listener.
        RegistrationInfo tag = (RegistrationInfo)v.getTag();
        // A pay status of "2001", "2003", empty or null hands the record to the host list screen
        // for updating. Any other status, for example "2002", opens the detail instead. This
        // requires context to be an AdultQmdjdListActivity.
        if (TextUtils.equals("2001", registrationInfo.getPayStatus()) ||
            TextUtils.equals("2003", registrationInfo.getPayStatus()) ||
        TextUtils.isEmpty(registrationInfo.getPayStatus())) {
            ((AdultQmdjdListActivity) context).updateRegistration(tag);
        } else {
            AdultQmdjDetailActivity.start((Activity) context, registrationInfo.getPersonCode(), registrationInfo.getRegisterId());
        }
    }

    private void openDetail(RegistrationInfo registrationInfo, View v) {
        // The view argument is not used. The detail is keyed by the record's person code and
        // register id.
        AdultQmdjDetailActivity.start((Activity) context, registrationInfo.getPersonCode(), registrationInfo.getRegisterId());
    }
}
