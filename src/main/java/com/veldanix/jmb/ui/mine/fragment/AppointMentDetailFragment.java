/*
 * Shows the detail page for one vaccination reservation and drives what can be done with it:
 * cancel, pay, abandon, rebook, reschedule, sign in by scanning and show a self-refreshing QR
 * code. Each server call goes through one of four logic objects attached to the fragment's
 * handler, and each result comes back as a Message that handleMessage routes by its what code. The
 * load request runs on every onResume; its result replaces reservationInfo and redraws the page,
 * including which bottom buttons appear. The bottom buttons store their state in view tags, which
 * onClick reads to choose a dialog, popup or request. A payment countdown singleton and a local QR
 * refresh timer are stopped before navigating away or stopping.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import com.veldanix.jmb.logic.adult.model.ReservationQrCodeInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.PaymnetInfo;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.ui.adult.ui.view.SelectCancelReasonAdapter;
import com.veldanix.jmb.ui.appointment.CheckPayActivity;
import com.veldanix.jmb.ui.appointment.specific.FillInAppointmentInfoActivity;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.payment.view.PaymentDetailPopup;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

import razerdp.widget.QuickPopup;

public class AppointMentDetailFragment extends NetHandlerFragment {
    private RecipientLogic recipientLogic;
    private VaccineLogic vaccineLogic;
    private PersonLogic personLogic;
    private AppointMentLogic appointMentLogic;
    private ReservationNoticeViewNew noticeView;
    private LinearLayout llVaccineContainerView;
    private ScrollView scrollView;
    private TextView tvAppointmentCodeText, tvDepartmentDetails, tvCancelReason, tvPayTip, tvAllPrice, tvChangeTips, tvLeftBtn, tvRightBtn;
    private TextView tvInoculationText, tvRegisteredHospital, tvAppointmentTime, tvPersonName, tvOrderCreationTime, tvStatusKey;
    private String bespeakId;
    private TextView appointmentCode;
    private ImageView ivOrderDetail, imageQrCode;
    private TextView tvCountdownTime;
    private RelativeLayout rlOrderCreationTime, rlInfoCode, rlLeftBtnView, rlRightBtnView, rlQrCodeFailLayout;
    private Button btnQrCode, btnSign;
    private LinearLayout llPayTipsLayout, llBottomEditView, llBottomBtnView, llBottomGqView, llChangeHistory;
    private TextView textRefreshTip;
    private String cancelShowMsg, canRefund, personCode;
    CommonDialog payDialog, cancelDialog;
    private CommonDialog qrCodeDialog;
    /**
     * Bottom-bar states; updateBottomButtons stores the chosen one in both buttons' tags, and
     * onClick switches on it.
     */
    private static final int BUTTON_STATE_CANCEL = 0;
    private static final int BUTTON_STATE_CANCEL_AND_PAY = 1;
    private static final int BUTTON_STATE_ABANDON = 2;
    private static final int BUTTON_STATE_REBOOK = 3;//重新预约
    /**
     * Request code for the scan screen; onActivityResult acts only on this code with RESULT_OK and
     * non-null data.
     */
    private static final int REQUEST_CODE_QR_SCAN = 1000;
    private TextView tvOriginalTimeValue;
    private TextView tvOriginalStationValue;//原计划时间、原计划接种点
    private PaymentDetailPopup paymentDetailPopup;
    QuickPopup cancelReasonPopup;
    private TextView imgGq;
    /**
     * Starts as an empty record, so reads such as the station code work before the first load; a
     * load result then replaces it, possibly with null.
     */
    private ReservationInfo reservationInfo = new ReservationInfo();
    /**
     * True only between a tap on the change-time view and the reply to the request it sends;
     * refreshData resets it, and it is passed into ParamsInfo when the fill-in screen opens.
     */
    private boolean isChangeTimeMode = false;
    /**
     * Timer for the QR dialog's 10-second auto refresh; null whenever no refresh is pending.
     */
    private CountDownTimer countDownTimer;
    /**
     * Puts an empty Bundle in the arguments; personCode and bespeakId come from the host
     * activity's intent, not from here.
     */
    public static AppointMentDetailFragment newInstance() {
        Bundle bundle = new Bundle();
        AppointMentDetailFragment fragment = new AppointMentDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_appointment_detail_layout, this);
    }

    @Override
    public void onInitData() {

    }

    /**
     * Each logic is attached to the fragment's handler and lifecycle, so its results reach
     * handleMessage as messages.
     */
    @Override
    protected void createLogics() {
        super.createLogics();
        recipientLogic = new RecipientLogic();
        recipientLogic.attach(getHandler(), getLifecycle());
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(), getLifecycle());
        personLogic = new PersonLogic();
        personLogic.attach(getHandler(), getLifecycle());
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.attach(getHandler(), getLifecycle());
    }

    /**
     * The order matters: views must be found before loadIntentExtras changes their visibility and
     * before listeners are bound; the payment countdown singleton is reset so no earlier countdown
     * survives into this page.
     */
    @Override
    public void init() {
        initViews();
        PayCountdown.getInstance().reset();
        loadIntentExtras();
        bindClickListeners();
    }

    private void initViews() {
        scrollView = rootView.findViewById(R.id.scrollView);
        noticeView = rootView.findViewById(R.id.notice_view);
        btnQrCode = rootView.findViewById(R.id.btn_appointment_qr_code);
        appointmentCode = rootView.findViewById(R.id.appointment_code);
        tvCountdownTime = rootView.findViewById(R.id.countdown_time);
        btnSign = rootView.findViewById(R.id.btn_sign);
        tvPersonName = rootView.findViewById(R.id.appointment_name_text);
        rlInfoCode = rootView.findViewById(R.id.rl_info_code);
        tvAppointmentCodeText = rootView.findViewById(R.id.appointment_code_text);
        tvRegisteredHospital = rootView.findViewById(R.id.tv_appointment_registed_hospital);
        tvDepartmentDetails = rootView.findViewById(R.id.tv_department_details);
        tvAppointmentTime = rootView.findViewById(R.id.appointment_time_text);
        rlOrderCreationTime = rootView.findViewById(R.id.rl_order_creation_time);
        tvOrderCreationTime = rootView.findViewById(R.id.tv_order_creation_time);
        rlOrderCreationTime.setVisibility(View.VISIBLE);
        tvInoculationText = rootView.findViewById(R.id.appointment_inoculation_text);
        rlRightBtnView = rootView.findViewById(R.id.rl_right_btn_view);
        rlLeftBtnView = rootView.findViewById(R.id.rl_left_btn_view);
        tvLeftBtn = rootView.findViewById(R.id.tv_left_btn);
        tvRightBtn = rootView.findViewById(R.id.tv_right_btn);
        llBottomBtnView = rootView.findViewById(R.id.ll_bottom_btn_view);
        llBottomEditView = rootView.findViewById(R.id.ll_bottom_edit_view);
        tvStatusKey = rootView.findViewById(R.id.tv_status_key);
        tvCancelReason = rootView.findViewById(R.id.tv_cancel_reason);
        tvAllPrice = rootView.findViewById(R.id.tv_all_price);
        llPayTipsLayout = rootView.findViewById(R.id.ll_pay_tips_layout);
        tvPayTip = rootView.findViewById(R.id.text_pay_tip);
        llVaccineContainerView = rootView.findViewById(R.id.ll_vaccine_container_view);
        tvChangeTips = rootView.findViewById(R.id.tv_change_tips);
        imgGq = rootView.findViewById(R.id.img_gq);
        llBottomGqView = rootView.findViewById(R.id.ll_bottom_gq_view);
        llChangeHistory = rootView.findViewById(R.id.ll_change_history);
        ivOrderDetail = rootView.findViewById(R.id.tv_order_detail);
        tvOriginalTimeValue = rootView.findViewById(R.id.tv_original_time_value);
        tvOriginalStationValue = rootView.findViewById(R.id.tv_original_station_value);
    }

    /**
     * Reads the two ids that every load, cancel, pay and QR request sends; a missing extra leaves
     * the field null.
     */
    private void loadIntentExtras() {
        setTitleBar(true, getString(R.string.order_detail), false);
        Intent intent = hostActivity.getIntent();
        personCode = intent.getStringExtra("personCode");
        bespeakId = intent.getStringExtra("bespeakId");
        tvDepartmentDetails.setVisibility(View.GONE);
        llBottomEditView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears change-time mode, so a reschedule reached from the bottom buttons opens the fill-in
     * screen with false, while only the change-time view sets it to true.
     */
    private void refreshData() {
        isChangeTimeMode = false;
        recipientLogic.loadBespeak(personCode, bespeakId);
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.title_left_btn).setOnClickListener(this);
        tvLeftBtn.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        ivOrderDetail.setOnClickListener(this);
        imgGq.setOnClickListener(this);
        tvInoculationText.setOnClickListener(this);
        tvRegisteredHospital.setOnClickListener(this);
        btnSign.setOnClickListener(this);
    }

    /**
     * Reloads on each return to the page, so the detail reflects changes made on screens opened
     * from here, such as payment or rescheduling.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * The bottom buttons carry no fixed action; both branches read the state tag, and the reply to
     * a reschedule check arrives later as message 2096.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_left_btn:
                exitPage(false);
                break;
            // A tap on the loading view retries the detail load.
            case R.id.loading_view:
                refreshData();
                break;
            // Sets the mode before sending, so the reply opens the fill-in screen in change-time
            // mode.
            case R.id.img_gq:
                isChangeTimeMode = true;
                submitChangeRequest( BUTTON_STATE_REBOOK + "");
                break;
            // Stops the payment countdown before leaving, then opens the station detail with the
            // order's station code and the rebook state sent as the string "3".
            case R.id.tv_appointment_registed_hospital:
            case R.id.tv_department_details:
                stopPayCountdown();
                Intent i = new Intent(hostActivity, InoculationPointDetialActivity.class);
                i.putExtra("stationCode", reservationInfo.getStationCode());
                i.putExtra("currentStatus", BUTTON_STATE_REBOOK +"");
                hostActivity.startActivity(i);
                break;
            // The cast unboxes the tag, so updateBottomButtons must have set it before a tap; each
            // state opens a confirmation, and the request is sent only when the user confirms.
            case R.id.tv_left_btn:
                int state = (int) tvLeftBtn.getTag();
                switch (state) {
                    case BUTTON_STATE_CANCEL:
                        showCancelDialog(cancelShowMsg);
                        break;
                    case BUTTON_STATE_CANCEL_AND_PAY:
                        showCancelDialog(cancelShowMsg);
                        break;
                    case BUTTON_STATE_ABANDON:
                        // Chooses between two tip strings by canRefund: "1" shows the
                        // refund-related text, any other value the plain abandon text.
                        showAbandonDialog(TextUtils.equals("1",canRefund) ? getResources().getString(R.string.tip_back_pay_info_no_cancel) : getResources().getString(R.string.appointment_abandon_tips));
                        break;
                    case BUTTON_STATE_REBOOK:
                        showAbandonDialog(getResources().getString(R.string.appointment_abandon_tips));
                        break;
                }
                break;
            case R.id.tv_right_btn:
                // The left tag is read here too; this works because updateBottomButtons writes the
                // same state to both buttons. In the cancel-only state the right button is hidden
                // and a tap does nothing.
                int state2 = (int) tvLeftBtn.getTag();
                switch (state2) {
                    case BUTTON_STATE_CANCEL:
                        break;
                    case BUTTON_STATE_CANCEL_AND_PAY:
                        CheckPayActivity.startCheckPay(hostActivity, personCode,bespeakId,"1");
                        break;
                    case BUTTON_STATE_ABANDON:
                        submitChangeRequest( BUTTON_STATE_REBOOK + "");
                        break;
                    case BUTTON_STATE_REBOOK:
                        submitChangeRequest( BUTTON_STATE_REBOOK + "");
                        break;
                }
                break;
            // Opens the detail of the order this one was changed from when change history exists;
            // without it the new screen gets only personCode.
            case R.id.tv_order_detail:
                stopPayCountdown();
                Intent intentDetais = new Intent(hostActivity, MineAppointMentDetailActivity.class);
                intentDetais.putExtra("personCode", personCode);
                if (reservationInfo != null && reservationInfo.getChangeHistory() != null) {
                    intentDetais.putExtra("bespeakId", reservationInfo.getChangeHistory().getBespeakId());
                }
                intentDetais.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hostActivity.startActivity(intentDetais);
                break;
            case R.id.btn_appointment_qr_code:
                reloadQrCode(false);
                break;
            case R.id.btn_sign:
                startSignScan();
                break;
        }
    }

    /**
     * A successful scan hands its "qr_code_value" string to signWithCode; a cancelled scan or a
     * null intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_QR_SCAN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String value = data.getStringExtra("qr_code_value");
                    signWithCode(value);
                }
                break;
        }
    }

    /**
     * Shows a blocking progress message, then sends the scanned code with the person code of the
     * loaded record; the result is handled by the base class or the logic.
     */
    public void signWithCode(String code) {
        showProgress(getString(R.string.home_qrcode_signing), true);
        appointMentLogic.requestSignUrl(code, reservationInfo.getPersonCode());
    }

    /**
     * Asks the server whether the order can be rescheduled, sending the codes of its vaccines.
     */
    private void submitChangeRequest(String stateCode) {
        // Builds the comma list by prepending each code, then drops the trailing comma: codes A
        // then B give "A," then "B,A," and finally "B,A", so the order is reversed. With no
        // vaccines the list stays empty.
        String oldVaccineCodeList ="";
        if (reservationInfo != null && reservationInfo.getVaccineList() != null && reservationInfo.getVaccineList().size() > 0) {
            for (ReservationInfo.VaccineInfo v : reservationInfo.getVaccineList()) {
                oldVaccineCodeList =v.getVaccineCode()+","+oldVaccineCodeList;
            }
            oldVaccineCodeList =oldVaccineCodeList.substring(0,oldVaccineCodeList.length() -1);
        }
        showLoading(getString(R.string.common_request_data_loading));
        // The two empty strings are sent as they are; the reply arrives as 2096 when rescheduling
        // may proceed, or as one of the toast-only codes.
        vaccineLogic.submitVaccineBooking(personCode,stateCode,reservationInfo==null?null:reservationInfo.getStationCode(),oldVaccineCodeList,"","",bespeakId);
    }

    /**
     * Runs on the 2096 reply; it stops the payment countdown and opens the fill-in screen with the
     * current record, the mode flag and the server's next shot time.
     */
    private void startChangeTimeFlow(String nextShotTime) {
        if (reservationInfo == null){
            return;
        }
        stopPayCountdown();
        ParamsInfo params = new ParamsInfo(reservationInfo ,isChangeTimeMode);
        FillInAppointmentInfoActivity.start(hostActivity, params,nextShotTime,null);
    }

    /**
     * Opens the scanner for a result; the "1002" type and the sign flag are passed as they stand,
     * and onActivityResult receives the reply.
     */
    private void startSignScan() {
        Intent intent = new Intent(hostActivity, CaptureActivity.class);
        intent.putExtra("sweep_type", "1002");
        intent.putExtra("is_sign", true);
        startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
    }

    /**
     * Guards against stacking: while the dialog exists a second tap returns early, and the dismiss
     * listener clears the field so the next tap can open it again.
     */
    private void showCancelDialog(String tips) {
        if (cancelDialog != null) {
            return;
        }
        cancelDialog = new CommonDialog(hostActivity, R.style.adult_dialog);
        cancelDialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);

        TextView titleTv = cancelDialog.findViewById(R.id.tv_error_title);
        TextView cancelTv = cancelDialog.findViewById(R.id.tv_cancel);
        TextView relTv = cancelDialog.findViewById(R.id.tv_relogin);

        titleTv.setText(tips);
        cancelTv.setText(getString(R.string.person_dialog_cancel));
        relTv.setText(getString(R.string.person_dialog_confirm));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });

        relTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                showProgress(getString(R.string.cancel_appointment_loading), true);
                // Confirming does not cancel yet; it requests the base-data list with the
                // arguments shown, and that success message opens the reason popup, where the
                // actual cancel is sent.
                personLogic.getBaseDataTypeList("17","0");
            }
        });
        cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelDialog = null;
            }
        });
        cancelDialog.show();
    }

    /**
     * Returns early while a popup is showing; otherwise it builds a new popup each time, so stale
     * reasons are never reused.
     */
    private void showCancelReasonPopup(List<BaseDataTypeBean> cancelReasons) {
        if (cancelReasonPopup != null && cancelReasonPopup.isShowing() ){
            return;
        }
        cancelReasonPopup = PopupUtils.createPopup(hostActivity, R.layout.layout_dialog_cancel_reason);
        RecyclerView reasonView = cancelReasonPopup.findViewById(R.id.rv_reason);
        TextView tvRefundTips = cancelReasonPopup.findViewById(R.id.tv_refund_tips);
        RoundTextView btnCancel = cancelReasonPopup.findViewById(R.id.rtv_cancel);
        RoundTextView btnConfirm = cancelReasonPopup.findViewById(R.id.rtv_confirm);
        // Back press is disabled, so the popup closes only through its cancel button or a
        // confirmed selection.
        cancelReasonPopup.setBackPressEnable(false);
        // The refund tip needs all three conditions: a non-empty total, pay status "2003" and a
        // total above zero, so a total of "0.00" hides it.
        boolean showRefundTip = reservationInfo != null && !TextUtils.isEmpty(reservationInfo.getAllPrice())
                && TextUtils.equals("2003", reservationInfo.getPayStatus()) && StringUtils.toDouble(reservationInfo.getAllPrice()) > 0;
        tvRefundTips.setVisibility(showRefundTip ? View.VISIBLE : View.GONE);
        SelectCancelReasonAdapter adapter = new SelectCancelReasonAdapter();
        reasonView.setAdapter(adapter);
        adapter.setList(cancelReasons);
        // Tapping a row marks it selected in the adapter; confirm reads that selection back.
        adapter.setOnItemClickListener((adapter1, view, position) -> adapter.select(position));
        btnCancel.setOnClickListener(v -> cancelReasonPopup.dismiss());
        // With no selection it only shows a toast and stays open; with one it dismisses, shows
        // loading and sends the reason's item id, and the reply arrives as 2054 or 2055.
        btnConfirm.setOnClickListener(v -> {
            BaseDataTypeBean baseDataTypeBean = adapter.getSelectedReason();
            if (baseDataTypeBean != null) {
                cancelReasonPopup.dismiss();
                showLoading(getString(R.string.cancel_appointment_loading));
                String reason = baseDataTypeBean.getItemId();
                recipientLogic.submitCancel(personCode, bespeakId, reason);
            } else {
                showToast(getString(R.string.select_cancel_reason));
            }
        });
        cancelReasonPopup.showPopupWindow();
    }

    /**
     * Every server reply for this page comes through here: the first two cases carry cancel
     * reasons, and the numeric ones carry load, cancel, reschedule, payment and QR results.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        int msgId = msg.what;
        switch (msgId) {
            // An empty or null list shows a toast and returns, so no popup opens without reasons.
            case R.id.getBaseDataTypeListUrl_action_success:
                List<BaseDataTypeBean> items = (List<BaseDataTypeBean>) msg.obj;
                if (items == null || items.size() == 0) {
                    showToast(getString(R.string.empty_reason_tip));
                    return;
                }
                showCancelReasonPopup(items);
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                showErrorView(getErrorMessage(msg.obj));
                break;
            // The toast appears only when the message carries an object, whose text is used; the
            // page closes in both cases.
            case 2054: // cancellation succeeded
                if (msg.obj != null) {
                    String defCancelSuccessTip = getString(R.string.cancel_appointment_success);
                    showToast(msg.obj != null ? msg.obj.toString() : defCancelSuccessTip);
                }
                exitPage(false);
                break;
            case 2055: // cancellation failed
                String defCancelFailTip = getString(R.string.cancel_appointment_fail);
                showToast(msg.obj != null ? (String) msg.obj : defCancelFailTip);
                break;
            // Redraws the whole page from the new record; when the data is null, nothing is
            // redrawn and only the loading view is dismissed.
            case 2050: // reservation detail loaded
                LogicResult result2 = (LogicResult) msg.obj;
                reservationInfo = (ReservationInfo) ((AdultModelObjectBaseInfo) result2.getResult()).getData();
                if (reservationInfo != null) {
                    scrollView.setVisibility(View.VISIBLE);
                    cancelShowMsg = reservationInfo.getCancelShowMsg();
                    canRefund = reservationInfo.getCanRefund();
                    noticeView.setNotices(reservationInfo.getShowMsgList());
                    // A positive last-pay time starts the shared countdown in tvCountdownTime;
                    // stopPayCountdown later relies on that view's visibility to know a countdown
                    // is running. Otherwise the sign button or the display code takes its place.
                    if (!TextUtils.isEmpty(reservationInfo.getPayLastTime()) && StringUtils.toLong(reservationInfo.getPayLastTime())>0){
                        tvCountdownTime.setVisibility(View.VISIBLE);
                        PayCountdown.getInstance().startCountdown((BasicActivity) hostActivity,
                                StringUtils.toLong(reservationInfo.getPayLastTime()), 0, tvCountdownTime, null, R.string.tv_countdown_time,"");
                    }else {
                        tvCountdownTime.setVisibility(View.GONE);
                        // When signing is allowed the display code is left as it was; only the
                        // non-sign branch sets it, invisible when empty so the layout keeps its
                        // space.
                        if (TextUtils.equals("1",reservationInfo.getIsCanSign())){
                            btnSign.setVisibility(View.VISIBLE);
                        } else {
                            btnSign.setVisibility(View.GONE);
                            appointmentCode.setVisibility(!TextUtils.isEmpty(reservationInfo.getDisplayCode()) ? View.VISIBLE : View.INVISIBLE);
                            appointmentCode.setText(reservationInfo.getDisplayCode());
                        }
                    }
                    tvStatusKey.setText(reservationInfo.getBespeakStatus());
                    // The cancel reason shows only when it is non-empty and the reservation status
                    // is "1003" or "1006"; any other status hides it.
                    tvCancelReason.setVisibility(TextUtils.isEmpty(reservationInfo.getCancelReason()) || !(TextUtils.equals("1003", reservationInfo.getReservationStatus()) || TextUtils.equals("1006",reservationInfo.getReservationStatus())) ? View.GONE : View.VISIBLE);
                    tvCancelReason.setText(reservationInfo.getCancelReason());
                    btnQrCode.setVisibility(TextUtils.isEmpty(reservationInfo.getQrCode()) ? View.GONE : View.VISIBLE);
                    // The time text is the date, a space, the begin time, a dash and the end time.
                    bindReservationInfo(reservationInfo.getPersonName(), reservationInfo.getPersonCode(),
                            reservationInfo.getStationName(),
                            reservationInfo.getReservationDate()
                                    + " " + reservationInfo.getReservationBeginTime()
                                    + "-" + reservationInfo.getReservationEndTime(), reservationInfo.getCreateTime());
                    if (reservationInfo.getVaccineList() != null) {
                        renderVaccineList(reservationInfo.getVaccineList());
                    }
                    tvAllPrice.setText(String.format(getString(R.string.specific_total_price), reservationInfo.getAllPrice()));
                    if (!TextUtils.isEmpty(reservationInfo.getTips())) {
                        llPayTipsLayout.setVisibility(View.VISIBLE);
                        tvPayTip.setText(reservationInfo.getTips());
                    } else {
                        llPayTipsLayout.setVisibility(View.GONE);
                    }
                    // Chooses the bottom state: cancellable with isGoPay "1" gives cancel-and-pay,
                    // cancellable without it gives cancel only; otherwise status "1003" with
                    // rebooking allowed gives abandon when the pay status is "2003" and rebook
                    // otherwise; all other cases hide the bar.
                    if (TextUtils.equals("1", reservationInfo.getIsCancel())) {
                        if (TextUtils.equals("1",reservationInfo.getIsGoPay())){
                            updateBottomButtons(true, BUTTON_STATE_CANCEL_AND_PAY, reservationInfo);
                        }else {
                            updateBottomButtons(true, BUTTON_STATE_CANCEL, null);
                        }
                    } else if ((TextUtils.equals("1003", reservationInfo.getReservationStatus()) && TextUtils.equals("1", reservationInfo.getCanReBespeak())) ) {
                        if ((TextUtils.equals("2003",reservationInfo.getPayStatus()))){
                            updateBottomButtons(true, BUTTON_STATE_ABANDON, reservationInfo);
                        }else {
                            updateBottomButtons(true, BUTTON_STATE_REBOOK, reservationInfo);
                        }
                    } else {
                        updateBottomButtons(false, -1, null);
                    }
                    // The change-time view shows only when canChangeTime is "1".
                    llBottomGqView.setVisibility(TextUtils.equals("1",reservationInfo.getCanChangeTime()) ? View.VISIBLE : View.GONE);
                    // Joins the messages with newlines and then drops the last one: ["a", "b"]
                    // gives "a\nb\n" and then "a\nb". With no messages the previous tip text is
                    // kept.
                    if (reservationInfo.getChangeMsgArray() != null && reservationInfo.getChangeMsgArray().length > 0) {
                        String[]   s = reservationInfo.getChangeMsgArray();
                        String ss = "";
                        for (String sw : s) {
                            ss =ss +sw+"\n";
                        }
                        if (!TextUtils.isEmpty(ss) && ss.length() > 1) {
                            tvChangeTips.setText(ss.substring(0, ss.length() -1));
                        }

                    }
                    // Hidden first, so a reload without change history clears a section shown by
                    // an earlier load.
                    llChangeHistory.setVisibility(View.GONE);
                    if (reservationInfo.getChangeHistory() != null) {
                        llChangeHistory.setVisibility(View.VISIBLE);
                        ReservationInfo.ChangeHistory changeHistory = reservationInfo.getChangeHistory();
                        tvOriginalTimeValue.setText(String.format(getString(R.string.specific_appointment_time_show), changeHistory.getReservationDate(), changeHistory.getReservationBeginTime(), changeHistory.getReservationEndTime()));
                        tvOriginalStationValue.setText(reservationInfo.getChangeHistory().getStationName());
                    }
                }
                dismissLoading();
                break;
            case 2051:
                showErrorView(getErrorMessage(msg.obj));
                break;
            // The next shot time from the reply is passed on to the fill-in screen.
            case 2096: // order may be rescheduled
                CheckOrderInfo info = (CheckOrderInfo) msg.obj;
                startChangeTimeFlow(info.getNextShotTime());
                break;
            case 2053:
            case 2059:
            case 2097:
            case 2113:
                showToast(getErrorMessage(msg.obj));
                break;
            // Reloads the detail as well as showing the message, so the page matches the server
            // after this reply.
            case 2058:
                refreshData();
                showToast(getErrorMessage(msg.obj));
                break;
            // Opens the payment popup for the pay number tapped in a vaccine row; null data gives
            // a generic error toast instead.
            case 2112: // payment detail loaded
                LogicResult result3 = (LogicResult) msg.obj;
                PaymnetInfo paymnetInfo = (PaymnetInfo) ((AdultModelObjectBaseInfo) result3.getResult()).getData();
                if (paymnetInfo != null) {
                    showPaymentDetail(paymnetInfo);
                }else {
                    showToast(getString(R.string.common_request_data_error));
                }
                dismissLoading();
                break;
            // Each reply, including the silent refreshes fired by the QR timer, goes through
            // showQrCodeDialog, which redraws an open dialog instead of opening a second one.
            case 2052: // QR code loaded
                ReservationQrCodeInfo qrCodeInfo = (ReservationQrCodeInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                showQrCodeDialog(qrCodeInfo.getQrCode());
                dismissLoading();
                break;
            default:
                break;
        }
    }

    /**
     * When the dialog already exists only the code is redrawn, which restarts the 10-second timer;
     * the first call builds the dialog and keeps its views in fields for later redraws.
     */
    private void showQrCodeDialog(String qrCode) {
        if (qrCodeDialog != null) {
            renderQrCode( qrCode);
            return;
        }
        // FLAG_SECURE on both the activity and the dialog window blocks screenshots and screen
        // recording of the code while the dialog is open; the dismiss listener clears both flags.
        hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        qrCodeDialog = new CommonDialog(hostActivity, R.style.adult_dialog);
        qrCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        qrCodeDialog.setContentLayout(R.layout.dialog_appointment_qr_code_layout);
        Button btnClose = qrCodeDialog.findViewById(R.id.btn_qr_code_close);
        rlQrCodeFailLayout = qrCodeDialog.findViewById(R.id.rl_qr_code_fail_layout);
        imageQrCode = qrCodeDialog.findViewById(R.id.image_qr_code);
        textRefreshTip = qrCodeDialog.findViewById(R.id.text_refresh_tip);
        TextView textRefresh = qrCodeDialog.findViewById(R.id.text_refresh);
        renderQrCode(qrCode);
        btnClose.setOnClickListener(v -> qrCodeDialog.dismiss());
        textRefresh.setOnClickListener(v -> {
            cancelCountDown();
            reloadQrCode(false);
        });
        // Cancels the refresh timer and clears the field, so no silent reload fires after closing
        // and the next tap builds a new dialog.
        qrCodeDialog.setOnDismissListener(dialogInterface -> {
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            qrCodeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            cancelCountDown();
            qrCodeDialog.dismiss();
            qrCodeDialog = null;
        });
        qrCodeDialog.show();
    }

    /**
     * An empty code cancels the timer and shows the failure layout, so auto refresh stops until
     * the user taps refresh; a non-empty code hides that layout, draws the bitmap and schedules
     * the next reload.
     */
    private void renderQrCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            cancelCountDown();
            rlQrCodeFailLayout.setVisibility(View.VISIBLE);
            textRefreshTip.setText(Html.fromHtml("请刷新二维码 "));
            return;
        }
        rlQrCodeFailLayout.setVisibility(View.GONE);
        // The 10 here is shown to the user and must match the 10000 ms timer below.
        textRefreshTip.setText(Html.fromHtml("每隔 " + "<font color='#FF9050'>" + 10 + "S</font>" + " 后自动 "));
        int qrCodeSize = getQrCodeSize();
        Bitmap codeBitmap = AppUtils.createQrCodeWithLogo(qrCode, qrCodeSize, qrCodeSize,
                ContextCompat.getColor(hostActivity, R.color.black),
                ContextCompat.getColor(hostActivity, R.color.white),
                null);
        imageQrCode.setImageBitmap(codeBitmap);
        // Only onFinish matters: after 10 seconds a silent reload fetches a new code, whose reply
        // calls renderQrCode again, so the code renews every 10 seconds while the dialog is open.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                reloadQrCode(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * A silent reload skips the loading view, so timer-driven refreshes do not flash it;
     * user-started ones show it. The reply is message 2052.
     */
    private void reloadQrCode(boolean isSilent) {
        if (!isSilent) {
            showLoading(getString(R.string.common_request_data_loading));
        }
        recipientLogic.loadQrCode(personCode, bespeakId);
    }

    /**
     * Screen width minus 60 dp, capped at 560: on a 1080 px screen where 60 dp is 180 px, 900 is
     * cut down to 560, while a 600 px screen with a 120 px margin gives 480.
     */
    private int getQrCodeSize() {
        int rightWeight = AppDroid.getInstance().screenWidth;
        rightWeight -= AppUtils.dpToPx(hostActivity, 60);
        if (rightWeight >= 560) {
            rightWeight = 560;
        }
        return rightWeight;
    }

    /**
     * Safe to call repeatedly; it nulls the timer so the next render creates a fresh one.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Fills the header rows; the station name gets bold blue text and a department icon on its
     * right, since it also opens the station detail when tapped.
     */
    private void bindReservationInfo(String patientName, String patientCode, String inoculationAddr, String appointmentTime, String createTime) {
        tvPersonName.setText(patientName);
        StringUtils.showPersonCode(patientCode,rlInfoCode,tvAppointmentCodeText);
        tvRegisteredHospital.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvRegisteredHospital.setText(inoculationAddr);
        tvRegisteredHospital.setTextColor(ContextCompat.getColor(hostActivity, R.color.blue_218DF9));
        Drawable rightIcon = ContextCompat.getDrawable(hostActivity, R.drawable.ic_department);
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());  // 要设置右边Drawable图片的边界，不然上面的image就不会显示出来。
        tvRegisteredHospital.setCompoundDrawables(null, null, rightIcon, null);
        tvRegisteredHospital.setCompoundDrawablePadding(5);
        tvAppointmentTime.setText(appointmentTime);
        tvOrderCreationTime.setText(createTime);
    }

    /**
     * Hides the whole bar when show is false; otherwise it sets which buttons appear and their
     * text, and writes the state to both tags for onClick.
     */
    private void updateBottomButtons(boolean show, int state, ReservationInfo reservationInfo) {
        if (!show) {
            llBottomBtnView.setVisibility(View.GONE);
            return;
        }
        llBottomBtnView.setVisibility(View.VISIBLE);
        // Padding is reset first, so the wide 60 dp side padding of the single-button state does
        // not carry over to the two-button states.
        rlLeftBtnView.setPadding(0, 0, 0, 0);
        // Cancel only: a single left button, centred by 60 dp padding on each side, with the right
        // button hidden.
        if (state == BUTTON_STATE_CANCEL) {
            tvLeftBtn.setVisibility(View.VISIBLE);
            rlRightBtnView.setVisibility(View.GONE);
            tvLeftBtn.setText(getString(R.string.cancel_order));
            rlLeftBtnView.setPadding(DensityUtils.dpToPx(hostActivity, 60), 0, DensityUtils.dpToPx(hostActivity, 60), 0);
        } else if (state == BUTTON_STATE_CANCEL_AND_PAY) {
            rlRightBtnView.setVisibility(View.VISIBLE);
            tvLeftBtn.setVisibility(View.VISIBLE);
            tvRightBtn.setVisibility(View.VISIBLE);
            tvLeftBtn.setText(getString(R.string.cancel_order));
            tvRightBtn.setText(getString(R.string.go_pay));
            // Enabled states come from the record's own flags; from the detail handler this state
            // is chosen only when both are "1", and with a null record the previous enabled states
            // are kept.
            if (reservationInfo != null) {
                if ("1".equals(reservationInfo.getIsCancel())) {
                    tvLeftBtn.setEnabled(true);
                } else {
                    tvLeftBtn.setEnabled(false);
                }
                if ("1".equals(reservationInfo.getIsGoPay())) {
                    tvRightBtn.setEnabled(true);
                } else {
                    tvRightBtn.setEnabled(false);
                }
            }

        } else if (state == BUTTON_STATE_ABANDON || state == BUTTON_STATE_REBOOK) {
            tvLeftBtn.setVisibility(View.VISIBLE);
            tvRightBtn.setVisibility(View.VISIBLE);
            rlRightBtnView.setVisibility(View.VISIBLE);
            tvLeftBtn.setText(getString(R.string.abandon_appointment));
            tvRightBtn.setText(getString(R.string.re_appointment));
        }
        // Both tags get the same state, so either button's tap can read tvLeftBtn's tag.
        tvLeftBtn.setTag(state);
        tvRightBtn.setTag(state);
    }

    /**
     * Returns before removeAllViews, so a null or empty list leaves the container as it was;
     * otherwise rows are rebuilt from scratch, one inflated row per vaccine.
     */
    private void renderVaccineList(List<ReservationInfo.VaccineInfo> reservationList) {
        if (reservationList == null || reservationList.size() <= 0) {
            return;
        }
        llVaccineContainerView.removeAllViews();
        for (ReservationInfo.VaccineInfo vaccine : reservationList) {
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.select_vaccine_price_list_item_layout, null);
            TextView vaccineName = view.findViewById(R.id.tv_vaccine_name);
            TextView tvSelectYmsp = view.findViewById(R.id.tv_select_ymsp);
            TextView tvType = view.findViewById(R.id.tv_type);//接种属性
            TextView producer = view.findViewById(R.id.project_name);
            TextView intro = view.findViewById(R.id.tv_vaccine_introduce);
            LinearLayout llSelectVaccineView = view.findViewById(R.id.ll_select_vaccine_view);
            LinearLayout llGgView = view.findViewById(R.id.ll_gg_view);
            View viewGgLine = view.findViewById(R.id.line_gg);
            TextView tvVaccineGg = view.findViewById(R.id.tv_vaccine_gg);
            TextView projectSubName = view.findViewById(R.id.project_sub_name);
            TextView projectCost = view.findViewById(R.id.project_cost);
            LinearLayout llVaccineOtherCostContainerView = view.findViewById(R.id.ll_vaccine_other_cost_container_view);
            TextView tvXiaoJi = view.findViewById(R.id.xiao_ji);
            TextView cost = view.findViewById(R.id.tv_xiaoji);
            ImageButton imageButton = view.findViewById(R.id.btn_select);
            RelativeLayout rlXiaojiView = view.findViewById(R.id.rl_xiaoji_view);
            LinearLayout lvProjectJc = view.findViewById(R.id.lv_project_jc);
            TextView projectJc = view.findViewById(R.id.project_jc);
            imageButton.setVisibility(View.GONE);
            // The row's select view shows only for vaccines with a price id, and the select button
            // is always hidden on this read-only page.
            llSelectVaccineView.setVisibility(!TextUtils.isEmpty(vaccine.getPriceId()) ?  View.VISIBLE : View.GONE);
            // Class value "1" or "0" picks its own label and background; any other value hides the
            // tag, and the spec divider shows only for those two values.
            if ( TextUtils.equals("1",vaccine.getVaccineClassValue())) {
                tvType.setVisibility(View.VISIBLE);
                tvType.setText(getResources().getString(R.string.tv_jinkou));
                tvType.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.bg_vaccine_jinkou));
            } else if (TextUtils.equals("0",vaccine.getVaccineClassValue())) {
                tvType.setVisibility(View.VISIBLE);
                tvType.setText(getResources().getString(R.string.tv_guochan));
                tvType.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.bg_vaccine_guochan));
            }else {
                tvType.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(vaccine.getVaccineSpec())) {
                llGgView.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", vaccine.getVaccineClassValue()) || TextUtils.equals("0",vaccine.getVaccineClassValue())) {
                    viewGgLine.setVisibility(View.VISIBLE);
                } else {
                    viewGgLine.setVisibility(View.GONE);
                }
                tvVaccineGg.setText(vaccine.getVaccineSpec());
            } else {
                llGgView.setVisibility(View.GONE);
            }
            String vacciDisplay = vaccine.getVaccineName();
            // The name text is built in steps: plain name, then the count format when a count is
            // present, then the status format when a status is present, which replaces the count
            // version. Status "0" uses the not-vaccinated text and any other value the vaccinated
            // text.
            if (!StringUtils.isBlank(vaccine.getVaccineCount())) {
                vacciDisplay = String.format(getResources().getString(R.string.tv_order_vaccine_name), vaccine.getVaccineName(),vaccine.getVaccineCount());
            }
            if (!TextUtils.isEmpty(vaccine.getJzStatus())) {
                String ss = getString(R.string.vaccinated);
                if ("0".equals(vaccine.getJzStatus())){
                    ss = getString(R.string.un_vaccinated);
                }
                vacciDisplay = String.format(getResources().getString(R.string.tv_order_vaccine_name_all),vaccine.getVaccineName(), vaccine.getVaccineCount(),ss);
            }
            projectSubName.setVisibility(View.GONE);
            vaccineName.setText(Html.fromHtml(vacciDisplay));
            // Rows with a pay number get a link that loads that payment's detail; the reply is
            // message 2112.
            if (!TextUtils.isEmpty(vaccine.getPayNo())) {
                tvSelectYmsp.setVisibility(View.VISIBLE);
                tvSelectYmsp.setOnClickListener(v -> onPayNoClick(vaccine, v));
            } else {
                tvSelectYmsp.setVisibility(View.GONE);
            }
            String producerStr = vaccine.getProducer();
            // Producer and factory are joined with a dash when the factory name is present.
            if (!TextUtils.isEmpty(vaccine.getFactoryName())){
                producerStr = vaccine.getProducer() +"-"+vaccine.getFactoryName();
            }
            producer.setText(producerStr);
            intro.setVisibility(TextUtils.isEmpty(vaccine.getKnowledgeUrl()) ? View.GONE : View.VISIBLE);
            intro.setOnClickListener(v -> openVaccineKnowledge(vaccine, v));
            projectCost.setText(String.format(getString(R.string.specific_vaccine_unit_price), vaccine.getVaccinePrice()));
            List<OtherCostInfo> otherCostInfos = vaccine.getOtherCostList();
            if (otherCostInfos != null) {
                for (OtherCostInfo otherCost : otherCostInfos) {
                    View view1 = LayoutInflater.from(hostActivity).inflate(R.layout.payment_common_layout_item, null);
                    TextView projectName = view1.findViewById(R.id.project_name);
                    TextView projectCos = view1.findViewById(R.id.project_cost);
                    TextView textReductionDesc = view1.findViewById(R.id.text_reduction_desc);
                    projectName.setText(otherCost.getOtherCostName());
                    projectCos.setText(String.format(getString(R.string.specific_vaccine_unit_price), otherCost.getOtherCostPrice()));
                    // The description line shows only for cost type "1" with a non-empty
                    // description; all other costs show just name and price.
                    if (TextUtils.equals(otherCost.getOtherCostType(), "1") && !TextUtils.isEmpty(otherCost.getOtherCostDesc())) {
                        textReductionDesc.setVisibility(View.VISIBLE);
                        textReductionDesc.setText(otherCost.getOtherCostDesc());
                    }
                    llVaccineOtherCostContainerView.addView(view1);
                }
            }
            // Pay flag "1" and "2" each choose a subtotal label with a status, and any other value
            // uses the plain label.
            if (TextUtils.equals("1", vaccine.getPayFlag())){
                tvXiaoJi.setText(getString(R.string.specific_sub_total_with_status));
            }else if (TextUtils.equals("2",vaccine.getPayFlag())){  //已退款
                tvXiaoJi.setText(getString(R.string.specific_sub_total_with_refunded));
            }else {
                tvXiaoJi.setText(getString(R.string.specific_sub_total));
            }
            cost.setText(String.format(getString(R.string.specific_vaccine_unit_price), vaccine.getTotalPrice()));
            // Without a unit price the subtotal row is hidden and the price text is cleared, even
            // though both were filled above.
            if (TextUtils.isEmpty(vaccine.getVaccinePrice())) {
                imageButton.setVisibility(View.GONE);
                rlXiaojiView.setVisibility(View.GONE);
                projectCost.setText("");
            }
            lvProjectJc.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(vaccine.getPayShotNum())) {
                lvProjectJc.setVisibility(View.VISIBLE);
                projectJc.setText(String.format(getString(R.string.specific_pay_jc_num), vaccine.getPayShotNum()));
            }
            llVaccineContainerView.addView(view);
        }
    }

    /**
     * Shows loading and queries this vaccine's payment; showPaymentDetail opens the popup when the
     * reply arrives.
     */
    private void onPayNoClick(ReservationInfo.VaccineInfo vaccine, View v) {
        showLoading(getString(R.string.common_request_data_loading));
        recipientLogic.queryPayment(personCode, vaccine.getPayNo());
    }

    /**
     * Stops the payment countdown before leaving, then opens the knowledge page at the vaccine's
     * URL.
     */
    private void openVaccineKnowledge(ReservationInfo.VaccineInfo vaccine, View v) {
        stopPayCountdown();
        Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
        intent.putExtra("intent_url", vaccine.getKnowledgeUrl());
        intent.putExtra("title", getString(R.string.bacteria_introduction));
        startActivity(intent);
    }

    /**
     * Dismisses a popup that is still showing before creating the new one, so only one payment
     * popup is open at a time.
     */
    private void showPaymentDetail(PaymnetInfo paymnetInfo) {
        if (paymentDetailPopup != null && paymentDetailPopup.isShowing()) {
            paymentDetailPopup.dismiss();
        }
        paymentDetailPopup = new PaymentDetailPopup(hostActivity, paymnetInfo);
        paymentDetailPopup.showPopupWindow();
    }

    /**
     * Same single-instance guard as the cancel dialog; confirming sends the cancel with an empty
     * reason instead of opening the reason list, and the reply is message 2054 or 2055.
     */
    private void showAbandonDialog(String tips) {
        if (payDialog != null) {
            return;
        }
        payDialog = new CommonDialog(hostActivity, R.style.adult_dialog);
        payDialog.setContentLayout(R.layout.dialog_pay_layout);

        TextView noPayTv = payDialog.findViewById(R.id.tv_no_pay);
        TextView payTv = payDialog.findViewById(R.id.tv_pay);
        TextView title = payDialog.findViewById(R.id.tv_title);
        TextView contentTv = payDialog.findViewById(R.id.tv_content);
        payDialog.show();
        title.setText(getString(R.string.dialog_title));
        contentTv.setText(tips);
        noPayTv.setText(getString(R.string.person_dialog_cancel));
        payTv.setText(getString(R.string.person_dialog_confirm));

        noPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
            }
        });

        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(getString(R.string.cancel_appointment_loading));
                recipientLogic.submitCancel(personCode, bespeakId, "");
                payDialog.dismiss();
            }
        });
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                payDialog = null;
            }
        });
    }

    /**
     * Every call in this class passes false, which stops the payment countdown and finishes the
     * activity; true would instead return to the main page with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void exitPage(boolean isRefresh) {
        stopPayCountdown();
        if (!isRefresh) {
            hostActivity.finish();
        } else {
            Intent intent = new Intent(hostActivity, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            hostActivity.startActivity(intent);
        }

    }

    /**
     * Stops the QR auto refresh when the fragment is no longer visible, so silent reloads do not
     * keep running in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelCountDown();
    }

    /**
     * Resets the shared countdown only when its text view is visible, which the detail handler
     * sets only when it started a countdown.
     */
    private void stopPayCountdown() {
        if (tvCountdownTime.getVisibility() == View.VISIBLE) {
            PayCountdown.getInstance().reset();
        }
    }
}
