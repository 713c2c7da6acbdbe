/*
 * Result page shown after an appointment order is saved, reporting the payment status and the
 * order's notices. The SaveOrderInfo comes from the intent. If the caller already has the pay
 * result, the page renders at once; otherwise it loads the order through RecipientLogic and
 * renders when the reply reaches dispatchMessage. For an unpaid order with time left, it runs the
 * shared PayCountdown, and hasPendingPay records this so the exit paths can stop it. The buttons
 * lead to the order detail page, to continued payment, or back to the main page.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.ui.appointment.CheckPayActivity;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;

/**
 * 预约成功后提示页
 */
public class AppointmentSuccessActivity extends BasicActivity {

    private ReservationNoticeViewNew noticeView;

    private RecipientLogic recipientLogic;
    private TextView knowButton, continuePayButton, payStatusText, payTipText;
    private SaveOrderInfo saveOrderInfo;
    private ImageView statusImage;
    private Group payGroup;
    /**
     * Kept so refreshPayStatus can read payLastTime from it later, including after the
     * asynchronous reload.
     */
    private Intent intent;
    private boolean hasPendingPay;//是否有未支付的

    /**
     * Assumes the pay result is already known, so the page renders without reloading.
     */
    public static void start(Context context,
                             SaveOrderInfo saveOrderInfo,
                             long payLastTime) {
        startWithPayResult(context, saveOrderInfo, payLastTime, true);
    }

    public static void startWithPayResult(Context context, SaveOrderInfo saveOrderInfo, long payLastTime, boolean hasGetPayResult) {
        Intent intent = new Intent(context, AppointmentSuccessActivity.class);
        intent.putExtra("saveAppointmentInfo", saveOrderInfo);
        intent.putExtra("payLastTime", payLastTime);
        intent.putExtra("hasGetPayResult", hasGetPayResult);
        context.startActivity(intent);
        AppDroid.getInstance().logoutAndClear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success);
        // PayCountdown is a shared singleton, so any leftover countdown is reset before this page
        // can start its own.
        PayCountdown.getInstance().reset();
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initView() {
        recipientLogic = new RecipientLogic();
        recipientLogic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        statusImage = findViewById(R.id.image_status);
        payStatusText = findViewById(R.id.text_pay_status);
        noticeView = findViewById(R.id.notice_view);
        knowButton = findViewById(R.id.text_has_know);
        continuePayButton = findViewById(R.id.text_continue_pay);
        payTipText = findViewById(R.id.text_pay_tip);
        payGroup = findViewById(R.id.group_pay);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_appointment_success), false);
        titleLeftButton.setImageResource(R.drawable.btn_back_to_home);

        intent = getIntent();
        saveOrderInfo = (SaveOrderInfo) intent.getSerializableExtra("saveAppointmentInfo");
        // Defaults to true, so an intent without the flag renders immediately from the passed
        // order.
        boolean hasGetPayResult = intent.getBooleanExtra("hasGetPayResult", true);
        if (!hasGetPayResult) {
            showLoading(getString(R.string.common_request_data_loading));
            requestOrderInfo();
        } else {
            refreshPayStatus();
        }
    }

    private void refreshPayStatus() {
        // Needed when this runs after the reload started in initData, which showed a loading view.
        closeLoadingView();
        // TextUtils.equals also accepts a null flag, and null counts as no payment needed.
        boolean needPay = TextUtils.equals(saveOrderInfo.getIsNeedPay(), "1");
        // The value is -1 when the extra is absent. Like 0, it skips the countdown below.
        long payLastTime = intent.getLongExtra("payLastTime", -1);
        // There are three cases: paid, payable but unpaid, and no payment. For example, flag "1",
        // not paid and payLastTime 0 give the failure icon and text with the continue button
        // shown, but the pay group hidden.
        if (needPay && saveOrderInfo.isPaySuccess()) {
            payStatusText.setText(getString(R.string.specific_pay_success));
            payGroup.setVisibility(View.GONE);
        } else if (needPay) {
            statusImage.setImageResource(R.drawable.icon_submit_failure);
            payStatusText.setText(getString(R.string.specific_pay_failure));
            continuePayButton.setVisibility(View.VISIBLE);
            if (payLastTime > 0) {
                // Marks the countdown as started so cancelPayTimer knows to reset it.
                hasPendingPay = true;
                PayCountdown.getInstance().startCountdown(this, payLastTime, 0L, payTipText, null, R.string.specific_pay_tip);
                payGroup.setVisibility(View.VISIBLE);
            } else {
                payGroup.setVisibility(View.GONE);
            }
        } else {
            payGroup.setVisibility(View.GONE);
            payStatusText.setVisibility(View.GONE);
        }
        noticeView.applyLineSpacing();
        noticeView.setNotices(saveOrderInfo.getShowMsgList(), true);
    }

    private void requestOrderInfo() {
        recipientLogic.loadBespeak(saveOrderInfo.getPersonCode(), saveOrderInfo.getOrderId());
    }

    private void bindListeners() {
        knowButton.setOnClickListener(this);
        continuePayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.title_left_btn) {
            finishPage();
        } else if (id == R.id.text_has_know) {
            cancelPayTimer();
            MineAppointMentDetailActivity.start(
                    this,
                    saveOrderInfo.getPersonCode(),
                    saveOrderInfo.getOrderId());
           finish();
        } else if (id == R.id.text_continue_pay) {
            CheckPayActivity.startCheckPay(this,
                    saveOrderInfo.getPersonCode(),
                    saveOrderInfo.getOrderId(), "1");
            finish();
        } else if (view.getId() == R.id.loading_view) {
            requestOrderInfo();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Message 2050 carries a LogicResult whose result wraps a ReservationInfo. Only its pay
        // flag is copied into saveOrderInfo before the page is rendered again.
        if (msg.what == 2050) {
            LogicResult result = (LogicResult) msg.obj;
            ReservationInfo reservationInfo =
                    (ReservationInfo) ((AdultModelObjectBaseInfo) result.getResult()).getData();
            saveOrderInfo.setPaySuccess(reservationInfo.paySuccess());
            refreshPayStatus();
        } else if (msg.what == 2051) {
            // Message 2051 shows an error tip built from the message payload, and the page is not
            // rendered.
            showErrorTip(getErrorMessage(msg.obj));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, and the page then still goes to the main page and stops
        // the countdown.
        finishPage();
    }

    /**
     * 关闭页面，跳转到首页
     */
    private void finishPage() {
        navigateToMainPage();
        cancelPayTimer();
    }

    /**
     * 取消支付倒计时
     */
    private void cancelPayTimer() {
        // Resets only when this page started a countdown, and clears the flag, so repeated exits
        // reset it once.
        if (hasPendingPay) {
            hasPendingPay = false;
            PayCountdown.getInstance().reset();
        }
    }
}
