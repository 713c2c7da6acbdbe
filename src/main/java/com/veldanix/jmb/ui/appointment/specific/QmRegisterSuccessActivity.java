/*
 * Shows the outcome of a submitted registration order: pay status, notices, vaccination station,
 * and either a queue number or a lottery wait row. start packs the SaveOrderInfo, remaining pay
 * seconds and whether the pay result is already known into the intent. When the result is unknown
 * the page requests registration detail through RecipientLogic and renders once the reply updates
 * paySuccess; otherwise it renders straight away. An unpaid order with time left runs the shared
 * PayCountdown, which is reset on the exits that call stopPayTimer.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.ui.appointment.CheckPayActivity;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;

public class QmRegisterSuccessActivity extends BasicActivity {
    /********************* 跳转与回传 *******************/
    private static final String TAG = "QmRegisterSuccessActivity";
    public static void start(Context context, SaveOrderInfo order, long countdownSeconds){
        // Passing true means the paySuccess already in the order is trusted and no detail request
        // is made.
        start(context,order,countdownSeconds,true);
    }

    public static void start(Context context, SaveOrderInfo order, long countdownSeconds, boolean hasGetPayResult){
        Intent intent = new Intent(context, QmRegisterSuccessActivity.class);
        intent.putExtra("saveAppointmentInfo", order);
        intent.putExtra("payLastTime", countdownSeconds);
        intent.putExtra("hasGetPayResult", hasGetPayResult);
        context.startActivity(intent);
        AppDroid.getInstance().logoutAndClear();
    }


    /********************* 控件 *******************/
    private RecipientLogic recipientLogic;

    private ImageView statusImage;
    private TextView payStatusText;

    private ReservationNoticeViewNew noticeView;

    private RelativeLayout stationLayout;
    private TextView stationNameText;

    private RelativeLayout lotteryLayout;
    private TextView lotteryNameText;

    private RelativeLayout rankingLayout;
    private TextView rankingNameText;
    private TextView rankingNoText;

    private TextView hasKnowText;
    private TextView continuePayText;

    private TextView payTipText;
    private Group payGroup;

    private SaveOrderInfo saveOrderInfo;
    /**
     * True only while this page has started PayCountdown, so stopPayTimer resets the shared
     * countdown only when this page owns it.
     */
    private boolean payTimerStarted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qm_register_success);
        // The shared countdown is reset first so one left running elsewhere cannot keep writing
        // while this page decides whether to start its own.
        PayCountdown.getInstance().reset();
        initViews();
        initData();
        setListeners();
    }


    @Override
    protected void initView() {
        recipientLogic = new RecipientLogic();
        recipientLogic.init(getHandler(),this.getLifecycle());
    }


    private void initViews() {
        statusImage = findViewById(R.id.image_status);
        payStatusText = findViewById(R.id.text_pay_status);
        noticeView = findViewById(R.id.notice_view);
        stationLayout = findViewById(R.id.rl_register_jz_station_layout);
        stationNameText = findViewById(R.id.text_jz_station_name);
        lotteryLayout = findViewById(R.id.rl_wait_lottery_layout);
        lotteryNameText = findViewById(R.id.text_lottery_name);
        rankingLayout = findViewById(R.id.rl_wait_ranking_layout);
        rankingNameText = findViewById(R.id.text_ranking_name);
        rankingNoText = findViewById(R.id.text_ranking_no);
        hasKnowText = findViewById(R.id.text_has_know);
        continuePayText = findViewById(R.id.text_continue_pay);
        payTipText = findViewById(R.id.text_pay_tip);
        payGroup = findViewById(R.id.group_pay);
    }

    private void initData() {
        setTitleBar(true,getString(R.string.specific_register_success),false);
        // The back icon becomes a home icon, matching finishPage, which goes to the main page.
        titleLeftButton.setImageResource(R.drawable.btn_back_to_home);
        saveOrderInfo = (SaveOrderInfo) getIntent().getSerializableExtra("saveAppointmentInfo");
        // A missing extra defaults to true, so the page renders from intent data without a
        // request.
        boolean hasGetPayResult = getIntent().getBooleanExtra("hasGetPayResult",true);
        if(!hasGetPayResult){
            showLoading(getString(R.string.common_request_data_loading));
            requestRegistrationDetail();
        }else{
            showPayStatus();
        }
    }

    private void showPayStatus(){
        closeLoadingView();
        boolean needPay = TextUtils.equals(saveOrderInfo.getIsNeedPay(),"1");
        // A missing extra gives -1, which is treated the same as no time left.
        long countdownSeconds = getIntent().getLongExtra("payLastTime",-1);
        // Example: need pay "1", unpaid, 300 seconds left shows the failure icon, continue-pay
        // button and a running countdown; with 0 seconds the pay group is hidden but continue-pay
        // stays visible; with no payment needed both status text and group are hidden.
        if(needPay && saveOrderInfo.isPaySuccess()){
            payStatusText.setText(getString(R.string.specific_pay_success));
            payGroup.setVisibility(View.GONE);
        }else if(needPay){
            statusImage.setImageResource(R.drawable.icon_submit_failure);
            payStatusText.setText(getString(R.string.specific_pay_failure));
            continuePayText.setVisibility(View.VISIBLE);
            if(countdownSeconds > 0){
                payTimerStarted = true;
                PayCountdown.getInstance().startCountdown(this,countdownSeconds,0L,payTipText,null, R.string.specific_pay_tip,"QmRegisterSuccessActivity");
                payGroup.setVisibility(View.VISIBLE);
            }else{
                payGroup.setVisibility(View.GONE);
            }
        }else{
            payGroup.setVisibility(View.GONE);
            payStatusText.setVisibility(View.GONE);
        }
        noticeView.setTitle(getString(R.string.register_notice_title));
        noticeView.applyLineSpacing();
        noticeView.setNotices(saveOrderInfo.getShowMsgList(),true);
        hasKnowText.setText(getString(R.string.specific_btn_has_know) );
        //接种站点
        stationLayout.setVisibility(View.VISIBLE);
        stationNameText.setText(saveOrderInfo.getStationName());
        String flag = saveOrderInfo.getFlag();
        // Flag "0" with a sort number shows the queue row; flag "0" without one shows the lottery
        // row; any other flag leaves both rows as the layout sets them.
        if(TextUtils.equals(flag,"0") && !TextUtils.isEmpty(saveOrderInfo.getSortNum())){
            //排号
            rankingLayout.setVisibility(View.VISIBLE);
            rankingNameText.setText(saveOrderInfo.getPersonName());
            rankingNoText.setText(saveOrderInfo.getSortNum());
        }else if(TextUtils.equals(flag,"0") && TextUtils.isEmpty(saveOrderInfo.getSortNum())){
            //摇号
            lotteryLayout.setVisibility(View.VISIBLE);
            lotteryNameText.setText(saveOrderInfo.getPersonName());
        }
    }

    /**
     * 请求接种登记详情
     */
    private void requestRegistrationDetail(){
       // The reply arrives in dispatchMessage as the getRegistrationDetailUrl success or failure
       // action.
       recipientLogic.loadRegistrationDetail(saveOrderInfo.getPersonCode(),
                        saveOrderInfo.getOrderId());
    }

    /**
     * 设置监听器
     */
    private void setListeners(){
        hasKnowText.setOnClickListener(this);
        continuePayText.setOnClickListener(this);
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.title_left_btn){
            finishPage();
        }else if(v.getId() == R.id.text_has_know){
            // The timer is stopped before leaving for the detail page, and finish keeps this page
            // off the back stack.
            stopPayTimer();
            AdultQmdjDetailActivity.start(QmRegisterSuccessActivity.this,saveOrderInfo.getPersonCode(),saveOrderInfo.getOrderId());
            finish();
        }else if(v.getId() == R.id.text_continue_pay){
            CheckPayActivity.startCheckPay(QmRegisterSuccessActivity.this,saveOrderInfo.getPersonCode(),saveOrderInfo.getOrderId(),"2");
            finish();
        }else if(v.getId() == R.id.loading_view){
            // Tapping the loading view retries the detail request after a failure.
            requestRegistrationDetail();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if(msg.what == R.id.getRegistrationDetailUrl_action_success){
            LogicResult lr = (LogicResult) msg.obj;
            RegistrationInfo info = (RegistrationInfo) ((AdultModelObjectBaseInfo)lr.getResult()).getData();
            // Only paySuccess is copied from the reply; every other field shown still comes from
            // the order passed in the intent.
            saveOrderInfo.setPaySuccess(info.paySuccess());
            showPayStatus();
        }else if(msg.what == R.id.getRegistrationDetailUrl_action_failure){
            showErrorTip(getErrorMessage(msg.obj));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, then finishPage still navigates home and
        // stops the timer.
        super.onBackPressed();
        finishPage();
    }

    private void finishPage(){
        navigateToMainPage();
        stopPayTimer();
    }

    private void stopPayTimer(){
        if(payTimerStarted){
            payTimerStarted = false;
            PayCountdown.getInstance().reset();
        }
    }


}
