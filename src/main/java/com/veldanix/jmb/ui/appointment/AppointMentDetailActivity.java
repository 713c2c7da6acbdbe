/*
 * Shows one vaccination appointment in one of two panels: a plain appointment panel or a payment
 * panel, and makes the other panel invisible. initData works out the reservation code and child
 * code from intent extras, and loadData then sends one of two requests: payment detail when the
 * "ispay" extra or the stored child record says "1", and appointment detail otherwise. Replies are
 * handled in onLogicMessage by msg.what, and each reply fills its panel, shows a toast, or leaves
 * the screen. From here the user can cancel the appointment, open the payment screen, cancel and
 * request a refund, or scan a QR code to sign in; the scan result comes back through
 * onActivityResult.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.util.List;

public class AppointMentDetailActivity extends BasicActivity {

    /**
     * Sends the appointment-detail, cancel and sign-in requests; it is created in initLogics with
     * this activity's handler, and loadData uses it, so it must exist before onCreate reaches
     * initData.
     */
    private AppointMentLogic appointMentLogic;

    private TextView appointmentNoText;
    private TextView appointmentNameText;
    private TextView childCodeText;
    private TextView hospitalText;
    private TextView inoculationText;
    private TextView appointmentTimeText;
    private Button cancelAppointmentButton;
    private TextView infoText;
    private TextView messageText;
    private LinearLayout remindLayout;
    private LinearLayout successLayout;
    private LinearLayout bzDescLayout;
    private TextView bzDescText;
    private ScrollView successScrollView;
    private LinearLayout bzDescPayLayout;
    private TextView bzDescPayText;
    /**
     * Sends the payment-detail and cancel-and-refund requests, and is set up in initLogics the
     * same way as appointMentLogic.
     */
    private PayMentLogic payMentLogic;
    private ScrollView payScrollView;
    private TextView payStatusText;
    private TextView payAppointmentNoText;
    private TextView payNameText;
    private TextView payAppointmentCodeText;
    private TextView payHospitalText;
    private TextView payTimeText;
    private TextView totalPriceText;
    private LinearLayout vaccineContainerLayout;
    private LinearLayout payRemindLayout;
    private LinearLayout paySuccessLayout;
    private LinearLayout payCodeLayout;
    private TextView payCodeText;
    private LinearLayout buttonLayout;
    private Button cancelButton;
    private Button payButton;
    private Button cancelPayButton;
    /**
     * Identifies the reservation in every request this screen sends; initData sets it, and an
     * AppointMentInfo extra wins over the "reservation_code" extra.
     */
    private String reservationCode;
    private TextView payInfoText;
    private TextView payMessageText;
    /**
     * The child used for the stored-record lookup in loadData and for sign-in; it falls back to
     * the current child when no extra is given.
     */
    private String childCode;
    /**
     * Optional. When present, the 2050 handler takes the displayed name, hospital, vaccines, time
     * and number from it rather than from the server reply.
     */
    private AppointMentInfo appointMentInfo;

    @Override
    protected void initLogics() {
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.init(getHandler(), getLifecycle());
        payMentLogic = new PayMentLogic();
        payMentLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData, because loadData starts requests whose replies
        // write into these views.
        setContentView(R.layout.activity_appointment_detail_layout);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        initTitle(true, "预约详情", false);
        successScrollView = (ScrollView) findViewById(R.id.appoint_ment_success_view);
        appointmentNoText = (TextView) findViewById(R.id.tv_appointment_no);
        appointmentNameText = (TextView) findViewById(R.id.appointment_name_text);
        childCodeText = (TextView) findViewById(R.id.child_code_text);
        hospitalText = (TextView) findViewById(R.id.appointment_registedhospital_text);
        inoculationText = (TextView) findViewById(R.id.appointment_inoculation_text);
        appointmentTimeText = (TextView) findViewById(R.id.appointment_time_text);
        cancelAppointmentButton = (Button) findViewById(R.id.btn_cancel_appoint_ment);
        infoText = (TextView) findViewById(R.id.tv_info);
        messageText = (TextView) findViewById(R.id.tv_message);
        remindLayout = (LinearLayout) findViewById(R.id.ll_remind_view);
        successLayout = (LinearLayout) findViewById(R.id.ll_success_view);
        bzDescLayout = (LinearLayout) findViewById(R.id.ll_bz_desc);
        bzDescText = (TextView) findViewById(R.id.tv_bz_desc);
        bzDescPayLayout = (LinearLayout) findViewById(R.id.ll_bz_desc_pay);
        bzDescPayText = (TextView) findViewById(R.id.tv_bz_desc_pay);

        payScrollView = (ScrollView) findViewById(R.id.pay_view);
        payStatusText = (TextView) findViewById(R.id.tv_pay_status);
        payAppointmentNoText = (TextView) findViewById(R.id.pay_tv_appointment_no);
        payNameText = (TextView) findViewById(R.id.pay_appointment_name_text);
        payAppointmentCodeText = (TextView) findViewById(R.id.pay_appointment_code_text);
        payHospitalText = (TextView) findViewById(R.id.pay_appointment_registedhospital_text);
        payTimeText = (TextView) findViewById(R.id.pay_appointment_time_text);
        totalPriceText = (TextView) findViewById(R.id.tv_all_price);
        vaccineContainerLayout = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        payRemindLayout = (LinearLayout) findViewById(R.id.pay_ll_remind_view);
        paySuccessLayout = (LinearLayout) findViewById(R.id.pay_ll_success_view);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn_view);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        payButton = (Button) findViewById(R.id.btn_pay);
        cancelPayButton = (Button) findViewById(R.id.btn_cancel_pay);
        payCodeText = (TextView) findViewById(R.id.pay_code);
        payCodeLayout = (LinearLayout) findViewById(R.id.ll_pay_code_view);
        payInfoText = (TextView) findViewById(R.id.pay_tv_info);
        payMessageText = (TextView) findViewById(R.id.pay_tv_message);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Precedence example: extras "reservation_code"="A" plus an AppointMentInfo whose code is
        // "B" leave reservationCode = "B"; without the object it stays "A", or null if neither is
        // given.
        appointMentInfo = (AppointMentInfo) getIntent().getSerializableExtra("AppointMentInfo");
        reservationCode = getIntent().getStringExtra("reservation_code");
        if (appointMentInfo != null) {
            reservationCode = appointMentInfo.getReservationCode();
        }
        childCode = getIntent().getStringExtra("child_code");
        // An empty or missing "child_code" extra falls back to the app's current child.
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        loadData();
    }

    private void loadData() {
        String ispay = getIntent().getStringExtra("ispay");
        // An "ispay" extra of "1" skips the database lookup and goes straight to the payment
        // detail.
        if (!TextUtils.isEmpty(ispay) && "1".equals(ispay)) {
            //已经选种过，获取缴费项
            payMentLogic.getPayDetail(reservationCode);
        } else {
            // Otherwise the stored child record decides: ispay "0" requests appointment detail and
            // "1" requests payment detail. Any other value sends nothing, so the screen keeps its
            // loading state.
            ChildrenDBInfo childrenDBInfo = ChildrenDBManager.getInstance().getChild(AppDroid.getInstance().getUserInfo(), childCode);
            // A missing record shows the load error, which the loading_view retry case in onClick
            // sends back through loadData.
            if (childrenDBInfo == null) {
                showLoadError("数据有误");
                return;
            }
            if ("0".equals(childrenDBInfo.getIspay())) {
                //请求预约详情数据
                appointMentLogic.getAppointmentDetail(AppDroid.getInstance().getUserInfo().getUserId(), reservationCode);
            } else if ("1".equals(childrenDBInfo.getIspay())) {
                //已经选种过，获取缴费项
                payMentLogic.getPayDetail(reservationCode);
            }
        }
    }

    private void setListeners() {
        cancelAppointmentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelPayButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // Retrying goes through the same branch choice, so it re-reads the extra and the
                // stored child record.
                loadData();
                break;
            case R.id.btn_cancel:
                // The payment panel's cancel button and the plain panel's cancel button open the
                // same confirmation dialog with different text. Both end in
                // appointMentLogic.cancelAppointment.
                showCancelDialog("是否确定取消预约");
                break;
            case R.id.btn_pay:
                Intent checkAppintMentIntent = new Intent(this, PayCheckAppointMentActivity.class);
                checkAppintMentIntent.putExtra("reservation_code", reservationCode);
                // station_desc is only passed when this screen was opened with an AppointMentInfo.
                if (appointMentInfo != null) {
                    checkAppintMentIntent.putExtra("station_desc", appointMentInfo.getStationDesc());
                }
                startActivity(checkAppintMentIntent);
                break;
            case R.id.btn_cancel_pay:
                showCancelPayDialog();
                break;
            case R.id.title_right_btn:
                // Sign-in only starts while the title button is visible. The reservation code is
                // parked in the app-wide signReservationCode because onActivityResult reads it
                // from there, and the request code 1000 must match the check in onActivityResult.
                if (this.titleRightButton.getVisibility() == View.VISIBLE) {
                    AppDroid.getInstance().signReservationCode = reservationCode;
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("sweep_type", "1002");
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.btn_cancel_appoint_ment:
                showCancelDialog(getResources().getString(R.string.appointment_cancel_tips));
                break;
        }
    }

    /**
     * Reuses a two-button dialog layout: "否" (no) only dismisses, while "是" (yes) dismisses, shows
     * a progress dialog and sends the cancel request. Cases 2054 and 2055 of onLogicMessage show
     * the cancel result toasts.
     */
    private void showCancelDialog(String content) {
        final AdultDialog dialog = new AdultDialog(AppointMentDetailActivity.this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_forget_gesture_pwd_layout);
        dialog.setContentView(R.layout.dialog_forget_gesture_pwd_layout);
        TextView errorTitleText = dialog.findViewById(R.id.tv_error_title);
        TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
        TextView reLoginButton = dialog.findViewById(R.id.tv_relogin);
        errorTitleText.setText(content);
        cancelButton.setText("否");
        reLoginButton.setText("是");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgressDialog("正在取消预约 ", true);
                appointMentLogic.cancelAppointment(reservationCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan, another request code or a missing intent does nothing; only a
        // successful scan with request code 1000 triggers sign-in.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK
                && intent != null) {
            String code = intent.getStringExtra("qr_code_value");
            showProgressDialog("正在签到，请稍等！", true);
            // The child code is taken from the childCode field, so a "child_code" extra passed to
            // this screen is used for sign-in.
            appointMentLogic.signIn(AppDroid.getInstance().signReservationCode, code, childCode);
        }
    }

    @Override
    protected void onLogicMessage(Message msg) {
        super.onLogicMessage(msg);
        // Each case casts msg.obj to the type its sender provides, so a code's payload type must
        // match what the logic class puts in the message.
        switch (msg.what) {
            case 2050:
                // A null detail shows a retryable load error instead of the panel.
                final AppointMentDetailInfo detailInfo = (AppointMentDetailInfo) msg.obj;
                if (detailInfo != null) {
                    hideLoading();
                    successScrollView.setVisibility(View.VISIBLE);
                    payScrollView.setVisibility(View.GONE);
                    // With an AppointMentInfo, only canCancel and remark come from detailInfo;
                    // every other displayed field comes from the intent's object.
                    if (appointMentInfo != null) {
                        appointmentNameText.setText(appointMentInfo.getName());
                        // The child code shown is the current child's, not the childCode field.
                        childCodeText.setText(AppDroid.getInstance().getCurrentChild().getChild_code());
                        hospitalText.setText(appointMentInfo.getHospitalName());
                        String vaccine = appointMentInfo.getVaccineNames();
                        if (!StringUtils.isEmpty(vaccine)) {
                            // Comma-separated names are shown one per line, for example "A,B"
                            // becomes "A" and "B" on two lines.
                            vaccine = vaccine.replace(",", "\n");
                        }
                        inoculationText.setText(vaccine);
                        appointmentTimeText.setText(appointMentInfo.getDate() + " " + appointMentInfo.getStartTime() + "-" + appointMentInfo.getEndTime());
                        initTitle(true, "预约详情", false);
                        // The success block appears only when an appointment number exists.
                        if (TextUtils.isEmpty(appointMentInfo.getAppointmentNo())) {
                            successLayout.setVisibility(View.GONE);
                        } else {
                            successLayout.setVisibility(View.VISIBLE);
                        }
                        if ("1".equals(detailInfo.getCanCancel())) {
                            cancelAppointmentButton.setVisibility(View.VISIBLE);
                        } else {
                            cancelAppointmentButton.setVisibility(View.GONE);
                        }
                        appointmentNoText.setText(appointMentInfo.getAppointmentNo());
                        // The remark block is only ever made visible here, never hidden, so an
                        // empty remark leaves the layout's default.
                        if (!TextUtils.isEmpty(detailInfo.getRemark())) {
                            bzDescLayout.setVisibility(View.VISIBLE);
                            bzDescText.setText(detailInfo.getRemark());
                        }
                    } else {
                        appointmentNameText.setText(detailInfo.getName());
                        childCodeText.setText(AppDroid.getInstance().getCurrentChild().getChild_code());
                        hospitalText.setText(detailInfo.getHospitalName());
                        String vaccine = detailInfo.getVaccineNames();
                        if (!StringUtils.isEmpty(vaccine)) {
                            vaccine = vaccine.replace(",", "\n");
                        }
                        inoculationText.setText(vaccine);
                        appointmentTimeText.setText(detailInfo.getDate() + " " + detailInfo.getStartTime() + "-" + detailInfo.getEndTime());
                        initTitle(true, "预约详情", false);
                        if (TextUtils.isEmpty(detailInfo.getAppointmentNo())) {
                            successLayout.setVisibility(View.GONE);
                        } else {
                            successLayout.setVisibility(View.VISIBLE);
                        }
                        if ("1".equals(detailInfo.getCanCancel())) {
                            cancelAppointmentButton.setVisibility(View.VISIBLE);
                        } else {
                            cancelAppointmentButton.setVisibility(View.GONE);
                        }
                        appointmentNoText.setText(detailInfo.getAppointmentNo());
                        if (!TextUtils.isEmpty(detailInfo.getRemark())) {
                            bzDescLayout.setVisibility(View.VISIBLE);
                            bzDescText.setText(detailInfo.getRemark());
                        }
                    }
                } else {
                    showLoadError("获取数据失败，请点击重试！");
                }
                break;
            case 2051:
                // Falls back to a fixed message when the failure carries no text.
                showLoadError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
            case 2054:
                // The toast only appears when a LogicResult came with the message; its own text
                // wins over the default "取消成功" (cancelled).
                if (msg.obj != null) {
                    LogicResult logicResult = (LogicResult) msg.obj;
                    showToast(!StringUtils.isEmpty(logicResult.getMessage()) ? logicResult.getMessage() : "取消成功");
                }

                Intent intent = new Intent(this, MainPageUIActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainPageUIActivity in the task is
                // brought forward and the activities above it, including this one, are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 2055:
                showToast(msg.obj != null ? (String) msg.obj : "取消失败");
                break;
            case 2058:
                LogicResult sign = (LogicResult) msg.obj;
                // Sign-in counts as successful only when the result carries a non-empty message;
                // then the screen closes. A null result or empty message shows "签到失败" (sign-in
                // failed) and the screen stays open.
                if (sign != null && !StringUtils.isEmpty(sign.getMessage())) {
                    showToast(sign.getMessage());
                    finish();
                } else {
                    showToast("签到失败");
                }
                break;
            case 2059:
                showToast(msg.obj != null ? msg.obj.toString() : "数据异常！");
                break;
            case 2112:
                // Fills the payment panel and hides the plain one.
                ReservationDetailsWithPayInfo reservationDetailsWithPayInfo = (ReservationDetailsWithPayInfo) msg.obj;
                if (reservationDetailsWithPayInfo != null) {
                    if (!TextUtils.isEmpty(reservationDetailsWithPayInfo.getRemark())) {
                        bzDescPayLayout.setVisibility(View.VISIBLE);
                        bzDescPayText.setText(reservationDetailsWithPayInfo.getRemark());
                    }
                    successScrollView.setVisibility(View.GONE);
                    payScrollView.setVisibility(View.VISIBLE);
                    payNameText.setText(reservationDetailsWithPayInfo.getName());
                    payAppointmentCodeText.setText(reservationDetailsWithPayInfo.getChildCode());
                    payHospitalText.setText(reservationDetailsWithPayInfo.getHospitalName());
                    // Prices are shown as the server sends them, with only "¥" prepended and no
                    // number formatting.
                    totalPriceText.setText("¥" + reservationDetailsWithPayInfo.getTotalPrice());
                    payStatusText.setText(reservationDetailsWithPayInfo.getPayStatus());
                    // The pay code row is hidden when no code is given, so a reload can remove a
                    // row shown earlier.
                    if (!TextUtils.isEmpty(reservationDetailsWithPayInfo.getPayCode())) {
                        payCodeLayout.setVisibility(View.VISIBLE);
                        payCodeText.setText(reservationDetailsWithPayInfo.getPayCode());
                    } else {
                        payCodeLayout.setVisibility(View.GONE);
                    }
                    payAppointmentNoText.setText(reservationDetailsWithPayInfo.getAppointmentNo());
                    if (TextUtils.isEmpty(reservationDetailsWithPayInfo.getAppointmentNo())) {
                        paySuccessLayout.setVisibility(View.GONE);
                    } else {
                        paySuccessLayout.setVisibility(View.VISIBLE);
                    }
                    // Date and time range are separated by four spaces in this panel, but by one
                    // space in the plain panel.
                    payTimeText.setText(reservationDetailsWithPayInfo.getDate() + "    " + reservationDetailsWithPayInfo.getStartTime() + "-" + reservationDetailsWithPayInfo.getEndTime());
                    //疫苗信息
                    if (reservationDetailsWithPayInfo.getVaccineList() != null) {
                        showVaccineList(reservationDetailsWithPayInfo.getVaccineList());
                    }
                    //取消订单按钮
                    if ("1".equals(reservationDetailsWithPayInfo.getCanRefund())) {
                        cancelPayButton.setVisibility(View.VISIBLE);
                    } else {
                        buttonLayout.setVisibility(View.GONE);
                    }
                    if ("1".equals(reservationDetailsWithPayInfo.getCanCancel())
                            || "1".equals(reservationDetailsWithPayInfo.getCanPay())) {
                        buttonLayout.setVisibility(View.VISIBLE);
                        //取消预约按钮
                        if ("1".equals(reservationDetailsWithPayInfo.getCanCancel())) {
                            cancelButton.setEnabled(true);
                        } else {
                            cancelButton.setEnabled(false);
                        }
                        //缴费按钮
                        if ("1".equals(reservationDetailsWithPayInfo.getCanPay())) {
                            payButton.setEnabled(true);
                        } else {
                            payButton.setEnabled(false);
                        }
                    } else {
                        buttonLayout.setVisibility(View.GONE);
                    }
                }
                // The loading view is hidden even when the reply is null, and in that case no
                // error is shown (unlike 2050).
                hideLoading();
                break;
            case 2113:
                showToast(msg.obj != null ? (String) msg.obj : "获取疫苗信息失败，请重试！");
                break;
            case 2119:
                if (msg.obj != null) {
                    String info = (String) msg.obj;
                }
                showToast("取消预约并申请退款失败");
                break;
            case 2118:
                if (msg.obj != null) {
                    LogicResult logicResult = (LogicResult) msg.obj;
                    // Uses the server's message when present, otherwise "取消预约并申请退款成功" (cancelled
                    // and refund requested). The screen closes either way.
                    showToast(!StringUtils.isEmpty(logicResult.getMessage()) ? logicResult.getMessage() : "取消预约并申请退款成功");
                }
                finish();
                break;
        }
    }

    /**
     * A null or empty list returns before clearing, so rows from an earlier reply stay. Otherwise
     * the container is emptied and one row is inflated per vaccine, in list order.
     */
    private void showVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        vaccineContainerLayout.removeAllViews();
        for (ReservationDetailsWithPayInfo.ReservationVaccineInfo reservationVaccineInfo : list) {
            View view = LayoutInflater.from(this).inflate(R.layout.elm_select_vaccine_price_list_item_layout, null);
            TextView projectSubNameText = (TextView) view.findViewById(R.id.tv_type);
            TextView projectNameText = (TextView) view.findViewById(R.id.project_name);
            TextView projectSubNameTextSmall = (TextView) view.findViewById(R.id.project_sub_name);
            TextView projectCostText = (TextView) view.findViewById(R.id.project_cost);
            LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.ll_vaccine_container_view);
            TextView xiaojiText = (TextView) view.findViewById(R.id.tv_xiaoji);
            ImageButton selectButton = (ImageButton) view.findViewById(R.id.btn_select);
            RelativeLayout vaccineLayout = (RelativeLayout) view.findViewById(R.id.rl_xiaoji_view);
            // "进口" (imported) shows the type tag enabled and "国产" (domestic) shows it disabled;
            // any other type hides it. A later line in this loop sets the tag to GONE for every
            // row.
            if ("进口".equals(reservationVaccineInfo.getVaccineType())) {
                projectSubNameText.setVisibility(View.VISIBLE);
                projectSubNameText.setEnabled(true);
            } else if ("国产".equals(reservationVaccineInfo.getVaccineType())) {
                projectSubNameText.setVisibility(View.VISIBLE);
                projectSubNameText.setEnabled(false);
            } else {
                projectSubNameText.setVisibility(View.INVISIBLE);
            }
            //疫苗名称
            String name = reservationVaccineInfo.getName();
            // Name example: name "X", spec "S", doseNo "2" gives "X-S(第2剂次)". With only spec it
            // gives "X-S", and with only doseNo it gives "X(第2剂次)".
            if (!StringUtils.isEmpty(reservationVaccineInfo.getDoseNo()) && !StringUtils.isEmpty(reservationVaccineInfo.getSpec())) {
                name = name + "-" + reservationVaccineInfo.getSpec() + "(第" + reservationVaccineInfo.getDoseNo() + "剂次)";
            } else if (!StringUtils.isEmpty(reservationVaccineInfo.getSpec())) {
                name = name + "-" + reservationVaccineInfo.getSpec();
            } else if (!StringUtils.isEmpty(reservationVaccineInfo.getDoseNo())) {
                name = name + "(第" + reservationVaccineInfo.getDoseNo() + "剂次)";
            }
            // inoculated "0" appends "(未接种)" (not given); any other non-empty value appends
            // "(已接种)" (given).
            if (!TextUtils.isEmpty(reservationVaccineInfo.getInoculated())) {
                name = name + "(" + ("0".equals(reservationVaccineInfo.getInoculated()) ? "未接种" : "已接种") + ")";
            }
            projectSubNameTextSmall.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(reservationVaccineInfo.getDescription())) {
                // The description is appended as small grey HTML, and the whole string goes
                // through Html.fromHtml. Any markup characters in the name or description are
                // therefore read as HTML.
                String descStr = "<font color='#7B7A7A'> <small>" + reservationVaccineInfo.getDescription() + "</small></font>";
                projectNameText.setText(Html.fromHtml(name + descStr));
            } else {
                projectNameText.setText(Html.fromHtml(name));
            }
            projectCostText.setText("¥" + reservationVaccineInfo.getPrice());
            selectButton.setVisibility(View.GONE);
            projectSubNameText.setVisibility(View.GONE);
            List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = reservationVaccineInfo.getOtherCosts();
            if (otherCostList != null) {
                // Each extra cost adds a name/price row inside this vaccine's own container, not
                // the outer list.
                for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                    View projectCostView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                    TextView otherCostNameText = (TextView) projectCostView.findViewById(R.id.project_name);
                    TextView otherCostPriceText = (TextView) projectCostView.findViewById(R.id.project_cost);
                    otherCostNameText.setText(otherCost.getName());
                    otherCostPriceText.setText("¥" + otherCost.getPrice());
                    containerLayout.addView(projectCostView);
                }
            }
            xiaojiText.setText("¥" + reservationVaccineInfo.getSubtotal());
            // The row is tagged with the vaccine id.
            view.setTag(reservationVaccineInfo.getId());

            // A vaccine without a price hides its subtotal block and blanks the price text set
            // above.
            if (TextUtils.isEmpty(reservationVaccineInfo.getPrice())) {
                selectButton.setVisibility(View.GONE);
                vaccineLayout.setVisibility(View.GONE);
                projectCostText.setText("");
            }
            vaccineContainerLayout.addView(view);
        }
    }

    /**
     * The dialog is shown before its texts and listeners are set. Confirming shows a progress
     * indicator, sends cancelAndRefund and dismisses; cases 2118 and 2119 of onLogicMessage report
     * the outcome.
     */
    private void showCancelPayDialog() {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_pay_layout);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        TextView tv_cancel = dialog.findViewById(R.id.tv_no_pay);
        TextView tv_rechange = dialog.findViewById(R.id.tv_pay);
        dialog.show();
        tv_title.setText("提示");
        tv_content.setText(getResources().getString(R.string.tip_back_pay_info));
        tv_cancel.setText("取消");
        tv_rechange.setText("确定");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_rechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("正在处理中");
                payMentLogic.cancelAndRefund(reservationCode);
                dialog.dismiss();
            }
        });
    }
}
