/*
 * Shows the person's name, code, registered station and chosen appointment time for a fill-in
 * step, and lets the user pick a time or open the station's details. The inherited paramsInfo
 * field supplies the displayed values. refreshContent binds the views and fills them, and
 * initViews wires clicks on the station text and the time button. A picked time comes back in
 * onActivityResult, which redisplays it and passes it to the listener if one is set.
 */
package com.veldanix.jmb.ui.appointment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.specific.fragment.SpecificBaseFragment;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 预约填写信息
 */
public class JzAppointmentInfoFillFragment extends SpecificBaseFragment {

    public static final String TAG = "JzAppointmentInfoFillFragment";

    private TextView hospitalText, timeText;

    private ImageButton timeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jz_appointment_info_fill;
    }


    /**
     * Puts the show type and params into the fragment's argument bundle, so they are kept when the
     * framework recreates the fragment.
     */
    public static JzAppointmentInfoFillFragment newInstance(String showType,
                                                            ParamsInfo paramsInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("showType", showType);
        bundle.putSerializable("paramsInfo", paramsInfo);
        JzAppointmentInfoFillFragment fragment = new JzAppointmentInfoFillFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshContent() {

        // Views are looked up again on every refresh. hospitalText, timeButton and timeText are
        // kept in fields because initViews and showTime use them later.
        TextView nameText = rootView.findViewById(R.id.appointment_name_text2);
        RelativeLayout codeLayout =  rootView.findViewById(R.id.rl_info_code2);
        TextView codeText = rootView.findViewById(R.id.appointment_code_text2);
        hospitalText = rootView.findViewById(R.id.tv_appointment_registed_hospital2);
        timeButton = rootView.findViewById(R.id.ib_appointment_time);
        timeText = rootView.findViewById(R.id.tv_time);

        nameText.setText(paramsInfo.getPersonName());
        StringUtils.showCode(paramsInfo.getPersonCode(), codeLayout,
                codeText);
        hospitalText.setText(paramsInfo.getStationName());

        // 显示时间
        showTime(paramsInfo.getAppointmentTime());
    }

    /**
     * A null time means none has been chosen. A re-appointment of type one then shows the default
     * re-appointment text, and every other case shows the select-time hint. Otherwise the date,
     * begin time and end time fill the format string's placeholders in that order.
     */
    private void showTime(AppointmentTimeInfo timeInfo) {
        if (timeInfo == null) {
            if (paramsInfo.isFromReAppointment() && isTypeOne()) {
                timeText.setText(getString(R.string.specific_reappointment_time_default));
            } else {
                timeText.setText(getString(R.string.specific_appointment_select_time_hint));
            }
        } else {
            timeText.setText(String.format(getString(R.string.specific_appointment_time_show),
                    timeInfo.getDate(), timeInfo.getBeginTime(), timeInfo.getEndTime()));
        }
    }

    @Override
    public void onEmptyState() {

    }


    /**
     * hospitalText and timeButton are assigned only in refreshContent, so this must run after it
     * or the listener calls hit null fields.
     */
    @Override
    protected void initViews() {
        hospitalText.setOnClickListener(this);
        timeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ib_appointment_time:
                openAppointTime();
                break;

            case R.id.tv_appointment_registed_hospital2:
                openInoculationPointDetail();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result intent there is nothing to read, so it returns before any check.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for REQUEST_CODE_APPOINT_TIME is handled; all other results are
            // ignored.
            if (requestCode == REQUEST_CODE_APPOINT_TIME) {
                // If the extra is missing, timeInfo is null. showTime then falls back to the
                // placeholder text, and the listener receives null.
                AppointmentTimeInfo timeInfo = (AppointmentTimeInfo)
                        data.getSerializableExtra("appointmentTimeInfo");
                showTime(timeInfo);
                // 更新预约日期时间
                if (listener != null) {
                    listener.onTimeSelected(timeInfo);
                }
            }
        }
    }
}
