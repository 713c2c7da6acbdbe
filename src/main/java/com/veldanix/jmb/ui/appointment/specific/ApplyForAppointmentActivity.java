/*
 * Screen where the user checks a person's details, vaccine and station, enters a phone number and
 * submits an appointment application. The ParamsInfo from the launching intent fills the views.
 * Tapping the station opens its detail page, and tapping submit validates the phone and asks
 * SpecificLogic to save the request. SpecificLogic is attached to this activity's handler, and the
 * outcome is handled in dispatchMessage, which shows either a failure toast or a success popup
 * that cannot be dismissed. The popup's button leads to the application's detail page.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.specific.SpecificLogic;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.specific.model.SaveErBactYyInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;

import razerdp.widget.QuickPopup;

/**
 * 申请预约
 */
@TrackEvent
public class ApplyForAppointmentActivity extends BasicActivity {

    private final String TAG = "ApplyForAppointmentActivity";
    /**
     * Read from the launching intent in initData. The submit call and the station click both
     * depend on it.
     */
    private ParamsInfo paramsInfo;
    private TextView nameText, codeText, vaccineNameText, departmentText, phoneText;
    private SpecificLogic specificLogic;
    private String personCode;
    private RelativeLayout codeLayout;
    private View codeLine;
    /**
     * Held in a field so the OK button's anonymous listener can dismiss the same popup instance.
     */
    private QuickPopup popup = null;

    /**
     * The field carries a tracking annotation. onCreate registers with EventRegistry only after
     * initViews has assigned it, so the field is non-null by then.
     */
    @TrackEvent(eventName = "1_15")
    private Button submitButton;

    /**
     * Callers must use this entry point or supply the same "paramsInfo" extra, because initData
     * reads it with no fallback.
     */
    public static void start(Context context, ParamsInfo paramsInfo) {
        Intent intent = new Intent(context, ApplyForAppointmentActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_appointment);

        // initViews binds the views and initData then fills them, so this order is required.
        // bindListeners after them also relies on the bound views.
        initViews();
        initData();

        bindListeners();
        EventRegistry.register(this);
    }

    /**
     * The logic object is attached to this activity's handler and lifecycle; its save results are
     * handled in dispatchMessage below.
     */
    @Override
    protected void initView() {
        specificLogic = new SpecificLogic();
        specificLogic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        nameText = findViewById(R.id.info_name);
        codeLayout = findViewById(R.id.rl_code_layout);
        codeText = findViewById(R.id.info_code);
        codeLine = findViewById(R.id.view_line_code);
        vaccineNameText = findViewById(R.id.info_vaccine_name);
        departmentText = findViewById(R.id.info_outpatient_department);
        phoneText = findViewById(R.id.info_phone);
        submitButton = findViewById(R.id.order_submit_btn);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_apply_for_appointment), false);
        // getSerializableExtra returns null when the extra is absent, and the next line would then
        // throw a NullPointerException.
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
        personCode = paramsInfo.getPersonCode();
        nameText.setText(paramsInfo.getPersonName());
        codeText.setText(personCode);
        StringUtils.showCode(personCode, codeLayout, codeText);
        // StringUtils.showCode has just set the code layout's visibility, and the separator line
        // copies it. This line must therefore stay after that call.
        codeLine.setVisibility(codeLayout.getVisibility());

        vaccineNameText.setText(paramsInfo.getVaccineNameWithJc());
        departmentText.setText(paramsInfo.getStationName());
    }


    private void bindListeners() {
        departmentText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.info_outpatient_department:
                Intent intent = new Intent(this, InoculationPointDetialActivity.class);
                intent.putExtra("stationCode", paramsInfo.getStationCode());
                // The station page is opened with a fixed status value of "3" alongside the
                // station code.
                intent.putExtra("currentStatus", "3");
                startActivity(intent);
                break;

            case R.id.order_submit_btn:
                String phone = phoneText.getText().toString();
                // An empty field and a badly formatted number both stop here with a toast. This
                // happens before the loading view is shown, so no request is sent.
                if (TextUtils.isEmpty(phone) || !StringUtils.isValidFormat(StringUtils.TYPE_PHONE, phone)) {
                    showToast(
                            getString(R.string.specific_phone_number_invalid_tip));
                    return;
                }

                // 申请预约
                showLoading(getString(R.string.specific_submit_loading));
                // The person code and the product, vaccine and station from paramsInfo are sent
                // with the validated phone. The reply is handled in dispatchMessage.
                specificLogic.saveErBactYy(personCode, paramsInfo.getProductNo(),
                        paramsInfo.getVaccineCode(),
                        paramsInfo.getStationCode(),
                        phone);
                break;

            default:
                break;
        }
    }


    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.save_er_bactyy_action_success:
                // A success message without a payload is treated as a failure and shown with the
                // default failure text.
                if (msg.obj != null) {
                    showSuccessPopup((SaveErBactYyInfo) msg.obj);
                } else {
                    showSubmitFailure(null);
                }
                break;

            case R.id.save_er_bactyy_action_failure:
                showSubmitFailure(msg.obj);
                break;

            default:
                break;
        }
    }

    /**
     * 提交失败
     */
    private void showSubmitFailure(Object obj) {
        // The generic submit-failure string is passed to getErrorMessage as the default, together
        // with obj.
        showToast(getErrorMessage(obj,
                getString(R.string.specific_appointment_submit_failure)));
    }

    /**
     * 提交成功
     */
    private void showSuccessPopup(SaveErBactYyInfo saveErBactYyInfo) {

        // A new popup is built for each success. The layout has a single-button area and a
        // two-button area, and only the single OK button is used here.
        popup = PopupUtils.createPopup(this, R.layout.pop_save_status_layout);
        // The popup's builder-style calls chain: neither an outside tap nor back closes it.
        popup.setOutSideDismiss(false)
                .setBackPressEnable(false);
        TextView statusText = (TextView) popup.findViewById(R.id.text_status);
        TextView descText = (TextView) popup.findViewById(R.id.text_desc);
        RoundTextView okButton = (RoundTextView) popup.findViewById(R.id.text_ok);
        ConstraintLayout twoButton = (ConstraintLayout) popup.findViewById(R.id.cons_two_buttons);

        statusText.setText(getString(R.string.specific_appointment_submit_success));
        descText.setText(saveErBactYyInfo.getShowMsg());
        okButton.setText(getString(R.string.specific_btn_has_read_notice));

        okButton.setVisibility(View.VISIBLE);
        twoButton.setVisibility(View.GONE);
        // Dismisses the popup first, then opens the detail page with the person code and the id
        // returned by the save call.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // 跳转预约详情
                ApplyForVaccineDetailActivity.start(ApplyForAppointmentActivity.this,
                        personCode,saveErBactYyInfo.getErBactYyId());
                AppDroid.getInstance().logoutAndClear();
            }
        });
        popup.showPopupWindow();
    }
}
