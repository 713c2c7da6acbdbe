/*
 * Shows and edits the details of one vaccination booking or registration: recipient name and code,
 * station, time slot and vaccine count. Arguments are read in readArguments, refreshContent looks
 * up the views, and refreshView sets wording and visible rows by the show type (type one is a
 * timed appointment, the rest are registration). bindData can later swap vaccineInfo for the first
 * item of a new list and redraw. User choices go out through the shared listener: a time from the
 * time screen, a station from request code 2, and a count picked in a popup that AppointMentLogic
 * fills through handleMessage.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.appointment.model.VaccineCountInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.specific.SelectJzStationActivity;
import com.veldanix.jmb.ui.appointment.specific.view.VaccineCountAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

import razerdp.widget.QuickPopup;

/**
 * 类描述：预约信息填写片段
 */
public class AppointmentInfoFillFragment extends SpecificBaseFragment {

    public static final String TAG = "AppointmentInfoFillFragment";

    /**
     * Created in initLogic and attached to this fragment's handler and lifecycle, so
     * getVaccineCountById answers arrive as messages in handleMessage.
     */
    private AppointMentLogic appointmentLogic;

    /**
     * Current vaccine, first from the arguments and later from bindData. It may be null, and
     * refreshView then hides the limit rows, the notice image and the count button.
     */
    private AppointmentVaccineInfo vaccineInfo;

    /**
     * Optional hint shown under the time row in type one; newInstance skips the key when it is
     * null, so getString returns null here.
     */
    private String nextShotTime;

    private TextView titleText;
    private TextView departmentText;
    private ImageButton stationSelectButton;
    private TextView registeredHospitalText;
    private RelativeLayout appointmentTimeLayout;
    private ImageButton appointmentTimeButton;
    private TextView appointmentTimeDescText;
    private ImageButton vaccineCountButton;
    private TextView timeText;
    private TextView vaccineCountTitleText;
    private TextView vaccineCountText;
    private RelativeLayout limitLayout;
    private LinearLayout registerNumLayout;
    private TextView registerNumText;
    private LinearLayout timeLimitLayout;
    private TextView timeLimitText;
    private LinearLayout censusLimitLayout;
    private TextView censusLimitText;
    private ImageView registerDescImage;
    private View placeholderView;

    /**
     * Kept so a second count request cannot stack another popup while one is showing, and so the
     * item and close handlers can dismiss it.
     */
    private QuickPopup popup;

    /**
     * The nextShotTime and vaccineInfo keys must match those read in readArguments. vaccineInfo is
     * stored even when null, while nextShotTime is written only when non-null.
     */
    public static AppointmentInfoFillFragment newInstance(String showType, ParamsInfo paramsInfo,String nextShotTime, AppointmentVaccineInfo vaccineInfo) {
        Bundle args = new Bundle();
        args.putString("showType", showType);
        args.putSerializable("paramsInfo", paramsInfo);
        if (nextShotTime != null) {
            args.putString("nextShotTime", nextShotTime);
        }
        args.putSerializable("vaccineInfo", vaccineInfo);
        AppointmentInfoFillFragment fragment = new AppointmentInfoFillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindData(String showType, List<AppointmentVaccineInfo> vaccineInfo) {
        super.bindData(showType, vaccineInfo);

        // Only the first item is used, so the list must hold at least one entry.
        this.vaccineInfo = vaccineInfo.get(0);
        // refreshView uses the views found in refreshContent, so this must run after the view
        // setup.
        refreshView();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    void readArguments(Bundle bundle) {
        nextShotTime = bundle.getString("nextShotTime");
        vaccineInfo = (AppointmentVaccineInfo) bundle.getSerializable("vaccineInfo");
    }

    @Override
    public void refreshContent() {
        // The view fields are looked up before refreshView runs at the end of this method, which
        // depends on them.
        titleText = rootView.findViewById(R.id.text_appointment_title);
        TextView nameText = rootView.findViewById(R.id.appointment_name_text2);
        RelativeLayout codeLayout = rootView.findViewById(R.id.rl_info_code2);
        TextView codeText = rootView.findViewById(R.id.appointment_code_text2);
        departmentText = rootView.findViewById(R.id.info_outpatient_department_tv2);
        stationSelectButton = rootView.findViewById(R.id.ib_select_station);
        registeredHospitalText = rootView.findViewById(R.id.tv_appointment_registed_hospital2);

        appointmentTimeLayout = rootView.findViewById(R.id.rl_appointment_time_layout2);
        appointmentTimeButton = rootView.findViewById(R.id.ib_appointment_time);
        appointmentTimeDescText = rootView.findViewById(R.id.text_appointment_time_desc2);
        timeText = rootView.findViewById(R.id.tv_time);

        RelativeLayout vaccineCountLayout = rootView.findViewById(R.id.rl_vaccine_count_layout);
        vaccineCountButton = rootView.findViewById(R.id.ib_select_vaccine_count);
        vaccineCountTitleText = rootView.findViewById(R.id.tv_vaccine_count_title);
        vaccineCountText = rootView.findViewById(R.id.tv_vaccine_count);

        limitLayout = rootView.findViewById(R.id.rl_limit_layout);
        registerNumLayout = rootView.findViewById(R.id.ll_register_num_layout);
        registerNumText = rootView.findViewById(R.id.text_register_num);
        timeLimitLayout = rootView.findViewById(R.id.ll_time_limit_layout);
        timeLimitText = rootView.findViewById(R.id.text_time_limit);
        censusLimitLayout = rootView.findViewById(R.id.ll_census_limit_layout);
        censusLimitText = rootView.findViewById(R.id.text_census_limit);
        registerDescImage = rootView.findViewById(R.id.image_register_desc);
        placeholderView = rootView.findViewById(R.id.view_placeholder);
        //填写接种人信息
        nameText.setText(paramsInfo.getPersonName());
        StringUtils.fillCode(paramsInfo.getPersonCode(), codeLayout, codeText);
        //从改签和再预约进入的需要可点击选择站点
        stationSelectButton.setVisibility(paramsInfo.isFromGqOrReAppointment() ? View.VISIBLE : View.GONE);
        registeredHospitalText.setText(paramsInfo.getStationName());

        // The count row is always shown here; refreshView decides whether its change button is
        // visible.
        vaccineCountLayout.setVisibility(View.VISIBLE);
        refreshView();
    }

    private void refreshView() {
        // Type one shows the time row and hides the registration limits and the notice image.
        if (isTypeOne()) {
            titleText.setText(getString(R.string.specific_appointment_info_title));
            appointmentTimeLayout.setVisibility(View.VISIBLE);
            departmentText.setText(getString(R.string.specific_appointment_jz_station));
            vaccineCountTitleText.setText(getString(R.string.appointment_vaccine_count_title));
            limitLayout.setVisibility(View.GONE);
            registerDescImage.setVisibility(View.GONE);
            showAppointmentTime(paramsInfo.getAppointmentTime());
            // The hint is set only when nextShotTime is non-empty, and nothing here hides it again
            // once shown.
            if (!TextUtils.isEmpty(nextShotTime)) {
                appointmentTimeDescText.setVisibility(View.VISIBLE);
                appointmentTimeDescText.setText(nextShotTime);
            }
        } else {
            // The registration branch uses register wording and hides the time row.
            titleText.setText(getString(R.string.specific_register_info_title));
            departmentText.setText(getString(R.string.specific_register_jz_station));
            vaccineCountTitleText.setText(getString(R.string.register_vaccine_count_title));
            appointmentTimeLayout.setVisibility(View.GONE);
            if (vaccineInfo != null) {
                // Each limit row shows when its field is non-null, so an empty string still shows
                // a row with no text.
                registerNumLayout.setVisibility(vaccineInfo.getSurplusPersonNum() != null ? View.VISIBLE : View.GONE);
                registerNumText.setText(vaccineInfo.getSurplusPersonNum());
                timeLimitLayout.setVisibility(vaccineInfo.getLackTimeLimit() != null ? View.VISIBLE : View.GONE);
                timeLimitText.setText(vaccineInfo.getLackTimeLimit());
                censusLimitLayout.setVisibility(vaccineInfo.getLackPersonLimit() != null ? View.VISIBLE : View.GONE);
                censusLimitText.setText(vaccineInfo.getLackPersonLimit());
                // Only the time and census rows decide the outer limit block; the surplus count
                // row does not. For example, with surplusPersonNum "5" and both limits null,
                // registerNumLayout is set visible but limitLayout is GONE.
                limitLayout.setVisibility((timeLimitLayout.getVisibility() == View.VISIBLE || censusLimitLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                // The notice image shows only when there is a URL; tapping it opens that URL in
                // onClick.
                registerDescImage.setVisibility(TextUtils.isEmpty(vaccineInfo.getLackNoticeUrl()) ? View.GONE : View.VISIBLE);
            } else {
                limitLayout.setVisibility(View.GONE);
                registerDescImage.setVisibility(View.GONE);
            }
        }
        // The placeholder is hidden only for type three.
        placeholderView.setVisibility(isTypeThree() ? View.GONE : View.VISIBLE);
        // With no vaccineInfo the count button is hidden and the default count wording shows. The count
        // button appears only when canChangeCount is exactly "1".
        vaccineCountButton.setVisibility(vaccineInfo != null && TextUtils.equals(vaccineInfo.getCanChangeCount(), "1") ? View.VISIBLE : View.GONE);
        // Null is passed when vaccineInfo is absent, so showVaccineCount falls back to the default
        // wording.
        showVaccineCount(vaccineInfo != null ? vaccineInfo.getVaccineCount() : null);
    }

    /**
     * With no time, a re-appointment in type one gets the default re-appointment wording and every
     * other case gets the select-time hint. Otherwise date, begin time and end time fill the three
     * slots of the display template.
     */
    private void showAppointmentTime(AppointmentTimeInfo appointmentTimeInfo) {
        if (appointmentTimeInfo == null) {
            if (paramsInfo.isFromReAppointment() && isTypeOne()) {
                timeText.setText(getString(R.string.specific_reappointment_time_default));
            } else {
                timeText.setText(getString(R.string.specific_appointment_select_time_hint));
            }
        } else {
            timeText.setText(String.format(getString(R.string.specific_appointment_time_show), appointmentTimeInfo.getDate(),
                    appointmentTimeInfo.getBeginTime(), appointmentTimeInfo.getEndTime()));
        }
    }

    /**
     * An empty or null count shows a default text that depends on the mode: appointment for type
     * one, registration otherwise.
     */
    private void showVaccineCount(String vaccineCount) {
        if (!TextUtils.isEmpty(vaccineCount)) {
            vaccineCountText.setText(String.format(getString(R.string.vaccine_count), vaccineCount));
        } else {
            vaccineCountText.setText(isTypeOne() ? getString(R.string.vaccine_count_default) : getString(R.string.vaccine_count_default_register));
        }
    }

    @Override
    protected void initViews() {
        // The click targets must already be found by refreshContent; onClick dispatches on their
        // ids.
        registeredHospitalText.setOnClickListener(this);
        appointmentTimeButton.setOnClickListener(this);
        registerDescImage.setOnClickListener(this);
        stationSelectButton.setOnClickListener(this);
        vaccineCountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_appointment_registed_hospital2: //点击接种地点
                openInoculationPointDetail();
                break;
            case R.id.ib_appointment_time: //打开预约时间页面
                // A vaccine count must be set before the time screen opens; without one, only a
                // tip is shown.
                if (TextUtils.isEmpty(vaccineInfo.getVaccineCount())) {
                    showMessage(getString(R.string.vaccine_count_null_tip));
                } else {
                    openAppointTime();
                }
                break;
            case R.id.image_register_desc: //登记说明
                // Opens the registration notice page at the vaccine's URL, with a fixed title.
                Intent intent = new Intent(activity, KnowledgeActivity.class);
                intent.putExtra("intent_url", vaccineInfo.getLackNoticeUrl());
                intent.putExtra("title", activity.getString(R.string.specific_register_know));
                intent.putExtra("bg_diff", true);
                startActivity(intent);
                break;
            case R.id.ib_select_station: // 选择接种站点
                // Request code 2 matches the station branch in onActivityResult.
                SelectJzStationActivity.launchForResult(this, paramsInfo, 2);
                break;
            case R.id.ib_select_vaccine_count:  //选择疫苗数量
                // The loading dialog covers the async request; the answer comes back as a message
                // to handleMessage.
                showLoadingDialog(getString(R.string.common_request_data_loading));
                String productNo = vaccineInfo.getProductNo();
                if (TextUtils.isEmpty(productNo)) {
                    //疫苗信息无产品编号时取参数中的编号
                    productNo = paramsInfo.getProductNo();
                }
                // Count options are looked up by person, station and the product number chosen
                // above.
                appointmentLogic.getVaccineCountById(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), productNo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case R.id.getVaccineCountById_action_failure: //获取疫苗数量选择列表失败
                showMessage(getString(R.string.common_request_data_error));
                break;
            case R.id.getVaccineCountById_action_success: //获取疫苗数量选择列表成功
                List<VaccineCountInfo> vaccineCounts = (List<VaccineCountInfo>) msg.obj;
                // A null or empty list is treated the same as a failed request.
                if (StringUtils.isEmpty(vaccineCounts)) {
                    showMessage(getString(R.string.common_request_data_error));
                    return;
                }
                showVaccinePopup(vaccineCounts);
                break;
            default:
                break;
        }
    }

    private void showVaccinePopup(List<VaccineCountInfo> vaccineCounts) {
        // The guard stops a second popup from opening while the first is still showing.
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = PopupUtils.createPopup(activity, R.layout.pop_same_kind_vaccine);
        ImageView closeIcon = popup.findViewById(R.id.image_close);
        RecyclerViewSupportEmpty recyclerView = popup.findViewById(R.id.recycler_view);
        // The list height is capped at two thirds of displayHeight. Integer division truncates first:
        // with 1920, that is 640 * 2 = 1280.
        recyclerView.setMaxHeight((AppDroid.getInstance().displayHeight / 3) * 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // isTypeOne is passed to the adapter as the mode flag, the same flag that drives the count
        // wording here.
        VaccineCountAdapter adapter = new VaccineCountAdapter(activity, vaccineCounts, isTypeOne());
        recyclerView.setAdapter(adapter);

        closeIcon.setOnClickListener(this::dismissPopup);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VaccineCountInfo vaccineCountInfo = vaccineCounts.get(position);
                // An item is refused only when canSelect is not "1" and it has a message to show.
                // For example, canSelect "0" with an empty showMsg falls through and is applied
                // like a selectable item.
                if (!TextUtils.equals(vaccineCountInfo.getCanSelect(), "1") && !TextUtils.isEmpty(vaccineCountInfo.getShowMsg())) {
                    PopupUtils.showTip(activity, vaccineCountInfo.getShowMsg());
                    popup.dismiss();
                    return;
                }
                // Only the count label changes; vaccineInfo keeps its old value, and the host
                // learns of the choice through onVaccineCountChanged.
                showVaccineCount(vaccineCountInfo.getVaccineCount());
                if (listener != null) {
                    listener.onVaccineCountChanged(vaccineCountInfo);
                }
                popup.dismiss();
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Method-reference target for the close icon; the view argument is not used.
     */
    private void dismissPopup(View view) {
        popup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing is read, even when resultCode is RESULT_OK.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The time returned by the picker is shown and forwarded; showAppointmentTime handles
            // a missing extra by showing a prompt.
            if (requestCode == REQUEST_CODE_APPOINT_TIME) {
                AppointmentTimeInfo appointmentTimeInfo = (AppointmentTimeInfo) data.getSerializableExtra("appointmentTimeInfo");
                showAppointmentTime(appointmentTimeInfo);
                if (listener != null) {
                    listener.onTimeSelected(appointmentTimeInfo);
                }
            } else if (requestCode == 2) {
                // Only the station label is updated here; stationCode, needSign and factoryNo
                // reach the host only through onParamsChanged.
                String stationCode = data.getStringExtra("stationCode");
                String stationName = data.getStringExtra("stationName");
                String needSign = data.getStringExtra("needSign");
                String factoryNo = data.getStringExtra("factoryNo");
                registeredHospitalText.setText(stationName);
                if (listener != null) {
                    listener.onParamsChanged(stationCode, stationName, needSign, factoryNo);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appointment_info_fill;
    }

    @Override
    public void onEmptyState() {

    }
}
