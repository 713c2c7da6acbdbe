/*
 * Runs the payment step of an order for one child. The intent supplies the phone numbers and order
 * flags. loadCityCode asks ChildrenLogic for the child's SMS info, and handleStateMessage fills in
 * the screen and the price once that info arrives. The user picks Alipay or WeChat Pay through two
 * exclusive checkboxes and must tick the agreement box before pay() submits the order; the
 * returned AliPayInfo or WpayInfo then goes to PayManager. Results come back through
 * PayManager.PayListener and the plugin's onResult, and payType is the state shared by selection,
 * submission and those PayManager calls.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.logic.payment.model.AliPayInfo;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.pay.PayManager;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Payment screen: shows the child and the chosen phone numbers, lets the user pick Alipay or
 * WeChat Pay, submits the order and handles results from PayManager and from the unified pay
 * plugin callback onResult(String, String).
 */
public class DxdzBnPayActivity extends BasicActivity implements UnifyPayListener, PayManager.PayListener {
    public static final String TAG = "DxdzBnPayActivity";
    private TextView tvCode, tvName, tvDate, tvPrice;
    private LinearLayout containerView, payView;
    private Button payButton;
    private List<String> phoneList = new ArrayList<>();
    private CheckBox alipayCheckBox, wpayCheckBox, agreeCheckBox;
    private TextView settlementTermView;
    private RelativeLayout alipayView, wpayView;
    private Map<Integer, CheckBox> payCheckBoxes = new HashMap<>();
    private ChildrenLogic childrenLogic;
    private DxdzSMSInfo smsInfo;
    /**
     * isAlipay and isWpay hold the availability flags from the SMS info; they decide which payment
     * options are shown and are also passed in the protocol URL query.
     */
    private String phoneListStr, cityCode, isRebuy, childCode, isAlipay, isWpay;
    /**
     * -1 means no payment method is chosen; otherwise it is PAY_TYPE_ALIPAY or PAY_TYPE_WPAY, and
     * the same value is passed to PayManager as the channel.
     */
    private int payType = -1;
    private final int PAY_TYPE_ALIPAY = 0;
    private final int PAY_TYPE_WPAY = 1;
    /**
     * Error code compared in onPayError to report that neither the WeChat nor the Alipay app is
     * installed.
     */
    public static final String NOT_INSTALLED_CODE = "-99999";
    /**
     * Only the retry dialog is kept in a field, so that showRetryPayDialog can refuse to open a
     * second one while one is showing.
     */
    private CommonDialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxdz_pay_layout);
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews() {
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        containerView = (LinearLayout) findViewById(R.id.ll_container_view);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        payView = (LinearLayout) findViewById(R.id.ll_pay_view);
        alipayView = (RelativeLayout) findViewById(R.id.ll_alipay_view);
        wpayView = (RelativeLayout) findViewById(R.id.ll_wpay_view);
        alipayCheckBox = (CheckBox) findViewById(R.id.rb_btn);
        wpayCheckBox = (CheckBox) findViewById(R.id.cb_pay_wx);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_btn);
        settlementTermView = (TextView) findViewById(R.id.tv_settlement_term);
        payButton = (Button) findViewById(R.id.btn_go_pay);
    }

    public void initData() {
        payView.setVisibility(View.VISIBLE);
        // phoneList drives the on-screen list and the price multiplier, while phoneListStr is the
        // form sent with the order request.
        phoneList = getIntent().getStringArrayListExtra("phoneList");
        phoneListStr = getIntent().getStringExtra("phoneListStr");
        isRebuy = getIntent().getStringExtra("is_rebuy");
        childCode = getIntent().getStringExtra("child_code");
        setTitleBar(true, "支付", false);
        showPayButton();
        // smsInfo is still null at this point, so the city code comes from the selected binder.
        loadCityCode();
        // The keys match the payType constants, so updatePayTypeSelection can compare each entry
        // directly with payType.
        payCheckBoxes.put(PAY_TYPE_ALIPAY, alipayCheckBox);
        payCheckBoxes.put(PAY_TYPE_WPAY, wpayCheckBox);
    }

    public void setListeners() {
        payButton.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wpayCheckBox.setOnClickListener(this);
        settlementTermView.setOnClickListener(this);
        PayManager.getInstance(this).setPayListener(this);
        UnifyPayPlugin.getInstance(this).setListener(this);
    }

    private void showPayButton() {
        payButton.setVisibility(View.VISIBLE);
    }

    private void fillChildInfo(DxdzSMSInfo smsInfo) {
        String code = smsInfo.getChildreninfo().getChild_code();
        String name = smsInfo.getChildreninfo().getChild_name();
        String date = smsInfo.getChildreninfo().getChild_birth_date();
        tvCode.setText(code);
        tvName.setText(name);
        tvDate.setText(date);
        // Only non-empty numbers are counted, so the labels run 号码1, 号码2 and so on without gaps
        // when blank entries are skipped.
        int i = 0;
        for (String phone : phoneList) {
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            i++;
            View view = getLayoutInflater().inflate(R.layout.activity_dxdz_phone_list_item_layout, null);
            TextView itemPhoneView = (TextView) view.findViewById(R.id.tv_phone_name);
            TextView itemPhoneNumberView = (TextView) view.findViewById(R.id.tv_phone);
            TextView itemDeleteView = (TextView) view.findViewById(R.id.tv_del);
            itemPhoneView.setText("号码" + i);
            itemPhoneNumberView.setText(StringUtils.maskPhoneNumber(phone));
            containerView.addView(view);
        }
        isAlipay = smsInfo.getIsAlipay();
        isWpay = smsInfo.getIsWpay();
        // Only a flag of exactly "1" shows the option; null or any other value hides it.
        if (TextUtils.equals("1", smsInfo.getIsAlipay())) {
            alipayView.setVisibility(View.VISIBLE);
        } else {
            alipayView.setVisibility(View.GONE);
        }
        if (TextUtils.equals("1", smsInfo.getIsWpay())) {
            wpayView.setVisibility(View.VISIBLE);
        } else {
            wpayView.setVisibility(View.GONE);
        }
        // With neither option available, the pay section is hidden and the button is disabled, so
        // no order can be started from this screen.
        if (alipayView.getVisibility() == View.GONE && wpayView.getVisibility() == View.GONE) {
            payView.setVisibility(View.GONE);
            payButton.setEnabled(false);
        } else {
            payButton.setEnabled(true);
        }
    }

    /**
     * 获取市编号
     */
    private void loadCityCode() {
        // Before the SMS info arrives the binder's city code is used; after that, the city code
        // from the server takes over on later calls such as a retry.
        if (smsInfo == null) {
            cityCode = AppDroid.getInstance().loadSelectedBinder().getCityCode();
        } else {
            cityCode = smsInfo.getCity_code();
        }
        childrenLogic.requestCityChildCode(cityCode, childCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_go_pay:// 去缴费
                pay();
                break;
            // Retry path: tapping the loading view repeats the SMS info request.
            case R.id.loading_view:
                loadCityCode();
                break;
            case R.id.cb_pay_wx:// 微信支付
                // The checkbox has already toggled itself when onClick runs, and
                // updatePayTypeSelection reads that new state.
                payType = PAY_TYPE_WPAY;
                updatePayTypeSelection();
                break;
            case R.id.rb_btn:// 支付宝支付
                payType = PAY_TYPE_ALIPAY;
                updatePayTypeSelection();
                break;
            case R.id.tv_settlement_term:
                Intent intent = new Intent(this, AdvertActivity.class);
                // The current availability flags are appended as the is_wpay and is_alipay query
                // parameters of the protocol page URL.
                intent.putExtra("intent_url", AppConfig.getPayProtocolUrl() + "?is_wpay=" + isWpay + "&is_alipay=" + isAlipay);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void pay() {
        // Both a payment method and the agreement checkbox are required; if either is missing,
        // only a reminder dialog is shown.
        if (payType == -1 || !agreeCheckBox.isChecked()) {
            showPayTypeDialog();
            return;
        }
        showLoadingDialog("正在获取支付信息");
        if (payType == PAY_TYPE_ALIPAY) {
            // The argument becomes is_wpay in the order request: null for Alipay and "wpay" for
            // WeChat. handleStateMessage reads the same split from the result's extra.
            submitPayInfo(null);
        } else if (payType == PAY_TYPE_WPAY) {
            submitPayInfo("wpay");
        }
    }

    private void showPayTypeDialog() {
        final CommonDialog dialog = new CommonDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_force_exit_layout);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_relogin);
        tvTitle.setText("请选择支付方式并阅读支付条款");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The reminder can only be closed through its confirm button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.init(getLogicHandler(), getLifecycle());
    }

    /**
     * Keeps at most one box ticked: every other box is unchecked, and if the tapped box ended up
     * unchecked, payType falls back to -1. Example: with Alipay ticked, tapping WeChat sets
     * payType to 1 and clears Alipay; tapping WeChat again unticks it and payType becomes -1.
     */
    private void updatePayTypeSelection() {
        for (int index : payCheckBoxes.keySet()) {
            CheckBox checkBox = payCheckBoxes.get(index);
            if (index == payType) {
                if (!checkBox.isChecked()) {
                    payType = -1;
                }
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2163:// 获取支付信息失败
                showToast(msg.obj != null ? msg.obj.toString() : "获取支付信息失败");
                break;
            case 2162:// 获取支付信息成功
                // A null result is ignored, and a result without data only shows an error toast.
                LogicResult result = (LogicResult) msg.obj;
                if (result != null) {
                    if (result.getData() == null) {
                        showToast("数据有误");
                        return;
                    }
                    // An empty extra is treated as an Alipay order and "wpay" as a WeChat order;
                    // any other extra is ignored.
                    if (TextUtils.isEmpty(result.getExtra())) {// 支付宝支付
                        AliPayInfo aliPayInfo = (AliPayInfo) result.getData();
                        if (aliPayInfo != null) {
                            // A non-empty msg from the server is shown first, and the dialog's
                            // dismiss handler then decides whether payment continues.
                            if (!TextUtils.isEmpty(aliPayInfo.getMsg())) {
                                showPayErrorDialog(aliPayInfo, aliPayInfo.getMsg());
                                return;
                            }
                            startAliPay(aliPayInfo);
                        }
                    } else if (!TextUtils.isEmpty(result.getExtra()) && "wpay".equals(result.getExtra())) {// 微信支付
                        WpayInfo wpayInfo = (WpayInfo) result.getData();
                        if (!TextUtils.isEmpty(wpayInfo.getMsg())) {
                            showPayErrorDialog(wpayInfo, wpayInfo.getMsg());
                            return;
                        }
                        startWpay(wpayInfo);
                    }
                }
                break;
            case 2161:// 获取短信信息失败
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
            case 2160:// 获取短信信息成功
                if (msg.obj != null) {
                    // Storing smsInfo here makes later loadCityCode calls use its city code.
                    smsInfo = (DxdzSMSInfo) msg.obj;
                }
                if (msg.obj == null || smsInfo == null || smsInfo.getChildreninfo() == null || TextUtils.isEmpty(smsInfo.getChildreninfo().getChild_code())) {
                    showErrorTip("数据有误，返回重试！");
                } else {
                    closeLoadingView();
                    fillChildInfo(smsInfo);
                    // The total is the unit price times the size of phoneList, with empty entries
                    // included. For example, a price of "12.5" with 2 numbers gives 25.0, which is
                    // shown as "¥  25.00".
                    double price = Double.parseDouble(smsInfo.getPrice()) * phoneList.size();
                    DecimalFormat df = new DecimalFormat("######0.00");
                    if (phoneList != null && phoneList.size() > 0) {
                        tvPrice.setText("¥  " + df.format(price));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * object is the AliPayInfo or WpayInfo that carried msg; for any other type, dismissing only
     * closes the dialog.
     */
    private void showPayErrorDialog(final Object object, String msg) {
        final CommonDialog dialog = new CommonDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_can_not_pay_layout);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
        tvContent.setText(msg);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // After the message, payment continues if the order still has pay data (payInfo
                // for Alipay, appid for WeChat). Otherwise the user returns to the main page, and
                // CLEAR_TOP drops the activities above it.
                if (object instanceof AliPayInfo) {
                    AliPayInfo info = (AliPayInfo) object;
                    if (!TextUtils.isEmpty(info.getPayInfo())) {
                        startAliPay(info);
                    } else {
                        Intent intent = new Intent(DxdzBnPayActivity.this, MainPageUIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (object instanceof WpayInfo) {
                    WpayInfo info = (WpayInfo) object;
                    if (!TextUtils.isEmpty(info.getAppid())) {
                        startWpay(info);
                    } else {
                        Intent intent = new Intent(DxdzBnPayActivity.this, MainPageUIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.show();
    }

    private void startAliPay(AliPayInfo aliPayInfo) {
        String aliPayInfoStr = aliPayInfo.getPayInfo();
        // A payType of "1" in the server data selects PayManager.startPay, and any other value
        // selects startWebPay. The first argument is this activity's payType field, not the
        // server's value.
        if (TextUtils.equals("1", aliPayInfo.getPayType())) {
            PayManager.getInstance(this).startPay(payType, aliPayInfoStr);
        } else {
            PayManager.getInstance(this).startWebPay(payType, aliPayInfoStr);
        }
    }

    private void startWpay(WpayInfo wpayInfo) {
        // Same split as in startAliPay, keyed on the payType of the WeChat info.
        if (TextUtils.equals("1", wpayInfo.getPayType())) {
            PayManager.getInstance(this).startPay(payType, wpayInfo.getPayInfo());
        } else {
            PayManager.getInstance(this).startWebPay(payType, wpayInfo.getPayInfo());
        }
    }

    /**
     * 提交支付信息
     */
    public void submitPayInfo(String is_wpay) {
        // An empty phone list string is never sent; the loading dialog opened in pay() is closed
        // here instead.
        if (phoneListStr.length() > 0) {
            childrenLogic.requestChildRebuy(childCode, isRebuy, phoneListStr, cityCode, is_wpay);
        } else {
            hideLoadingDialog();
            showToast("数据有误，请重试...");
        }
    }

    private void showRetryPayDialog() {
        // payDialog is cleared in its dismiss listener, so this guard only blocks while a retry
        // dialog is on screen.
        if (payDialog != null) {
            return;
        }
        payDialog = new CommonDialog(this, R.style.adult_dialog);
        payDialog.setLayout(R.layout.dialog_pay_layout);
        TextView title = (TextView) payDialog.findViewById(R.id.tv_title);
        TextView content = (TextView) payDialog.findViewById(R.id.tv_content);
        TextView no = (TextView) payDialog.findViewById(R.id.tv_no_pay);
        TextView yes = (TextView) payDialog.findViewById(R.id.tv_pay);
        title.setText("支付失败");
        content.setText("提示：支付未成功，您是否继续支付？");
        no.setText("否");
        yes.setText("是");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the retry returns to the main page, clearing the activities above it.
                payDialog.dismiss();
                Intent intent = new Intent(DxdzBnPayActivity.this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry re-runs pay() with the current payType and agreement state, so a
                // cleared choice leads to the reminder dialog instead of a new order.
                payDialog.dismiss();
                showLoadingDialog("正在获取支付信息");
                pay();
            }
        });
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                payDialog = null;
            }
        });
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setCancelable(false);
        payDialog.show();
    }

    /**
     * Both success paths, PayManager's onPayComplete and the plugin's "0000" result, end here and
     * return to the main page.
     */
    private void onPaySuccess() {
        showResultToast("支付成功", true);
        Intent intent = new Intent(DxdzBnPayActivity.this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to setListeners, which registered this activity with PayManager and with
        // the unified pay plugin.
        PayManager.getInstance(this).release();
        UnifyPayPlugin.getInstance(this).clean();
    }

    @Override
    public void onResult(String s, String s1) {
        // Only "0000" counts as success; every other code goes to onPayError with null and
        // therefore to the retry dialog.
        if (TextUtils.equals(s, "0000")) {
            onPaySuccess();
        } else {
            onPayError(null);
        }
    }

    @Override
    public void onPayComplete() {
        onPaySuccess();
    }

    @Override
    public void onPayError(String s) {
        // These three codes only show a toast and leave the screen as it is; any other code,
        // including null, offers a retry.
        if (TextUtils.equals(s, "8000")) {
            showToast("支付结果确认中");
        } else if (TextUtils.equals(s, NOT_INSTALLED_CODE)) {
            showToast("尚未安装微信/支付宝，请先安装后再使用");
        } else if (TextUtils.equals(s, "5000")) {
            showToast("订单支付重复请求，请稍后重试");
        } else {
            showRetryPayDialog();
        }
    }

}
