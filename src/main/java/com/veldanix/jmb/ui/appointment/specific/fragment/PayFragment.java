/*
 * Lets the user pick among up to three payment channels, passes the payment to the pay libraries
 * and reports the outcome. refreshContent shows only channels whose PayTypeInfo flag is "1".
 * Clicking a channel's checkbox sets payMethod and payChannel and makes that box the only checked
 * one. Callers use isPayBlocked and getPayMethod, then pass a WpayInfo to handleWpayInfo, which
 * pays through PayManager with the stored channel. Results from PayManager, UnifyPayPlugin and
 * returned activity extras all end in onPaySuccess or onPayFailure, which report to the listener
 * given to setListener.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.pay.PayManager;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.utils.AppConfig;

/**
 * 类描述：支付方式选择片段
 */
public class PayFragment extends SpecificBaseFragment implements UnifyPayListener,PayManager.PayListener {

    public static final String TAG = "PayFragment";

    private PayTypeInfo payTypeInfo;

    /**
     * setListener stores the listener here, and only onPaySuccess and onPayFailure use it.
     */
    private OnSpecificActionListener payListener;

    /**
     * Set together with payChannel in onClick: "alipay" goes with 0, "wpay" with 1 and "uacpay"
     * with 2. payChannel stays 0 until a channel is clicked.
     */
    private String payMethod;
    private int payChannel;

    private CheckBox agreementCheckBox;
    private TextView settlementTermText;

    private RelativeLayout alipayLayout;
    private CheckBox alipayRadio;

    private RelativeLayout wpayLayout;
    private CheckBox wpayCheckBox;

    private RelativeLayout uacpayLayout;
    private CheckBox uacpayCheckBox;

    /**
     * The checked channel box, null until the first pick, which isPayBlocked treats as blocked.
     */
    public CheckBox selectedCheckBox;

    public static PayFragment newInstance(String showType, ParamsInfo paramsInfo, PayTypeInfo payTypeInfo) {
        Bundle args = new Bundle();
        args.putString("showType", showType);
        args.putSerializable("paramsInfo", paramsInfo);
        args.putSerializable("payTypeInfo", payTypeInfo);
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setListener(OnSpecificActionListener listener) {
        this.payListener = listener;
    }

    @Override
    void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        payTypeInfo = (PayTypeInfo) bundle.getSerializable("payTypeInfo");
    }

    @Override
    public void refreshContent() {
        agreementCheckBox = rootView.findViewById(R.id.cb_btn);
        settlementTermText = rootView.findViewById(R.id.tv_settlement_term);
        alipayLayout = rootView.findViewById(R.id.ll_alipay_view);
        alipayRadio = rootView.findViewById(R.id.rb_btn);
        wpayLayout = rootView.findViewById(R.id.ll_wpay_view);
        wpayCheckBox = rootView.findViewById(R.id.cb_pay_wx);
        uacpayLayout = rootView.findViewById(R.id.ll_ucapay_view);
        uacpayCheckBox = rootView.findViewById(R.id.cb_pay_yun);

        // Each flag must be exactly "1"; null or any other value hides that channel.
        alipayLayout.setVisibility(TextUtils.equals(payTypeInfo.getIsAlipay(), "1") ? View.VISIBLE : View.GONE);
        wpayLayout.setVisibility(TextUtils.equals(payTypeInfo.getIsWpay(), "1") ? View.VISIBLE : View.GONE);
        uacpayLayout.setVisibility(TextUtils.equals(payTypeInfo.getIsUacPay(), "1") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews() {
        settlementTermText.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wpayLayout.setOnClickListener(this);
        uacpayLayout.setOnClickListener(this);
        alipayRadio.setOnClickListener(this);
        wpayCheckBox.setOnClickListener(this);
        uacpayCheckBox.setOnClickListener(this);
        // Both listeners are registered here and released in onDestroy.
        PayManager.getInstance(activity).setPayListener(this);
        UnifyPayPlugin.getInstance(activity).setListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_pay_wx: //微信支付点击事件
                payMethod = "wpay";
                payChannel = 1;
                selectCheckBox(wpayCheckBox);
                break;
            case R.id.cb_pay_yun: //云闪付点击事件
                payMethod = "uacpay";
                payChannel = 2;
                selectCheckBox(uacpayCheckBox);
                break;
            case R.id.rb_btn: //支付宝点击事件
                payMethod = "alipay";
                payChannel = 0;
                selectCheckBox(alipayRadio);
                break;
            case R.id.tv_settlement_term: //疫苗结算条款点击
                Intent intent = new Intent(activity, AdvertActivity.class);
                // Appends the wpay and alipay flags as query parameters; for example, flags "1"
                // and "0" give "?is_wpay=1&is_alipay=0". The uacpay flag is not sent.
                intent.putExtra("intent_url", AppConfig.getPayProtocolUrl() + "?is_wpay=" + payTypeInfo.getIsWpay() + "&is_alipay=" + payTypeInfo.getIsAlipay());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void handleWpayInfo(WpayInfo wpayInfo) {
        // Both payInfo and payType must be non-empty. Otherwise failure is reported with a null
        // code, so only the generic message shows.
        if (TextUtils.isEmpty(wpayInfo.getPayInfo()) || TextUtils.isEmpty(wpayInfo.getPayType())) {
            showMessage(getString(R.string.specific_get_pay_info_failure));
            onPayFailure(null);
        } else {
            startPay(wpayInfo);
        }
    }

    /**
     * Unchecks the previous box before checking the new one, so one box at most stays checked.
     * Clicking the same box again unchecks it and then checks it again.
     */
    private void selectCheckBox(CheckBox checkBox) {
        if (selectedCheckBox != null) {
            selectedCheckBox.setChecked(false);
        }
        this.selectedCheckBox = checkBox;
        selectedCheckBox.setChecked(true);
    }

    public void startPay(WpayInfo wpayInfo) {
        // Uses payChannel from the last click, so a channel must be picked before paying.
        PayManager.getInstance(activity).pay(payChannel, wpayInfo.getPayType(), wpayInfo.getPayInfo());
    }

    public boolean isPayBlocked() {
        // Payment is blocked until a channel is chosen and the agreement box is ticked.
        return selectedCheckBox == null || !agreementCheckBox.isChecked();
    }

    public String getPayMethod() {
        return payMethod;
    }

    @Override
    public void onResult(String code, String message) {
        // UnifyPayPlugin callback: "0000" means success; any other code is a failure, and the
        // message is ignored.
        if (TextUtils.equals(code, "0000")) {
            onPaySuccess();
        } else {
            onPayFailure(null);
        }
    }

    @Override
    public void onPayComplete() {
        onPaySuccess();
    }

    @Override
    public void onPayError(String code) {
        onPayFailure(code);
    }

    public void onPaySuccess() {
        if (payListener != null) {
            payListener.onPayResult(true);
        }
    }

    /**
     * Two codes show extra notices: "8000" says the payment is still being confirmed, "-99999"
     * says the pay app is not installed. Every failure is reported to the listener.
     */
    public void onPayFailure(String message) {
        if (TextUtils.equals(message, "8000")) {
            showMessage(getString(R.string.specific_pay_confirming), true);
        } else if (TextUtils.equals(message, "-99999")) {
            showMessage(getString(R.string.specific_pay_app_uninstalled_tip), true);
        }
        if (payListener != null) {
            payListener.onPayResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads a "pay_result" extra. Any value other than success, fail or cancel is ignored and
        // nothing is reported.
        if (data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equalsIgnoreCase(result)) {
                onPaySuccess();
            } else if ("fail".equalsIgnoreCase(result)) {
                // Passes localized text instead of a code, so neither special notice in
                // onPayFailure matches.
                onPayFailure(getString(R.string.specific_pay_failure));
            } else if ("cancel".equalsIgnoreCase(result)) {
                onPayFailure(getString(R.string.specific_pay_canceled));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the listener registration in initViews.
        PayManager.getInstance(activity).release();
        UnifyPayPlugin.getInstance(activity).clean();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay;
    }

    @Override
    public void onEmptyState() {

    }
}
