/*
 * Reloads an unpaid appointment or registration order, shows the recipient and vaccines, and
 * offers a PayFragment with the pay methods the order carries. Control runs from loadOrder through
 * dispatchMessage to onOrderLoaded, which either adds the pay fragment or opens the result page.
 * The confirm button asks AppointMentLogic for pay info, and PayFragment turns that info into the
 * payment. The payShown flag makes any later load, such as the re-query after returning from
 * paying, open the result page instead of showing the fragment again. openResult always finishes
 * this screen.
 */
package com.veldanix.jmb.ui.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.specific.AppointmentSuccessActivity;
import com.veldanix.jmb.ui.appointment.specific.QmRegisterSuccessActivity;
import com.veldanix.jmb.ui.appointment.specific.fragment.PayFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.SpecificBaseFragment;
import com.veldanix.jmb.utils.PopupUtils;

/**
 * 继续支付：对已生成但未支付的预约（type "1"）或登记（type "2"）订单，重新加载订单，选择支付方式后
 * 向服务端取支付信息并发起支付；得到支付结果后打开对应的成功页。
 */
public class CheckPayActivity extends BasePayActivity implements SpecificBaseFragment.OnSpecificActionListener {

    /**
     * Values for the "type" extra. Any value other than TYPE_REGISTRATION is handled as an
     * appointment.
     */
    public static final String TYPE_APPOINTMENT = "1";
    public static final String TYPE_REGISTRATION = "2";

    private AppointMentLogic appointmentLogic;
    private RecipientLogic recipientLogic;

    private TextView orderInfoView;
    private FrameLayout payLayout;
    private TextView confirmView;

    private String personCode;
    private String orderId;
    private String type;
    /**
     * Set once the pay fragment has been added. Every later successful order load then goes
     * straight to the result page.
     */
    private boolean payShown;
    /** The loaded order as its result page reads it. */
    private final SaveOrderInfo order = new SaveOrderInfo();

    /**
     * Entry point. onCreate reads the three extras back under the same keys.
     */
    public static void startCheckPay(Context context, String personCode, String orderId, String type) {
        Intent intent = new Intent(context, CheckPayActivity.class);
        intent.putExtra("personCode", personCode);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Both logic objects are bound to this activity's handler with its lifecycle, and their
        // replies are handled in dispatchMessage.
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.bindHandler(getHandler(), getLifecycle());
        recipientLogic = new RecipientLogic();
        recipientLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pay_layout);
        setTitleBar(true, getString(R.string.check_pay_title), false);
        personCode = getIntent().getStringExtra("personCode");
        orderId = getIntent().getStringExtra("orderId");
        type = getIntent().getStringExtra("type");
        orderInfoView = findViewById(R.id.text_order_info);
        payLayout = findViewById(R.id.frame_pay_layout);
        confirmView = findViewById(R.id.text_confirm);
        confirmView.setOnClickListener(this);
        // The first load. BasePayActivity.onRestart triggers it again through loadData.
        loadOrder();
    }

    private void loadOrder() {
        showLoading(getString(R.string.common_request_data_loading));
        // Registration orders load through the registration detail request; every other type uses
        // the appointment request.
        if (TYPE_REGISTRATION.equals(type)) {
            recipientLogic.loadRegistrationDetail(personCode, orderId);
        } else {
            recipientLogic.loadBespeak(personCode, orderId);
        }
    }

    @Override
    protected void loadData() {
        loadOrder();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.text_confirm) {
            // No fragment, or a blocked one, shows the same tip and requests nothing.
            if (payFragment == null || payFragment.isPayBlocked()) {
                PopupUtils.show(this, getString(R.string.specific_pay_type_null_tip));
                return;
            }
            showLoadingDialog(getString(R.string.common_save_data_loading));
            // The reply arrives in dispatchMessage as get_pay_info_action_success or
            // get_pay_info_action_failure, and both branches dismiss this dialog.
            appointmentLogic.getPayInfo(personCode, orderId, type, payFragment.getPayMethod());
        } else if (v.getId() == R.id.loading_view) {
            loadOrder();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Success of either order request. The response data is a RegistrationInfo or a
        // ReservationInfo, and onOrderLoaded tells them apart.
        if (msg.what == 2050 || msg.what == R.id.getRegistrationDetailUrl_action_success) {
            LogicResult result = (LogicResult) msg.obj;
            Object data = ((AdultModelObjectBaseInfo) result.getResponse()).getData();
            onOrderLoaded(data);
        } else if (msg.what == 2051 || msg.what == R.id.getRegistrationDetailUrl_action_failure) {
            showErrorTip(getErrorMessage(msg.obj));
        } else if (msg.what == R.id.get_pay_info_action_success) {
            dismissLoadingDialog();
            wpayInfo = (WpayInfo) msg.obj;
            // A success reply without pay info is treated as a failure. wpayInfo stays null, so
            // onRestart will not query the order again.
            if (wpayInfo == null) {
                showTip(getString(R.string.specific_get_pay_info_failure));
            } else {
                // PayFragment starts the payment from this info. Its outcome comes back through
                // onPayResult.
                payFragment.handleWpayInfo(wpayInfo);
            }
        } else if (msg.what == R.id.get_pay_info_action_failure) {
            dismissLoadingDialog();
            showTip(getErrorMessage(msg.obj));
        }
    }

    /**
     * Shows the order and its pay methods the first time; a reload after paying opens the result.
     */
    private void onOrderLoaded(Object data) {
        boolean paid;
        PayTypeInfo payTypeInfo;
        ParamsInfo paramsInfo;
        String summary;
        // Each branch sets paid, the pay methods and the ParamsInfo that feeds both the summary
        // and the pay fragment. Only registrations copy flag and sort number into the order.
        if (data instanceof RegistrationInfo) {
            RegistrationInfo info = (RegistrationInfo) data;
            paid = info.paySuccess();
            payTypeInfo = info.getPayInfo();
            paramsInfo = new ParamsInfo(info);
            paramsInfo.setVaccineNameWithJc(info.getVaccineName());
            order.setFlag(info.getFlag());
            order.setSortNum(info.getSortNum());
            order.setShowMsgList(info.getShowMsgList());
        } else if (data instanceof ReservationInfo) {
            ReservationInfo info = (ReservationInfo) data;
            paid = info.paySuccess();
            payTypeInfo = info.getPayInfo();
            paramsInfo = new ParamsInfo(info);
            // Several vaccine names are joined with 、, so [A, B] becomes A、B. A null list gives
            // null, which the summary shows as no vaccine text.
            paramsInfo.setVaccineNameWithJc(info.getVaccineNameList() == null ? null : TextUtils.join("、", info.getVaccineNameList()));
            order.setShowMsgList(info.getShowMsgList());
        } else {
            // Any other data type ends the flow with an error tip, and no fragment is added.
            showErrorTip(getString(R.string.common_request_data_error));
            return;
        }
        order.setPersonName(paramsInfo.getPersonName());
        order.setStationName(paramsInfo.getStationName());
        // The summary is the person name, two spaces, then the vaccine text, for example NAME
        // A、B. When the vaccine text is empty, nothing follows the spaces.
        summary = paramsInfo.getPersonName() + "  " + (TextUtils.isEmpty(paramsInfo.getVaccineNameWithJc()) ? "" : paramsInfo.getVaccineNameWithJc());
        orderInfoView.setText(summary);
        closeLoadingView();
        // A load after the fragment was shown opens the result page, using the paid flag just
        // loaded.
        if (payShown) {
            openResult(paid);
            return;
        }
        // An order that is already paid, or that offers no pay methods, skips the pay step. The
        // result page gets the paid flag as loaded.
        if (paid || payTypeInfo == null) {
            openResult(paid);
            return;
        }
        payShown = true;
        payFragment = PayFragment.newInstance("2", paramsInfo, payTypeInfo);
        payFragment.setListener(this);
        payLayout.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the add go through even when the reply arrives after the
        // activity's state was saved. A plain commit would throw in that case.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_pay_layout, payFragment, "PayFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onPayResult(boolean isSuccess) {
        // Marking the result stops BasePayActivity.onRestart from querying the order again.
        payResultReceived = true;
        openResult(isSuccess);
    }

    private void openResult(boolean paid) {
        // Fills the remaining fields the result page reads. isNeedPay is always "1" on this
        // screen.
        order.setOrderId(orderId);
        order.setPersonCode(personCode);
        order.setIsNeedPay("1");
        order.setPaySuccess(paid);
        if (TYPE_REGISTRATION.equals(type)) {
            // Registration orders open the registration success page; all others open the
            // appointment success page. Both receive the same -1L and true arguments.
            QmRegisterSuccessActivity.start(this, order, -1L, true);
        } else {
            AppointmentSuccessActivity.startWithPayResult(this, order, -1L, true);
        }
        // Finishing removes this screen, so going back from the result page does not return here.
        finish();
    }
}
