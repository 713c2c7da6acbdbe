/*
 * Read-only view of a booking or registration: recipient name and code, station, time slot and,
 * for types five and six, the order creation time. refreshContent finds the views, styles the
 * station name and calls refreshView, which picks appointment or registration wording by
 * isTypeEditable. Tapping the station opens its detail through the inherited
 * openInoculationPointDetail.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 类描述：预约信息片段
 */
public class AppointmentInfoFragment extends SpecificBaseFragment {

    public static final String TAG = "AppointmentInfoFragment";

    private TextView titleText;
    private TextView departmentText;
    private TextView hospitalText;
    private RelativeLayout appointmentTimeLayout;
    private TextView appointmentTimeText;
    private RelativeLayout orderCreationTimeLayout;
    private TextView orderCreationTimeText;
    private RelativeLayout limitLayout;
    private ImageView registerDescImage;
    private View placeholderView;

    /**
     * Overload for callers with no time hint and no vaccine; both are passed as null.
     */
    public static AppointmentInfoFragment newInstance(String showType, ParamsInfo paramsInfo) {
        return newInstance(showType, paramsInfo, null, null);
    }

    /**
     * Optional values are stored only when non-null, so a reader of a missing key gets null.
     */
    public static AppointmentInfoFragment newInstance(String showType, ParamsInfo paramsInfo, String nextShotTime, AppointmentVaccineInfo vaccineInfo) {
        Bundle args = new Bundle();
        args.putString("showType", showType);
        args.putSerializable("paramsInfo", paramsInfo);
        if (nextShotTime != null) {
            args.putString("nextShotTime", nextShotTime);
        }
        if (vaccineInfo != null) {
            args.putSerializable("vaccineInfo", vaccineInfo);
        }
        AppointmentInfoFragment fragment = new AppointmentInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshContent() {
        titleText = rootView.findViewById(R.id.text_appointment_title);
        TextView nameText = rootView.findViewById(R.id.appointment_name_text);
        RelativeLayout codeLayout = rootView.findViewById(R.id.rl_info_code);
        TextView codeText = rootView.findViewById(R.id.appointment_code_text);
        departmentText = rootView.findViewById(R.id.info_outpatient_department_tv);
        hospitalText = rootView.findViewById(R.id.tv_appointment_registed_hospital);

        appointmentTimeLayout = rootView.findViewById(R.id.rl_appointment_time_layout);
        appointmentTimeText = rootView.findViewById(R.id.appointment_time_text);
        orderCreationTimeLayout = rootView.findViewById(R.id.rl_order_creation_time);
        orderCreationTimeText = rootView.findViewById(R.id.tv_order_creation_time);

        limitLayout = rootView.findViewById(R.id.rl_limit_layout);
        registerDescImage = rootView.findViewById(R.id.image_register_desc);
        placeholderView = rootView.findViewById(R.id.view_placeholder);
        //填写接种人信息
        nameText.setText(paramsInfo.getPersonName());
        StringUtils.fillCode(paramsInfo.getPersonCode(), codeLayout, codeText);
        // The station name is styled as a one-line bold blue text with a trailing icon, and
        // initViews makes it clickable.
        hospitalText.setMaxLines(1);
        hospitalText.setTextColor(ContextCompat.getColor(activity, R.color.blue_218DF9));
        hospitalText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_department), null);
        hospitalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        hospitalText.setText(paramsInfo.getStationName());
        refreshView();
    }

    private void refreshView() {
        if (isTypeEditable()) {
            titleText.setText(getString(R.string.specific_appointment_info_title));
            // In the editable type, paramsInfo must carry an appointment time, because it is
            // formatted below with no null check.
            AppointmentTimeInfo appointmentTimeInfo = paramsInfo.getAppointmentTime();
            appointmentTimeLayout.setVisibility(View.VISIBLE);
            departmentText.setText(getString(R.string.specific_appointment_jz_station));
            limitLayout.setVisibility(View.GONE);
            registerDescImage.setVisibility(View.GONE);
            appointmentTimeText.setText(String.format(getString(R.string.specific_appointment_time_show), appointmentTimeInfo.getDate(),
                    appointmentTimeInfo.getBeginTime(), appointmentTimeInfo.getEndTime()));
            // Disabled so the time is shown for reference only in this view.
            appointmentTimeText.setEnabled(false);
        } else {
            titleText.setText(getString(R.string.specific_register_info_title));
            departmentText.setText(getString(R.string.specific_register_jz_station));
            // Registration hides the time row, the limit block and the notice image.
            appointmentTimeLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.GONE);
            registerDescImage.setVisibility(View.GONE);
        }
        // Unlike the fill fragment, the placeholder is always visible here.
        placeholderView.setVisibility(View.VISIBLE);
        //显示下单时间
        if (isTypeFiveOrSix() && !TextUtils.isEmpty(paramsInfo.getCreateTime())) {
            orderCreationTimeLayout.setVisibility(View.VISIBLE);
            orderCreationTimeText.setText(paramsInfo.getCreateTime());
        }
    }

    @Override
    protected void initViews() {
        hospitalText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_appointment_registed_hospital: //点击接种地点
                openInoculationPointDetail();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appointment_info;
    }

    @Override
    public void onEmptyState() {

    }
}
