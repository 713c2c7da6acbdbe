/*
 * Shows a confirmation screen for a registration and submits it directly, with no location step.
 * The ParamsInfo from the launching Intent supplies every request code. onCreate loads the check
 * info, and a successful reply sets the total price and adds the fragments. A confirm tap reads
 * the pay method from the pay fragment and calls saveRegister. On success, the order either starts
 * the pay countdown and passes WpayInfo to the pay fragment, or opens the success page. A pay
 * result or the registration detail reply also opens that page.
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

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckAppointmentInfo;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.ui.appointment.BasePayActivity;
import com.veldanix.jmb.ui.appointment.specific.fragment.AppointmentInfoFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.PayFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.SpecificBaseFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.VaccineInfoFragment;
import com.veldanix.jmb.ui.appointment.specific.helper.VaccineListConverter;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;

@TrackEvent
public class CheckRegisterInfoActivity extends BasePayActivity implements SpecificBaseFragment.OnSpecificActionListener {
    /**
     * Passed to startCountdown as an extra argument.
     */
    private static final String TAG = "CheckRegisterInfoActivity";

    private FrameLayout payLayout;
    private TextView totalPriceView;
    @TrackEvent(eventName = "1_30")
    private TextView confirmView;

    private AppointMentLogic appointmentLogic;
    private RecipientLogic recipientLogic;

    private ParamsInfo paramsInfo;
    private String payType;
    /**
     * Set only by a successful save. loadData, onPayResult and the detail-success branch read it,
     * so they depend on a save having succeeded.
     */
    private SaveOrderInfo saveOrderInfo;
    /**
     * Fallback value used by getPayDeadline when the countdown gives no remaining time.
     */
    private long payLastTime;

    public static void start(Context context, ParamsInfo paramsInfo) {
        Intent intent = new Intent(context, CheckRegisterInfoActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the appointment confirmation layout; this class has no notice view.
        setContentView(R.layout.activity_check_appointment_info);
        // Resets any earlier countdown so that a deadline from a previous order is not read here.
        PayCountdown.getInstance().reset();
        initViews();
        initData();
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
        payLayout = (FrameLayout) findViewById(R.id.frame_pay_layout);
        totalPriceView = (TextView) findViewById(R.id.text_total_price);

        confirmView = (TextView) findViewById(R.id.text_confirm);
        confirmView.setOnClickListener(this);
        confirmView.setText(getString(R.string.specific_btn_register_confirm));
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_check_register_info), false);
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
    }

    private void showFragments(final CheckAppointmentInfo info) {
        // "4" goes to the info and vaccine fragments, while the pay fragment below receives "2".
        AppointmentInfoFragment appointmentInfoFragment = AppointmentInfoFragment.newInstance("4", paramsInfo);
        VaccineInfoFragment vaccineInfoFragment = VaccineInfoFragment.newInstance("4", paramsInfo,
                VaccineListConverter.Companion.convert(info.getVaccineList()), info.getAllPrice());
        // A pay fragment exists only when the reply includes pay info; otherwise payType stays
        // null for saveRegister.
        PayTypeInfo payInfo = info.getPayInfo();
        if (payInfo != null) {
            this.payFragment = PayFragment.newInstance("2", paramsInfo, payInfo);
            this.payFragment.setListener(this);
        }

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.frame_appointment_layout, appointmentInfoFragment, "AppointmentInfoFragment");
        transaction.add(R.id.frame_vaccine_layout, vaccineInfoFragment, "VaccineInfoFragment");

        if (this.payFragment != null) {
            payLayout.setVisibility(View.VISIBLE);
            transaction.add(R.id.frame_pay_layout, this.payFragment, "PayFragment");
        }
        transaction.commitAllowingStateLoss();
        // Commits immediately so the pay fragment is attached before the save reply checks
        // isAdded.
        manager.executePendingTransactions();
    }

    private void loadCheckInfo() {
        // Unlike the appointment flow, no date is sent; the check request always gets a null date
        // here.
        String yyDate = null;
        appointmentLogic.getCheckAppointmentInfo(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(),
                paramsInfo.getYyType(), paramsInfo.getPriceId(), yyDate, paramsInfo.getProductNo());
    }

    @Override
    protected void loadData() {
        showLoading(getString(R.string.common_request_data_loading));
        String id = saveOrderInfo.getOrderId();
        // Reloads the registration by the order id from the save result; saveOrderInfo must be
        // set.
        recipientLogic.loadRegistrationDetail(paramsInfo.getPersonCode(), id);
    }

    @Override
    public void onClickEffective(View view) {
        super.onClickEffective(view);
        if (view.getId() == R.id.text_confirm) {
            if (this.payFragment != null) {
                // A blocked pay fragment shows a popup and returns, so nothing is submitted.
                if (this.payFragment.isPayBlocked()) {
                    PopupUtils.show(CheckRegisterInfoActivity.this, getString(R.string.specific_pay_type_null_tip));
                    return;
                }
                payType = this.payFragment.getPayMethod();
            }
            // Submits right after the tap. The confirm button is not disabled in this flow.
            showProgressDialog(getString(R.string.common_save_data_loading), true);
            appointmentLogic.saveRegister(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(),
                    paramsInfo.getPriceId(), payType, paramsInfo.getProductNo());
        } else if (view.getId() == R.id.loading_view) {
            loadCheckInfo();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == R.id.get_check_appointment_info_action_success) {
            CheckAppointmentInfo checkAppointmentInfo = (CheckAppointmentInfo) msg.obj;
            // A null reply or an empty vaccine list shows the error tip and keeps the loading
            // view.
            if (checkAppointmentInfo == null || StringUtils.isEmpty(checkAppointmentInfo.getVaccineList())) {
                showErrorTip(getString(R.string.common_request_data_error));
                return;
            }
            closeLoadingView();
            totalPriceView.setText(String.format(getString(R.string.specific_total_price), checkAppointmentInfo.getAllPrice()));
            showFragments(checkAppointmentInfo);
        } else if (msg.what == R.id.get_check_appointment_info_action_failure) {
            showErrorTip(getErrorMessage(msg.obj));
        } else if (msg.what == R.id.save_register_action_success) {
            saveOrderInfo = (SaveOrderInfo) msg.obj;
            // Only the exact string "1" enters the pay branch; null or any other value opens the
            // success page with a deadline of -1.
            if ("1".equals(saveOrderInfo.getIsNeedPay())) {
                payLastTime = StringUtils.parseLong(saveOrderInfo.getPayLastTime());
                this.wpayInfo = new WpayInfo(saveOrderInfo.getPayInfo(), saveOrderInfo.getPayType());
                // The countdown starts only for a positive limit, so a parsed 0 skips it and
                // getPayDeadline falls back to 0.
                if (payLastTime > 0) {
                    PayCountdown.getInstance().startCountdown(this, payLastTime, 0, null, null, -1, TAG);
                }
                // The pay info is passed only to an attached fragment; otherwise it stays on the
                // activity.
                if (this.payFragment != null && this.payFragment.isAdded()) {
                    this.payFragment.handleWpayInfo(wpayInfo);
                }
            } else {
                openSuccessPage(-1L, true);
            }
        } else if (msg.what == R.id.save_register_action_failure) {
            showToast(getErrorMessage(msg.obj));
        } else if (msg.what == R.id.getRegistrationDetailUrl_action_success) {
            LogicResult result = (LogicResult) msg.obj;
            AdultModelObjectBaseInfo adultModelObjectBaseInfo = (AdultModelObjectBaseInfo) result.getResponse();
            RegistrationInfo registrationInfo = (RegistrationInfo) adultModelObjectBaseInfo.getData();
            // The paid flag from the reloaded registration overrides the order's flag before the
            // page opens.
            saveOrderInfo.setPaySuccess(registrationInfo.paySuccess());
            openSuccessPage(getPayDeadline(), true);
        } else if (msg.what == R.id.getRegistrationDetailUrl_action_failure) {
            // The success page still opens on failure, with loadRequestSuccess false.
            openSuccessPage(getPayDeadline(), false);
        }
    }

    private void openSuccessPage(long deadline, boolean loadRequestSuccess) {
        QmRegisterSuccessActivity.start(this, saveOrderInfo, deadline, loadRequestSuccess);
    }

    /**
     * If the countdown is finished or reports a non-zero time such as 60, that time is returned.
     * If it is unfinished with 0 remaining, the saved payLastTime is returned.
     */
    private long getPayDeadline() {
        if (PayCountdown.getInstance().isFinished() || PayCountdown.getInstance().getRemainingSeconds() != 0) {
            return PayCountdown.getInstance().getRemainingSeconds();
        }

        return payLastTime;
    }

    @Override
    public void onPayResult(boolean isSuccess) {
        // Records that a pay result arrived and stores its outcome on the order before the success
        // page opens.
        payResultReceived = true;
        saveOrderInfo.setPaySuccess(isSuccess);
        openSuccessPage(getPayDeadline(), true);
    }
}
