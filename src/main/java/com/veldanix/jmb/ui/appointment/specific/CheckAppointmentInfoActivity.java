/*
 * Shows a confirmation screen for a vaccine appointment and saves it only after a location fix is
 * obtained. The ParamsInfo passed in by start drives every request. onCreate requests the check
 * info, and a successful reply fills the notices, the total price and the fragments. A confirm tap
 * reads the pay method, asks for location permission and requests a location. The location result
 * triggers the save. A saved order either starts the pay countdown and hands WpayInfo to the pay
 * fragment, or opens the success page. A pay result or a reload of the order detail opens the
 * success page.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckAppointmentInfo;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.BasePayActivity;
import com.veldanix.jmb.ui.appointment.specific.fragment.AppointmentInfoFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.PayFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.SpecificBaseFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.VaccineInfoFragment;
import com.veldanix.jmb.ui.appointment.specific.helper.VaccineListConverter;
import com.veldanix.jmb.ui.appointment.specific.voice.VoiceCodeController;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;

@TrackEvent
public class CheckAppointmentInfoActivity extends BasePayActivity implements PermissionHelper.PermissionCallback, LocationResultListener, VoiceCodeController.VoiceCodeCallback, SpecificBaseFragment.OnSpecificActionListener {
    /**
     * Both logic objects post their results to this activity's handler, and handleMessage
     * dispatches on msg.what.
     */
    private AppointMentLogic appointmentLogic;
    private RecipientLogic recipientLogic;

    private ReservationNoticeViewNew noticeView;

    private FrameLayout payLayout;
    private TextView totalPriceView;

    @TrackEvent(eventName = "1_25")
    private TextView confirmView;

    /**
     * Read from the launching Intent in initData, before any request is built; every request takes
     * its codes from here.
     */
    private ParamsInfo paramsInfo;
    /**
     * Stays null when no pay fragment exists, and that null is passed to getSaveBespeak.
     */
    private String payType;
    /**
     * Set only on a save success; loadData, onPayResult and the 2050 branch dereference it, so
     * they must come after a successful save.
     */
    private SaveOrderInfo saveOrderInfo;

    /**
     * Remembers which permission request is pending so that onGranted knows what to do.
     */
    private int actionType;
    private PermissionHelper permissionChecker;
    private LocationInfo location;
    /**
     * 调用定位的次数
     */
    private int locationRetryCount = 0;
    /**
     * Pay time limit parsed from the save response; getPayDeadline falls back to it when the
     * countdown gives nothing.
     */
    private long payLastTime;

    public static void start(Context context, ParamsInfo paramsInfo) {
        Intent intent = new Intent(context, CheckAppointmentInfoActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_appointment_info);
        // Clears the countdown of any earlier order, so that getPayDeadline does not read a stale
        // remaining time.
        PayCountdown.getInstance().reset();
        initViews();
        initData();
        // loadCheckInfo needs paramsInfo from initData, so initData must run first.
        loadCheckInfo();
        EventRegistry.bind(this);
    }

    @Override
    protected void initLogic() {
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.attach(getHandler(), getLifecycle());

        recipientLogic = new RecipientLogic();
        recipientLogic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        noticeView = findViewById(R.id.notice_view);
        payLayout = findViewById(R.id.frame_pay_layout);
        totalPriceView = findViewById(R.id.text_total_price);

        confirmView = findViewById(R.id.text_confirm);
        confirmView.setOnClickListener(this);
        confirmView.setText(getString(R.string.specific_btn_appointment_confirm));
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_check_appointment_info), false);
        permissionChecker = new PermissionHelper(this);
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
    }

    private void showFragments(CheckAppointmentInfo info) {
        // The order passed to the transaction below fixes which container gets which fragment; "2"
        // is passed unchanged to each fragment factory.
        AppointmentInfoFragment appointmentInfoFragment = AppointmentInfoFragment.newInstance("2", paramsInfo);
        VaccineInfoFragment vaccineInfoFragment = VaccineInfoFragment.newInstance("2", paramsInfo,
                VaccineListConverter.Companion.convert(info.getVaccineList()), info.getAllPrice());

        // The pay fragment is created only when the response carries pay info. payFragment is
        // inherited from BasePayActivity and is read later by the click and save handlers.
        PayTypeInfo payInfo = info.getPayInfo();
        if (payInfo != null) {
            this.payFragment = PayFragment.newInstance("2", paramsInfo, payInfo);
            this.payFragment.setListener(this);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.frame_appointment_layout, appointmentInfoFragment, "AppointmentInfoFragment");
        transaction.add(R.id.frame_vaccine_layout, vaccineInfoFragment, "VaccineInfoFragment");

        if (this.payFragment != null) {
            // The pay container is made visible only here, so it stays at its layout default when
            // there is no pay info.
            payLayout.setVisibility(View.VISIBLE);
            transaction.add(R.id.frame_pay_layout, this.payFragment, "PayFragment");
        }
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so the fragments are attached before the save reply later
        // checks isAdded.
        manager.executePendingTransactions();
    }

    private void loadCheckInfo() {
        appointmentLogic.getCheckAppointmentInfo(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(),
                paramsInfo.getYyType(), paramsInfo.getPriceId(), paramsInfo.getYyDate(), paramsInfo.getProductNo());
    }

    @Override
    protected void loadData() {
        showLoading(getString(R.string.common_request_data_loading));
        // Reloads the order by the id from the save result; it throws if no save has succeeded
        // yet.
        recipientLogic.loadBespeak(paramsInfo.getPersonCode(), saveOrderInfo.getOrderId());
    }

    @Override
    public void onClickEffective(View view) {
        super.onClickEffective(view);
        if (view.getId() == R.id.text_confirm) {
            if (this.payFragment != null) {
                // A blocked pay fragment stops the flow with a popup, and no permission request is
                // made.
                if (this.payFragment.isPayBlocked()) {
                    PopupUtils.show(CheckAppointmentInfoActivity.this, getString(R.string.specific_pay_type_null_tip));
                    return;
                }
                payType = this.payFragment.getPayMethod();
            }
            // request code 4: locate first, then save the appointment
            requestPermission(PermissionHelper.REQUEST_CODE_LOCATION);
        } else if (view.getId() == R.id.loading_view) {
            loadCheckInfo();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == R.id.get_check_appointment_info_action_success) {
            CheckAppointmentInfo info = (CheckAppointmentInfo) msg.obj;
            // A null reply or an empty vaccine list is treated as an error, and the loading view
            // is left in place.
            if (info == null || StringUtils.isEmpty(info.getVaccineList())) {
                showErrorTip(getString(R.string.common_request_data_error));
                return;
            }
            closeLoadingView();
            noticeView.setNotices(info.getBespeakMsgList());
            totalPriceView.setText(String.format(getString(R.string.specific_total_price), info.getAllPrice()));
            showFragments(info);
        } else if (msg.what == R.id.get_check_appointment_info_action_failure) {
            showErrorTip(getErrorMessage(msg.obj));
        } else if (msg.what == R.id.save_appointment_action_success) {
            // Re-enables the button that onGranted and saveAppointment disabled.
            confirmView.setEnabled(true);
            saveOrderInfo = (SaveOrderInfo) msg.obj;
            // Compares against "1" on the constant side, so a null flag falls to the else branch
            // and opens the success page with a deadline of -1.
            if ("1".equals(saveOrderInfo.getIsNeedPay())) {
                payLastTime = StringUtils.parseLong(saveOrderInfo.getPayLastTime());
                this.wpayInfo = new WpayInfo(saveOrderInfo.getPayInfo(), saveOrderInfo.getPayType());
                // The countdown starts only for a positive limit. For example, payLastTime 900
                // starts it, while 0 leaves it at the reset state.
                if (payLastTime > 0) {
                    PayCountdown.getInstance().startCountdown(this, payLastTime, 0, null, null, -1);
                }
                // The pay info is handed over only when the fragment is attached; otherwise
                // wpayInfo is just kept on the activity.
                if (this.payFragment != null && this.payFragment.isAdded()) {
                    this.payFragment.handleWpayInfo(this.wpayInfo);
                }
            } else {
                openSuccessPage(-1L, true);
            }
        } else if (msg.what == R.id.save_appointment_action_failure) {
            confirmView.setEnabled(true);
            showToast(getErrorMessageOrDefault(msg.obj, getString(R.string.appointment_submit_failure)));
        } else if (msg.what == 2050) {
            // Message 2050 carries a LogicResult whose response data is a ReservationInfo. Its
            // paid flag is copied into the order before the success page opens.
            LogicResult result = (LogicResult) msg.obj;
            AdultModelObjectBaseInfo adultModelObjectBaseInfo = (AdultModelObjectBaseInfo) result.getResponse();
            ReservationInfo reservationInfo = (ReservationInfo) adultModelObjectBaseInfo.getData();
            saveOrderInfo.setPaySuccess(reservationInfo.paySuccess());
            openSuccessPage(getPayDeadline(), true);
        } else if (msg.what == 2051) {
            // Opens the success page with loadRequestSuccess false, so that page knows the detail
            // reload failed.
            openSuccessPage(getPayDeadline(), false);
        }
    }

    /**
     * Prefers the live countdown. When the countdown is finished, or it reports a non-zero
     * remaining time such as 120, that value is returned. When it is unfinished and reports 0, for
     * example because it never started, the parsed payLastTime is returned.
     */
    private long getPayDeadline() {
        if (PayCountdown.getInstance().isFinished() || PayCountdown.getInstance().getRemainingSeconds() != 0) {
            return PayCountdown.getInstance().getRemainingSeconds();
        }

        return payLastTime;
    }

    private void openSuccessPage(long deadline, boolean loadRequestSuccess) {
        AppointmentSuccessActivity.startWithPayResult(this, saveOrderInfo, deadline, loadRequestSuccess);
    }

    @Override
    public void onPayResult(boolean isSuccess) {
        // Marks that a pay result has arrived, then records the outcome on the saved order.
        payResultReceived = true;
        saveOrderInfo.setPaySuccess(isSuccess);
        openSuccessPage(getPayDeadline(), true);
    }

    private void requestPermission(int type) {
        // Stored before the request, because the callback only receives the outcome.
        actionType = type;
        permissionChecker.request(type, this);
    }

    @Override
    public void onGranted() {
        if (actionType == PermissionHelper.REQUEST_CODE_LOCATION) {
            // Counts each granted attempt. Because the count is never reset, locationError shows
            // its tip only from the fourth attempt onward.
            locationRetryCount++;
            // Disabled so a second tap cannot start another location request while one is running.
            confirmView.setEnabled(false);
            showLoading(getString(R.string.common_request_data_loading));
            // The location reply comes back through onLocationResult or locationError on this
            // activity.
            LocationManager2.getInstance().requestLocation(true, this, null);
        }
    }

    @Override
    public void onDenied() {
        dismissLoading();
        confirmView.setEnabled(true);
    }

    @Override
    public void onLocationResult(LocationInfo locationInfo) {
        // Kept in a field because saveAppointment reads the location from there, not from a
        // parameter.
        location = locationInfo;
        showLoading(getString(R.string.common_request_data_loading));
        saveAppointment();
    }

    @Override
    public void locationError(ErrorTypes type) {
        dismissLoading();
        confirmView.setEnabled(true);
        // For example, failures at counts 1, 2 and 3 fail silently with the button re-enabled, and
        // a failure at count 4 shows the tip.
        if (locationRetryCount > 3) {
            //只在尝试多次获取定位失败时才提示
            showErrorTip(getString(R.string.common_location_failure));
        }
    }

    private void saveAppointment() {
        // A null location stops the save with a toast, and no request is sent.
        if (location == null) {
            showToast(getString(R.string.common_location_failure));
            return;
        }

        // The location is sent to the server as a Gson JSON string. Date and time come from
        // paramsInfo's appointment time, which must be non-null.
        String locationJson = new Gson().toJson(location);
        AppointmentTimeInfo timeInfo = paramsInfo.getAppointmentTime();
        // Stays disabled until the save success or failure message re-enables it.
        confirmView.setEnabled(false);
        showProgressDialog(getString(R.string.common_save_data_loading), true);
        appointmentLogic.getSaveBespeak(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(), paramsInfo.getPriceId(),
                paramsInfo.getOldBespeakId(), locationJson, timeInfo.getDate(), timeInfo.getBeginTime(), timeInfo.getEndTime(), paramsInfo.getYyType(),
                payType, paramsInfo.getProductNo());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading indicator when the screen stops, so it is not left showing on return.
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These VoiceCodeController callbacks are empty, so voice-code events do nothing on this
     * screen.
     */
    @Override
    public void onSubmitCode(String code) {

    }

    @Override
    public void onRequestCode() {
    }
}
