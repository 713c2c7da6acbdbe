/*
 * Shows one vaccination appointment and lets the user cancel it, cancel it and request a refund,
 * pay, reschedule or sign in. onCreate binds the views and reads the child and reservation codes
 * from the Intent. It then asks PayMentLogic for the reservation detail. Both logic objects report
 * back as Messages, and handleMessage fills the screen by message code. updateButtons stores the
 * chosen button state as a tag that onClick later reads to pick a dialog or screen. A successful
 * cancel, refund or sign-in leads back to the main page.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.util.List;

/**
 * 我的预约详情界面
 */

public class MineAppointMentDetailActivity extends BasicActivity {

    /**
     * updateButtons stores these states as Integer tags on both buttons, and onClick reads them
     * back. Calling updateButtons with isShow false and -1 hides the buttons but leaves the old
     * tags in place.
     */
    private static final int STATE_CANCEL = 0; // 待接种取消
    private static final int STATE_CANCEL_REFUND = 1;//取消并申请退费
    private static final int STATE_PAY = 2; // 待支付

    private ScrollView scrollView;
    /**
     * Non-null only when the caller passed a serialized AppointMentInfo. onBackPressed uses this
     * to choose between a normal back and a jump to the main page, and the pay button reads the
     * station description from it.
     */
    private AppointMentInfo appointMentInfo; // 预约列表传下来的信息
    /**
     * Only when this is true does the 2112 branch show or hide the reschedule bar by canEditTime;
     * otherwise bottomEditView keeps whatever visibility the layout gives it.
     */
    private boolean isFromAppointmentList = false; // 是否是从预约列表进来的
    private String childCode;// 孩子编码
    private String reservationCode;// 预约编码
    /**
     * Starts as an empty object but is replaced by the payload of message 2050, which may be null.
     */
    private AppointMentDetailInfo appointMentDetail = new AppointMentDetailInfo();
    private LinearLayout displayCodeView;
    private TextView appointmentCodeText;

    // 基本信息
    private TextView nameText, childCodeText, stationText, departmentDetailsText, timeText;
    private TextView orderDescText;
    private LinearLayout tipsView, tipsContainerView;
    private TextView tipsText;

    // Button
    private RelativeLayout rightView;
    private TextView leftButton, rightButton;
    private LinearLayout buttonContainerView;

    // 支付情况
    private LinearLayout totalPriceView;
    private LinearLayout payStatusView;
    private TextView payStatusText;
    private LinearLayout payCodeView;
    private TextView payOrderCodeText, allPriceText;

    // 疫苗列表
    private LinearLayout vaccineContainerView;
    private List<List<NextVaccineInfo>> vaccineGroups;
    private LinearLayout bottomEditView;
    private ImageView changeTimeImage;
    /**
     * Set by message 2112 and null until then. The reschedule click checks for null and returns
     * early; the department-details click reads its station code.
     */
    private ReservationDetailsWithPayInfo reservationDetail;
    /**
     * Payment flag taken from the "ispay" extra. If it is empty when message 2064 arrives, it is
     * filled from the stored child record, and its value "0" or "1" then decides which detail
     * request is sent.
     */
    private String isPay;
    private RelativeLayout cancelView;
    private PayMentLogic payMentLogic;


    /**
     * Registers both logic objects with this activity's handler and lifecycle, so their results
     * come back as Messages to handleMessage.
     */
    @Override
    protected void initLogic() {
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());
        payMentLogic = new PayMentLogic();
        payMentLogic.register(getHandler(), getLifecycle());
    }

    private AppointMentLogic appointMentLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail_layout);
        // Views are bound first so every field that initData and the result handlers write into
        // already exists.
        initViews();
        initData();
        // The activity itself is the click listener for these four views; every click is routed
        // through onClick by view id.
        initListeners();
    }
    private void initViews() {
        scrollView = findViewById(R.id.scrollView);
        displayCodeView = findViewById(R.id.ll_appointment_display_code_view);
        appointmentCodeText = findViewById(R.id.tv_appointment_code);
        nameText = findViewById(R.id.tv_name);
        childCodeText = findViewById(R.id.tv_child_code);
        stationText = findViewById(R.id.tv_station);
        departmentDetailsText = findViewById(R.id.tv_department_details);
        timeText = findViewById(R.id.tv_time);
        tipsView = findViewById(R.id.ll_tips_view);
        tipsContainerView = findViewById(R.id.ll_tips_container_view);
        tipsText = findViewById(R.id.tipsTv);
        rightView = findViewById(R.id.rl_right_view);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        buttonContainerView = findViewById(R.id.ll_btn_view);
        totalPriceView = findViewById(R.id.rl_total_price_view);
        payStatusView = findViewById(R.id.ll_pay_status_view);
        payStatusText = findViewById(R.id.tv_pay_status);
        payCodeView = findViewById(R.id.ll_pay_code_view);
        payOrderCodeText = findViewById(R.id.tv_pay_order_code);
        allPriceText = findViewById(R.id.tv_all_price);
        vaccineContainerView = findViewById(R.id.ll_vaccine_container_view);
        bottomEditView = findViewById(R.id.ll_bottom_edit_view);
        changeTimeImage = findViewById(R.id.img_gq);
        cancelView = findViewById(R.id.rl_cancel_view);
        orderDescText = findViewById(R.id.order_desc);
    }

    @SuppressLint("NewApi")
    private void initData() {

        setTitleBar(true, "预约详情", false);

        // Records whether the caller was the appointment list; it defaults to false when the extra
        // is absent.
        isFromAppointmentList = getIntent().getBooleanExtra("is_from_appointment_list", false);

        Object object =  getIntent().getSerializableExtra("AppointMentInfo");

        // A serialized AppointMentInfo takes precedence over the "child_code" and
        // "reservation_code" string extras. If neither source is present, both codes stay null and
        // the request is sent with nulls.
        if (object != null) {
            appointMentInfo = (AppointMentInfo) object;
            childCode = appointMentInfo.getChildCode();
            reservationCode = appointMentInfo.getReservationCode();
        } else {
            childCode = getIntent().getStringExtra("child_code");
            reservationCode = getIntent().getStringExtra("reservation_code");
        }

        // Clears the app-wide pending appointment held on AppDroid when this screen opens.
        AppDroid.getInstance().pendingAppointment = null;

        loadPayStatus();
    }
    /**
     * Re-reads the "ispay" extra and requests the payment-aware reservation detail. The
     * loading-view click in onClick calls this again as its retry.
     */
    private void loadPayStatus(){
        isPay = getIntent().getStringExtra("ispay");
        payMentLogic.getReservationDetail(reservationCode,childCode);
    }

    private void initListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        changeTimeImage.setOnClickListener(this);
        departmentDetailsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn:
                // Sign-in goes ahead only while the title's right button is visible. The
                // reservation code is kept on AppDroid so onActivityResult can read it back when
                // the scanner returns under request code 1000.
                if (titleRightButton.getVisibility() == View.VISIBLE) {// 签到
                    AppDroid.getInstance().signReservationCode = reservationCode;
                    Intent intent1 = new Intent(this, CaptureActivity.class);
                    intent1.putExtra("sweep_type", "1002");
                    startActivityForResult(intent1, 1000);
                }
                break;
            case R.id.loading_view:
                //网络错误请求
                loadPayStatus();
                break;
            case R.id.tv_department_details:
                // Opens the station detail for reservationDetail's station. The 2112 branch shows
                // this text only when that station code is non-empty.
                Intent intent1 = new Intent(this, InoculationPointDetialActivity.class);
                intent1.putExtra("station_code", reservationDetail.getStationCode());
                intent1.putExtra("currentStatus", "3");
                startActivity(intent1);
                break;
            case R.id.tv_left:
                // Reads the state tag set by updateButtons. STATE_CANCEL and STATE_PAY both ask
                // for a plain cancel, while STATE_CANCEL_REFUND asks for cancel-and-refund.
                int status = (int) leftButton.getTag();
                switch (status) {
                    case STATE_CANCEL:
                        showTipDialog(getResources().getString(R.string.appointment_cancel_tips));
                        break;
                    case STATE_CANCEL_REFUND:
                        showCancelPayDialog();
                        break;
                    case STATE_PAY:
                        showTipDialog(getResources().getString(R.string.appointment_cancel_tips));
                        break;
                }
                break;
            case R.id.tv_right:
                // Reads leftButton's tag for the right button too; updateButtons always writes the
                // same state to both, so the value matches. Only STATE_PAY opens the payment
                // screen.
                int status2 = (int) leftButton.getTag();
                if (status2 == STATE_PAY) {
                    Intent intent = new Intent(this, PayCheckAppointMentActivity.class);
                    intent.putExtra("reservation_code", reservationCode);
                    startActivity(intent);
                }
                break;
            case R.id.btn_cancel_appoint_ment:// 直接按钮点击
                showTipDialog("是否确定取消预约");
                break;
            case R.id.img_gq:// 去改期
                if (reservationDetail == null) {
                    return;
                }
                Intent intent = new Intent(this, CheckAppointMentActivity.class);
                intent.putExtra("reservation_code", reservationDetail.getReservationCode());
                intent.putExtra("station_code", reservationDetail.getStationCode());
                intent.putExtra("child_code", reservationDetail.getChildCode());
                // Carries four leading spaces. For example, begin 08:00 and end 09:00 give "
                // 08:00-09:00", the same spacing the 2112 branch uses for the displayed time.
                String beginEnd = "    " + reservationDetail.getBeginTime() + "-" + reservationDetail.getEndTime();
                intent.putExtra("time", reservationDetail.getDate());
                intent.putExtra("begin_end", beginEnd);
                AppointMentDateInfo appointMentDateInfo = new AppointMentDateInfo();
                // DateInfo is a non-static inner class, so it has to be created through an
                // AppointMentDateInfo instance.
                AppointMentDateInfo.DateInfo dateInfo = appointMentDateInfo.new DateInfo();
                dateInfo.setBeginTime(reservationDetail.getBeginTime());
                dateInfo.setEndTime(reservationDetail.getEndTime());
                intent.putExtra("DateInfo", dateInfo);
                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> reservationVaccineInfos = reservationDetail.getVaccineList();
                String vaccineCode = null;
                if (reservationVaccineInfos != null && reservationVaccineInfos.size() > 0) {
                    StringBuilder vaccineBuilder = new StringBuilder();
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineInfo : reservationVaccineInfos) {
                        vaccineBuilder.append(vaccineInfo.getVaccineCode() + ",");
                    }
                    // Joins the vaccine codes with commas and then drops the trailing comma; codes
                    // A and B give "A,B".
                    vaccineCode = vaccineBuilder.toString().substring(0, vaccineBuilder.toString().length() - 1);
                }
                // A null or empty vaccine list leaves vaccineCode null, which stops rescheduling
                // with a toast. A single vaccine with an empty code also ends up empty here: ","
                // trims to "".
                if (TextUtils.isEmpty(vaccineCode)) {
                    showToast("数据有误");
                    return;
                }
                intent.putExtra("vaccine_code", vaccineCode);
                intent.putExtra("is_from_edit_time", true);
                startActivity(intent);
                break;
            case R.id.btn_cancel:// 直接按钮点击
                showTipDialog(getResources().getString(R.string.appointment_cancel_tips));
                break;
            case R.id.btn_cancel_pay:// 支付按钮点击
                showCancelPayDialog();
                break;
            case R.id.btn_pay:// 支付按钮点击
                // Unlike the tv_right path, this one also passes station_desc, but only when the
                // screen was opened with an AppointMentInfo.
                Intent intent2 = new Intent(this, PayCheckAppointMentActivity.class);
                intent2.putExtra("reservation_code", reservationCode);
                if (null != appointMentInfo) {
                    intent2.putExtra("station_desc", appointMentInfo.getStationDesc());
                }
                startActivity(intent2);
                break;
        }

    }

    /**
     * Builds a two-button confirm dialog. Only the confirm button sends the cancel request, using
     * the current reservationCode; the progress indicator stays up until a result message arrives.
     */
    private void showTipDialog(String tips) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tipTitle = (TextView) dialog.findViewById(R.id.tv_error_title);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView confirmButton = (TextView) dialog.findViewById(R.id.tv_relogin);
        tipTitle.setText(tips);
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgress("正在取消预约 ", true);
                appointMentLogic.cancelAppointment(reservationCode);
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for a successful return from the sign-in scan (request code 1000) that
        // carries data. The scanned text comes from the qr_code_value extra.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && null != data) {
            String qr_code_value = data.getStringExtra("qr_code_value");
            showProgress("正在签到，请稍等！", true);
            // This signs in with the childCode of this reservation.
            appointMentLogic.signIn(AppDroid.getInstance().signReservationCode, qr_code_value, childCode);
        }
    }

    /**
     * Each case handles one logic result by msg.what, and msg.obj is cast to the type that branch
     * expects. A message code and its payload type must therefore stay paired with what the logic
     * classes send, or the cast fails.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        LogicResult logicResult;
        switch (msg.what) {
            // Shows the message text in the load-error view, or the default text when there is no
            // payload; case 2065 does the same.
            case 2051: {
                String errorMsg = "获取数据失败";
                if (null != msg.obj) {
                    errorMsg = msg.obj.toString();
                }
                showLoadError(errorMsg);
                break;
            }
            case 2065: {
                String errorMsg = "获取数据失败";
                if (null != msg.obj) {
                    errorMsg = msg.obj.toString();
                }
                showLoadError(errorMsg);
                break;
            }
            // Only shows a toast, either the payload text or a default; the screen state is left
            // unchanged.
            case 2059: {

                showToast(msg.obj != null ? msg.obj.toString() : "数据异常！");

                break;
            }
            // Fills the screen from AppointMentDetailInfo, which has no payment fields. Pay
            // status, order code and total price are hidden, vaccine names arrive as one
            // comma-separated string, and the only possible button is plain cancel, shown when
            // canCancel is "1".
            case 2050: {
                appointMentDetail = (AppointMentDetailInfo) msg.obj;
                if (appointMentDetail != null) {
                    scrollView.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(appointMentDetail.getAppointmentCode())) {
                        displayCodeView.setVisibility(View.GONE);
                    } else {
                        displayCodeView.setVisibility(View.VISIBLE);
                        appointmentCodeText.setText(appointMentDetail.getAppointmentCode());
                    }
                    payStatusView.setVisibility(View.GONE);
                    payCodeView.setVisibility(View.GONE);
                    totalPriceView.setVisibility(View.GONE);
                    String childName = appointMentDetail.getChildName();
                    // This local variable shadows the childCode field, so the field keeps the
                    // value read from the Intent.
                    String childCode = appointMentDetail.getChildCode();
                    String stationName = appointMentDetail.getStationName();
                    String vaccineText = appointMentDetail.getVaccineNames();
                    // Joins the date and times with a single space, e.g. "D 08:00-09:00", whereas
                    // the 2112 branch uses four spaces.
                    String time = appointMentDetail.getDate() + " " + appointMentDetail.getBeginTime() + "-" + appointMentDetail.getEndTime();
                    String tips = appointMentDetail.getTips();
                    showBasicInfo(childName, childCode, stationName, time, tips);

                    // Clears earlier rows so a repeated message does not add the vaccines twice.
                    vaccineContainerView.removeAllViews();
                    if (!TextUtils.isEmpty(vaccineText)) {
                        // "A,B" yields two rows. "A,,B" yields three, the middle one blank,
                        // because split keeps empty pieces between commas.
                        String[] vaccineArray = vaccineText.split(",");
                        for (String s : vaccineArray) {
                            View vaccineItemView = LayoutInflater.from(this).inflate(R.layout.ll_tv_order_vaccine_item_view_layout, null);
                            // A padding of 5 dp is converted to pixels for each side.
                            vaccineItemView.setPadding(DensityUtil2.dip2px(this, 5f), DensityUtil2.dip2px(this, 5f), DensityUtil2.dip2px(this, 5f), DensityUtil2.dip2px(this, 5f));
                            vaccineItemView.setBackgroundResource(R.drawable.bg_appoint_vaccine_cost);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, DensityUtil2.dip2px(this, 10f), 0, 0);
                            vaccineItemView.setLayoutParams(layoutParams);

                            TextView vaccineNameTv = vaccineItemView.findViewById(R.id.tv_vaccine_name);
                            vaccineNameTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            vaccineNameTv.setText(s);
                            vaccineContainerView.addView(vaccineItemView);
                        }
                    }

                    //显示按钮信息
                    updateButtons(TextUtils.equals("1", appointMentDetail.getCanCancel()), STATE_CANCEL, null);
                    hideLoading();
                } else {
                    showLoadError("获取数据失败，请点击重试！");
                }
                break;
            }
            case 2112: {
                // Fills the screen from the payment-aware ReservationDetailsWithPayInfo. The
                // object is also kept in reservationDetail for the reschedule and station-detail
                // clicks.
                reservationDetail = (ReservationDetailsWithPayInfo) msg.obj;
                if (reservationDetail != null) {
                    scrollView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(reservationDetail.getStationCode())) {
                        departmentDetailsText.setVisibility(View.VISIBLE);
                    } else {
                        departmentDetailsText.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(reservationDetail.getAppointmentCode())) {
                        displayCodeView.setVisibility(View.GONE);
                    } else {
                        displayCodeView.setVisibility(View.VISIBLE);
                        appointmentCodeText.setText(reservationDetail.getAppointmentCode());
                    }
                    allPriceText.setText("¥" + reservationDetail.getTotalPrice());
                    // 显示支付信息
                    if (TextUtils.isEmpty(reservationDetail.getPayStatus())) {
                        payStatusView.setVisibility(View.GONE);
                    } else {
                        payStatusView.setVisibility(View.VISIBLE);
                        // StringUtils.setPayStatusText receives both the status text and its code
                        // to set payStatusText.
                        StringUtils.setPayStatusText(this, payStatusText, reservationDetail.getPayStatus(), reservationDetail.getPayStatusCode());
                    }

                    if (!TextUtils.isEmpty(reservationDetail.getPayOrderCode())) {
                        payCodeView.setVisibility(View.VISIBLE);
                        payOrderCodeText.setText(reservationDetail.getPayOrderCode());
                    } else {
                        payCodeView.setVisibility(View.GONE);
                    }
                    // 基本信息
                    String childName = reservationDetail.getChildName();
                    // This local variable shadows the childCode field, so the field is not updated
                    // from the detail.
                    String childCode = reservationDetail.getChildCode();
                    String stationName = reservationDetail.getStationName();
                    String tips = reservationDetail.getTips();
                    String time = reservationDetail.getDate() + "    " + reservationDetail.getBeginTime() + "-" + reservationDetail.getEndTime();
                    showBasicInfo(childName, childCode, stationName, time, tips);
                    // 显示疫苗列表
                    if (reservationDetail.getVaccineList() != null) {
                        showVaccineList(reservationDetail.getVaccineList());
                    }
                    //显示按钮信息
                    if (TextUtils.equals("1", reservationDetail.getCanRefund())) {//退款
                        updateButtons(true, STATE_CANCEL_REFUND, reservationDetail);
                    } else if ("1".equals(reservationDetail.getCanCancel()) && "-1".equals(reservationDetail.getCanPay())) {
                        updateButtons(true, STATE_CANCEL, null);
                    } else if ("1".equals(reservationDetail.getCanCancel()) || "1".equals(reservationDetail.getCanPay())) {
                        updateButtons(true, STATE_PAY, reservationDetail);
                    } else {
                        updateButtons(false, -1, null);
                    }
                    if (isFromAppointmentList) {
                        bottomEditView.setVisibility(TextUtils.equals("1", reservationDetail.getCanEditTime()) ? View.VISIBLE : View.GONE);
                    }
                    //退款说明
                    if (!TextUtils.isEmpty(reservationDetail.getOrderDesc())) {
                        cancelView.setVisibility(View.VISIBLE);
                        orderDescText.setText(reservationDetail.getOrderDesc());
                    } else {
                        cancelView.setVisibility(View.GONE);
                    }
                }
                // Runs even when the payload is null, so a null detail just clears the loading
                // view, unlike 2050, which shows a retry error.
                hideLoading();
                break;
            }
            case 2058://签到
                logicResult = (LogicResult) msg.obj;
                // A non-empty message counts as success and leads to the main page. A null result
                // or an empty message shows a failure toast and stays here.
                if (logicResult != null && !StringUtils.isEmpty(logicResult.getMessage())) {
                    showToast(logicResult.getMessage());
                    navigateToMain();
                } else {
                    showToast("签到失败");
                }
                break;
            case 2113:
                // Casts the payload to String for the message, or uses the retry prompt when the
                // payload is null.
                showMessage(msg.obj != null ? (String) msg.obj : "获取疫苗信息失败，请重试！", true);
                break;
            case 2054: {//取消预约
                // The success toast needs a payload, but navigation to the main page happens
                // either way. Case 2118 follows the same pattern for cancel-and-refund.
                if (null != msg.obj) {
                    LogicResult result = (LogicResult) msg.obj;
                    showToast(StringUtils.isEmpty(result.getMessage()) ? "取消成功" : result.getMessage());
                }
                navigateToMain();
                break;
            }
            case 2055://取消预约
                // The failure payload is cast to String. The screen stays so the user can try
                // again; case 2119 does the same for the refund path.
                showToast(msg.obj != null ? (String) msg.obj : "取消失败");
                break;
            case 2118://取消预约并申请退款成功
                if (null != msg.obj) {
                    LogicResult result = (LogicResult) msg.obj;
                    showToast(StringUtils.isEmpty(result.getMessage()) ? "取消预约并申请退款成功" : result.getMessage());
                }
                navigateToMain();
                break;
            case 2119://取消预约并申请退款失败
                showToast(msg.obj != null ? (String) msg.obj : "取消预约并申请退款失败");
                break;
            case 2064://获取孩子信息
                // For a child whose is_has_vaccine is "1", the pay flag picks the request. "0"
                // asks AppointMentLogic for the payment-free detail using the logged-in user's
                // code. "1" asks PayMentLogic. Any other value sends nothing.
                ChildrenInfo childInfos = (ChildrenInfo) msg.obj;
                if (childInfos != null) {
                    if (childInfos.getIs_has_vaccine().equals("1")) {
                        setTitleBar(true, "预约详情", false);
                        if (TextUtils.isEmpty(isPay)) {
                            // Falls back to the locally stored record of this child for the
                            // logged-in user.
                            isPay = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getLoginUser(), childCode).getIspay();
                        }
                        if (TextUtils.equals("0", isPay)) {
                            appointMentLogic.getAppointmentDetail(AppDroid.getInstance().getLoginUser().getUserCode(), childInfos.getReservation_code());
                        } else if (TextUtils.equals("1", isPay)) {
                            payMentLogic.getReservationDetail(childInfos.getReservation_code(), childCode);
                        }
                    }
                    // reservationCode is replaced only after the requests above are sent, and
                    // those requests already use the child's reservation code directly.
                    reservationCode = childInfos.getReservation_code();
                } else showLoadError("获取数据失败，请点击重试！");
                break;
        }
    }

    /**
     * 显示基本信息
     */
    private void showBasicInfo(String childName, String childNumber, String clinicName, String time, String tips) {
        nameText.setText(childName);
        childCodeText.setText(childNumber);
        stationText.setText(clinicName);
        timeText.setText(time);
        if (!TextUtils.isEmpty(tips)) {
            tipsContainerView.setVisibility(View.VISIBLE);
            tipsText.setText(tips);
        } else {
            tipsContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示按钮信息
     */
    private void updateButtons(boolean isShow, int state, ReservationDetailsWithPayInfo reservationDetailsWithPayInfo) {
        if (!isShow) {
            buttonContainerView.setVisibility(View.GONE);
        } else {
            buttonContainerView.setVisibility(View.VISIBLE);
            if (state == STATE_CANCEL) {
                leftButton.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
                leftButton.setText("取消预约");
            } else if (state == STATE_CANCEL_REFUND) {
                leftButton.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
                leftButton.setText("取消预约并申请退款");
            } else if (state == STATE_PAY) {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText("取消预约");
                rightButton.setText("去支付");
                if (reservationDetailsWithPayInfo != null) {
                    if ("1".equals(reservationDetailsWithPayInfo.getCanCancel())) {
                        leftButton.setEnabled(true);
                    } else {
                        leftButton.setEnabled(false);
                    }
                    if ("1".equals(reservationDetailsWithPayInfo.getCanPay())) {
                        rightButton.setEnabled(true);
                    } else {
                        rightButton.setEnabled(false);
                    }
                }
            }
            // Both buttons get the same state, which is why onClick can read it from leftButton
            // for either button.
            leftButton.setTag(state);
            rightButton.setTag(state);
        }
    }

    /**
     * 显示疫苗列表
     */
    private void showVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> vaccineItems) {
        if (vaccineItems != null && vaccineItems.size() > 0) {
            vaccineContainerView.removeAllViews();
            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineGroupInfo : vaccineItems) {
                View vaccineGroupView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
                TextView divider = vaccineGroupView.findViewById(R.id.tv_divider);
                LinearLayout llTop = vaccineGroupView.findViewById(R.id.ll_select_top_view);
                LinearLayout item = vaccineGroupView.findViewById(R.id.ll_vaccine_info_view);
                TextView typeTv = vaccineGroupView.findViewById(R.id.tv_type);
                TextView projectName = vaccineGroupView.findViewById(R.id.project_name);
                TextView desTv = vaccineGroupView.findViewById(R.id.project_sub_name);
                TextView projectCost = vaccineGroupView.findViewById(R.id.project_cost);
                LinearLayout ll = vaccineGroupView.findViewById(R.id.ll_vaccine_other_cost_container_view);
                TextView xiaoJiPrice = vaccineGroupView.findViewById(R.id.tv_xiaoji);
                ImageButton btnSelect = vaccineGroupView.findViewById(R.id.btn_select);
                RelativeLayout rl_xiaoji = vaccineGroupView.findViewById(R.id.rl_xiaoji_view);
                LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                itemLayoutParams.leftMargin = DensityUtil2.dip2px(this, 5);
                item.setLayoutParams(itemLayoutParams);
                llTop.setVisibility(View.GONE);
                btnSelect.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                // "进口" shows the type badge enabled and "国产" shows it disabled; any other type,
                // including null, hides it.
                if ("进口".equals(vaccineGroupInfo.getVaccineType())) {
                    typeTv.setVisibility(View.VISIBLE);
                    typeTv.setEnabled(true);
                } else if ("国产".equals(vaccineGroupInfo.getVaccineType())) {
                    typeTv.setVisibility(View.VISIBLE);
                    typeTv.setEnabled(false);
                } else {
                    typeTv.setVisibility(View.GONE);
                }
                // Name X with specification 0.5ml and dose 2 gives "X-0.5ml(第2剂次)". A status of
                // "0" then appends "(未接种)", and any other non-empty status appends "(已接种)".
                StringBuilder projectNameBuilder = new StringBuilder();
                projectNameBuilder.append(vaccineGroupInfo.getVaccineName());
                if (!StringUtils.isEmpty(vaccineGroupInfo.getDoseNumber()) && !StringUtils.isEmpty(vaccineGroupInfo.getSpecification())) {
                    projectNameBuilder.append("-")
                            .append(vaccineGroupInfo.getSpecification())
                            .append("(第")
                            .append(vaccineGroupInfo.getDoseNumber())
                            .append("剂次)");
                } else if (!StringUtils.isEmpty(vaccineGroupInfo.getSpecification())) {
                    projectNameBuilder.append("-")
                            .append(vaccineGroupInfo.getSpecification());
                } else if (!StringUtils.isEmpty(vaccineGroupInfo.getDoseNumber())) {
                    projectNameBuilder.append("(第")
                            .append(vaccineGroupInfo.getDoseNumber())
                            .append("剂次)");
                }
                if (!TextUtils.isEmpty(vaccineGroupInfo.getInoculateStatus())) {
                    projectNameBuilder.append("(")
                            .append("0".equals(vaccineGroupInfo.getInoculateStatus()) ? "未接种" : "已接种")
                            .append(")");
                }
                desTv.setVisibility(View.GONE);
                // The remark is appended as grey small HTML. Because the whole text then goes
                // through Html.fromHtml, markup in any of the joined fields is interpreted as
                // well.
                if (!TextUtils.isEmpty(vaccineGroupInfo.getRemark())) {
                    projectNameBuilder.append("<font color='#7B7A7A'> <small>")
                            .append(vaccineGroupInfo.getRemark())
                            .append("</small></font>");
                }
                projectName.setText(Html.fromHtml(projectNameBuilder.toString()));
                projectCost.setText("¥" + vaccineGroupInfo.getPrice());
                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = vaccineGroupInfo.getOtherCosts();
                // Each extra cost becomes its own name-and-price row inside this vaccine's item,
                // not in the shared container.
                if (otherCostList != null) {
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                        View otherCostView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                        TextView nameTv = otherCostView.findViewById(R.id.project_name);
                        TextView priceTv = otherCostView.findViewById(R.id.project_cost);
                        nameTv.setText(otherCost.getName());
                        priceTv.setText("¥" + otherCost.getPrice());
                        ll.addView(otherCostView);
                    }
                }
                xiaoJiPrice.setText("¥" + vaccineGroupInfo.getSubtotal());
                // A vaccine without a price hides its subtotal row and blanks the price that was
                // set above.
                if (TextUtils.isEmpty(vaccineGroupInfo.getPrice())) {
                    btnSelect.setVisibility(View.GONE);
                    rl_xiaoji.setVisibility(View.GONE);
                    projectCost.setText("");
                }
                vaccineContainerView.addView(vaccineGroupView);
            }
        }
    }

    /**
     * 取消支付dialog
     */
    private void showCancelPayDialog() {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_pay_layout);

        TextView tipTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_no_pay);
        final TextView confirmButton = (TextView) dialog.findViewById(R.id.tv_pay);

        dialog.show();

        tipTitle.setText("提示");
        content.setText(getResources().getString(R.string.tip_back_pay_info));
        cancelButton.setText("取消");
        confirmButton.setText("确定");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProcessingDialog("正在处理中");
                payMentLogic.cancelAndRefund(reservationCode);
                dialog.dismiss();
            }
        });
    }

    /**
     * 进入主页面
     */
    private void navigateToMain() {
        Intent mainIntent = new Intent(this, MainPageUIActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears every activity above an existing main page in the task,
        // this one included, instead of stacking a new main page on top.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        if (appointMentInfo != null) {
            super.onBackPressed();
        } else {
            navigateToMain();
        }
    }
}
