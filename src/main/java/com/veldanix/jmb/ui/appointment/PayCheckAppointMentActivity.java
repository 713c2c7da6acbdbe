/*
 * Shows a reservation's bill, lets the user pick vaccine prices and a payment channel, then asks
 * the server for an order and hands it to Alipay or WeChat Pay. onCreate builds the views and
 * fires the reservation-details request. Every PayMentLogic result comes back as a Message to
 * handleMessage, and every click is routed through onClick. Price selection runs in a fixed order:
 * PriceSelectListener stores the row, the price list arrives in handleMessage, onPaymentSelected
 * keeps the choice, and confirmSelectedVaccine rewrites the row. The maps priceMap, selectedPrices
 * and originalPrices, keyed by vaccine id, carry state between rendering, totals, button state and
 * order submission.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.pay.PayHelper;
import com.veldanix.jmb.utils.ApiUrls;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.AlipayInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;
import com.veldanix.jmb.logic.payment.model.WxPayInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.view.VaccineListView;
import com.veldanix.jmb.ui.appointment.view.VaccinePricePopup;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.payment.PaymentSuccessActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements VaccineListView.SelectCallback so a picked vaccine arrives in onPaymentSelected.
 * Clicks on this screen reach onClick, and asynchronous results reach handleMessage. Those entry
 * points share state only through the fields below, so a change to one field's meaning affects
 * every entry point that reads it.
 */
public class PayCheckAppointMentActivity extends BasicActivity implements VaccineListView.SelectCallback {
    public static final String TAG = "PayCheckAppointMentActivity";
    private View emptyView;
    private TextView patientNameView;
    private TextView phoneView;
    private TextView timeView;
    private LinearLayout vaccineContainer;
    /**
     * Set from the isSelectPriceBtnVisable extra. It chooses between renderVaccines and
     * renderSelectableVaccines. In refreshPayState it also decides whether rows with no chosen
     * price block the confirm button.
     */
    private boolean selectPriceVisible = false;
    /**
     * Maps vaccine id to subtotal text. updateTotalPrice parses and sums these values, so each one
     * must be empty or a number Double.parseDouble accepts.
     */
    private Map<String, String> priceMap = new HashMap<>();
    /**
     * Maps vaccine id to the chosen price id. An empty string means the row still needs a choice,
     * and "-1" marks a fixed-price row with no price id. The order requests turn "-1" into an
     * empty slot, and refreshPayState reads empties as unselected.
     */
    private Map<String, String> selectedPrices = new HashMap<>();
    private String reservationCode;
    private TextView idCardView;
    private CheckBox alipayCheckBox;
    private CheckBox wxCheckBox;
    /**
     * Holds -1 when no channel is chosen. Otherwise it holds a checkBoxMap key: alipayIndex (0) or
     * PAY_TYPE_WX (1), which has the same value as wxIndex.
     */
    private int selectedPayType = -1;
    private static final int PAY_TYPE_WX = 1;
    private static final int PAY_TYPE_OTHER = 2;
    /**
     * Keyed by the same ints that selectedPayType holds. This lets updatePayTypeChecks compare
     * each key directly with the current selection.
     */
    private Map<Integer, CheckBox> checkBoxMap = new HashMap<>();
    private TextView totalPriceView;
    private LinearLayout totalPriceLayout;
    private TextView confirmButton;
    private RelativeLayout rightView;
    private VaccinePricePopup priceListPopup;
    /**
     * Set together with currentPriceId by PriceSelectListener. confirmSelectedVaccine rewrites
     * this row and reads it without a null check, so a confirm must follow a row click.
     */
    private View currentItemView;
    private String currentPriceId;
    private PayMentLogic paymentLogic;
    private FrameLayout tipFrame;
    private LinearLayout payCodeView;
    private LinearLayout payStatusView;
    /**
     * The last vaccine reported through onPaymentSelected. It stays pending until
     * confirmSelectedVaccine applies it to currentItemView.
     */
    private SelectedVaccineInfo selectedVaccineInfo;
    private String stationCode;
    private String appointmentDate;
    private PayHelper payHelper;
    private IWXAPI wxApi;
    private String orderId;
    private TextView tipView;
    private TextView settlementTermView;
    private CheckBox agreementCheckBox;
    /**
     * Server flags copied from the bill details. The value "1" shows the matching payment row, and
     * both flags are sent as query parameters to the settlement-terms page.
     */
    private String wpayFlag;
    private String alipayFlag;
    private TextView timeLabelView;
    private TextView departmentLabelView;
    private RelativeLayout alipayLayout;
    private RelativeLayout wpayLayout;
    /**
     * Copied from AppDroid when the screen opens and cleared there on back. onBackPressed uses the
     * values "0" and "1" to pick the screen to reopen.
     */
    private String sourceType;
    private TextView noticeText;
    private LinearLayout noticeLayout;
    private String stationDesc;
    /**
     * These values are the checkBoxMap keys. The Alipay checkbox stores alipayIndex into
     * selectedPayType, and the WeChat checkbox stores PAY_TYPE_WX, which equals wxIndex.
     */
    private final int alipayIndex = 0;
    private final int wxIndex = 1;
    private ScrollView scrollView;
    private TextView departmentDetailsView;
    /**
     * Handed to VaccinePricePopup at construction. syncPrices changes only entries already present
     * with a non-empty value.
     */
    private Map<String, String> vaccineInfoMap = new HashMap<>();

    @Override
    protected void initLogic() {
        // initData calls getReservationDetails on paymentLogic, so this must already have run by
        // then. Binding to the activity handler and lifecycle routes results to handleMessage.
        paymentLogic = new PayMentLogic();
        paymentLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_check_appointment_info_layout);
        // The IWXAPI instance is kept for the life of the screen. submitPayment checks it for
        // WeChat support, and payByWxPay hands it to PayHelper.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // The order matters. initData and bindListeners use the views that initViews looks up, and
        // a view still null at that point would fail at its first use.
        initViews();
        initData();
        bindListeners();

    }

    /**
     * The container for both payment rows. It is hidden after the details load if neither the
     * Alipay row nor the WeChat row is shown.
     */
    private LinearLayout payLayout;

    private void initViews() {
        tipFrame = findViewById(R.id.fl_tip_view);
        payStatusView = findViewById(R.id.ll_pay_status_view);
        payCodeView = findViewById(R.id.ll_pay_code_view);
        noticeLayout = findViewById(R.id.rl_notice_view);
        noticeText = findViewById(R.id.tv_notice);
        scrollView = findViewById(R.id.scrollView);
        tipView = findViewById(R.id.tv_tip_view);
        patientNameView = findViewById(R.id.tv_patient_view);
        idCardView = findViewById(R.id.tv_id_card_view);
        phoneView = findViewById(R.id.tv_phone_view);
        timeView = findViewById(R.id.tv_time_view);
        settlementTermView = findViewById(R.id.tv_settlement_term);
        totalPriceView = findViewById(R.id.tv_all_price);
        vaccineContainer = findViewById(R.id.ll_vaccine_container_view);
        confirmButton = findViewById(R.id.tv_left);
        rightView = findViewById(R.id.rl_right_view);
        alipayCheckBox = findViewById(R.id.rb_btn);
        wxCheckBox = findViewById(R.id.cb_pay_wx);
        agreementCheckBox = findViewById(R.id.cb_btn);
        payLayout = findViewById(R.id.ll_pay_view);
        alipayLayout = findViewById(R.id.ll_alipay_view);
        wpayLayout = findViewById(R.id.ll_wpay_view);
        departmentLabelView = findViewById(R.id.info_outpatient_department_tv);
        timeLabelView = findViewById(R.id.info_vaccine_time_tv);
        totalPriceLayout = findViewById(R.id.rl_total_price_view);
        emptyView = findViewById(R.id.view_empty);
        departmentDetailsView = findViewById(R.id.tv_department_details);

    }

    @SuppressLint("NewApi")
    private void initData() {
        // Read once here and cleared in onBackPressed, so the value only affects where the back
        // button leads.
        sourceType = AppDroid.getInstance().appointmentSource;
        initTitleBar(true, "核对账单信息", false);
        confirmButton.setText("确定");
        tipFrame.setVisibility(View.GONE);
        payStatusView.setVisibility(View.GONE);
        payCodeView.setVisibility(View.GONE);
        // reservationCode keys every later request: details, price lists and orders. It is also
        // passed to the success screen.
        reservationCode = getIntent().getStringExtra("reservation_code");
        selectPriceVisible = getIntent().getBooleanExtra("isSelectPriceBtnVisable", false);
        stationDesc = getIntent().getStringExtra("station_desc");
        // This only starts the request. The fields filled from the bill stay null until
        // handleMessage receives the details case, and that includes stationCode and the payment
        // flags.
        paymentLogic.getReservationDetails(reservationCode);
        noticeLayout.setVisibility(View.GONE);
        priceListPopup = new VaccinePricePopup(this, vaccineInfoMap);
        // Registers the two payment checkboxes under the ints that selectedPayType uses.
        // updatePayTypeChecks depends on this to keep at most one checked.
        checkBoxMap.put(alipayIndex, alipayCheckBox);
        checkBoxMap.put(wxIndex, wxCheckBox);
        payLayout.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        // Hidden at first. refreshPayState shows it once at least one vaccine has a non-empty
        // price id.
        totalPriceLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {
        // Every listener is this activity, so all these clicks go through the onClick switch,
        // keyed by view id.
        confirmButton.setOnClickListener(this);
        settlementTermView.setOnClickListener(this);
        departmentDetailsView.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wxCheckBox.setOnClickListener(this);

    }

    /**
     * Sent as the order-request tag for WeChat. Case 2116 in handleMessage uses it to tell a
     * WeChat result from an Alipay result, which carries an empty tag.
     */
    private static final String TAG_WX = "wpay";

    /**
     * 刷新按钮的状态
     */
    private void refreshPayState() {
        // Derives the confirm button state and the tip/empty area from selectedPrices and the
        // total text. It runs after the details load, after every row in selectable mode, and
        // after each confirmed price choice.
        boolean isOn;
        boolean isPriceZero = false;
        boolean isPriceNotNull = false;
        for (String s : selectedPrices.keySet()) {
            if (TextUtils.isEmpty(selectedPrices.get(s))) {
                isPriceZero = true;
                break;
            }
        }
        // In selectable mode, one empty price id disables confirm. For example, {a:"p1", b:""}
        // gives isPriceZero true and isOn false. Outside that mode the button stays enabled
        // whatever the map holds.
        isOn = (!selectPriceVisible || !isPriceZero);
        for (String s : selectedPrices.keySet()) {
            if (!TextUtils.isEmpty(selectedPrices.get(s))) {
                isPriceNotNull = true;
            }
        }
        // Shown when at least one price id is non-empty. For example, {a:"", b:"-1"} still shows
        // the total, because "-1" counts as non-empty.
        totalPriceLayout.setVisibility(isPriceNotNull ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(isOn);
        String priceStr = totalPriceView.getText().toString().trim();
        if (!TextUtils.isEmpty(priceStr) && totalPriceLayout.getVisibility() != View.GONE) {
            // The total text is always written with a leading "¥", so dropping the first character
            // leaves the number. For example, "¥42.50" becomes "42.50", which is above zero, so
            // the tip shows and the empty view hides.
            String vaccinePrice = priceStr.substring(1, priceStr.length());
            if (priceStr.contains("¥")) {
                priceStr = vaccinePrice;
            }
            if (!TextUtils.isEmpty(priceStr)) {
                // A zero total such as "¥0.00" hides the tip and shows the empty view, the same
                // result as when no total is visible.
                if (Double.parseDouble(priceStr) > 0) {
                    tipView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                tipView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            tipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同步选中的疫苗价格
     */
    private void syncPrices() {
        // Walks originalPrices and copies one confirmed price id into vaccineInfoMap. It acts only
        // where the two values differ and the entry in vaccineInfoMap is non-empty. The break
        // means at most one entry changes per call.
        if (vaccineInfoMap == null) return;
        String valueSelect = "";
        String valueExists = "";
        for (String vaccineId : originalPrices.keySet()) {
            valueSelect = originalPrices.get(vaccineId);
            valueExists = vaccineInfoMap.get(vaccineId);
            // An empty confirmed value overwrites a non-empty existing one. If the existing value
            // is empty or absent, nothing is written for that id.
            if (TextUtils.isEmpty(valueSelect) && !TextUtils.isEmpty(valueExists)) {
                vaccineInfoMap.put(vaccineId, valueSelect);
                break;
            } else if (!TextUtils.isEmpty(valueSelect) && !TextUtils.isEmpty(valueExists) && !valueSelect.equals(valueExists)) {
                vaccineInfoMap.put(vaccineId, valueSelect);
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * 使更新到价格选择菜单中去
     *
     * @param vaccineId 疫苗编号
     */
    public void refreshPriceList(String vaccineId) {
        // Runs just before showPrices in handleMessage, so the popup marks the current price id
        // before the new list appears.
        priceListPopup.updateSelection(vaccineId);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. Ids not matched below fall through to
        // default and do nothing.
        super.onClick(v);
        switch (v.getId()) {
            // Clicking the loading view retries the same details request.
            case R.id.loading_view:
                paymentLogic.getReservationDetails(reservationCode);
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                // Applies the vaccine kept by onPaymentSelected to the row that was clicked last.
                confirmSelectedVaccine();
                break;
            case R.id.tv_left:
                // 进入支付界面
                submitPayment();
                break;
            case R.id.tv_cancel:
                priceListPopup.dismiss();
                break;
            case R.id.tv_settlement_term:
                // 结算条款
                Intent termIntent = new Intent(this, AdvertActivity.class);
                // Both flags stay null until the details arrive. Before then they are appended as
                // the text "null".
                String url = ApiUrls.SETTLEMENT_TERMS + "?is_wpay=" + wpayFlag + "&is_alipay=" + alipayFlag;
                termIntent.putExtra("intent_url", url);
                startActivity(termIntent);
                break;
            case R.id.tv_department_details:
                // 接种点详情
                Intent locationIntent = new Intent(this, InoculationPointDetialActivity.class);
                locationIntent.putExtra("station_code", stationCode);
                // The station code comes from the bill details. It is null if this row is tapped
                // before they load.
                locationIntent.putExtra("currentStatus", "3");
                startActivity(locationIntent);
                break;
            case R.id.cb_pay_wx:
                // The checkbox has already toggled itself by the time onClick runs.
                // updatePayTypeChecks reads that new state to either keep the selection or clear
                // it.
                selectedPayType = PAY_TYPE_WX;
                updatePayTypeChecks();
                break;
            case R.id.rb_btn:
                selectedPayType = alipayIndex;
                updatePayTypeChecks();
                break;
            default:
                break;
        }
    }

    /**
     * A blocking notice with a single dismiss button. Cancel and outside-touch are turned off, so
     * the button is the only way out.
     */
    private void showChoosePaymentDialog() {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_force_exit_layout);
        TextView errorTitle = dialog.findViewById(R.id.tv_error_title);
        TextView button = dialog.findViewById(R.id.tv_relogin);
        errorTitle.setText("请选择支付方式并阅读支付条款");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提交支付
     */
    private void submitPayment() {
        // A channel and the accepted agreement are both needed. Either one missing shows the
        // notice and sends nothing.
        if (selectedPayType == -1 || !agreementCheckBox.isChecked()) {
            showChoosePaymentDialog();
            return;
        }
        // Created once and reused, so the result listener is registered a single time even when
        // "continue paying" calls submitPayment again.
        if (payHelper == null) {
            payHelper = new PayHelper(this);
            payHelper.setPayResultListener(new PayHelper.PayResultListener() {
                @Override
                public void onSuccess(int index) {
                    PayCheckAppointMentActivity.this.onPaySuccess();
                }

                @Override
                public void onFailure(String error, int errorCode) {
                    // This error value shows a toast and leaves the screen as it is. Every other
                    // failure opens the retry dialog.
                    if (TextUtils.equals(error, "8000")) {
                        PayCheckAppointMentActivity.this.showToast("支付结果确认中");
                    } else {
                        PayCheckAppointMentActivity.this.showPayFailDialog();
                    }
                }
            });
        }
        // Shown before the branch. The WeChat paths that stop early dismiss it themselves.
        showLoadingDialog("正在确认订单，请稍等");
        // Both channels go through paymentLogic.getPayOrder. Alipay sends a null tag and WeChat
        // sends TAG_WX, and the tag decides how case 2116 reads the reply.
        if (selectedPayType == alipayIndex) {
            // 支付宝支付
            submitOrder();
        } else if (selectedPayType == PAY_TYPE_WX) {
            // 微信支付
            if (payHelper.isWxAppSupported(wxApi)) {
                StringBuilder builder = new StringBuilder();
                // The joined ids come out in HashMap iteration order, which need not match the
                // order of the rows on screen.
                for (String s : selectedPrices.keySet()) {
                    String price = selectedPrices.get(s);
                    if ("-1".equals(price)) {
                        price = "";
                    }
                    builder.append(price + ",");
                }
                if (builder.length() > 0) {
                    // Removes the trailing comma. For example, {a:"p1", b:"-1"} builds "p1,," and
                    // sends "p1,". An empty map builds nothing and takes the else branch.
                    String selectedVaccineStr = builder.toString().substring(0, builder.toString().length() - 1);
                    paymentLogic.getPayOrder(reservationCode, selectedVaccineStr, TAG_WX);
                } else {
                    // 选择错误
                    dismissLoadingDialog();
                    showToast("数据有误，请重试...");
                }
            } else {
                // isWxAppSupported has already told the user why.
                dismissLoadingDialog();
            }

        }
    }

    /**
     * Keeps at most one channel checked. Other boxes are unchecked. The selected box stays
     * selected only if it is still checked, so tapping a checked box again clears selectedPayType
     * back to -1.
     */
    private void updatePayTypeChecks() {
        for (Integer type : checkBoxMap.keySet()) {
            CheckBox checkBox = checkBoxMap.get(type);
            // Here an Integer key is compared with an int, so the key is unboxed and compared by
            // value.
            if (type == selectedPayType) {
                if (!checkBox.isChecked()) {
                    selectedPayType = -1;
                }
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // A failed order request. msg.obj, when present, is the message text shown in place of
            // the default.
            case 2117:
                CharSequence failMessage = "订单获取失败";
                if (msg.obj != null) {
                    failMessage = (String) msg.obj;
                }
                showToast(failMessage);
                break;
            case 2112:
                // 初始化界面
                ReservationDetailsWithPayInfo billInfo = (ReservationDetailsWithPayInfo) msg.obj;
                // When the details are null, nothing is rendered, but the loading view is still
                // hidden below.
                if (billInfo != null) {
                    if (!TextUtils.isEmpty(billInfo.getNotice())) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeText.setText(billInfo.getNotice());
                    }
                    // This type code swaps two field labels. Nothing else on the screen changes.
                    if ("1006".equals(billInfo.getTypeCode())) {
                        departmentLabelView.setText("接种门诊");
                        timeLabelView.setText("接种时间");
                    }
                    stationCode = billInfo.getStationCode();
                    patientNameView.setText(billInfo.getPatientName());
                    idCardView.setText(billInfo.getIdCard());
                    phoneView.setText(billInfo.getPhone());
                    // This total comes from the server. renderSelectableVaccines later replaces it
                    // with the local sum, while renderVaccines leaves it as is.
                    totalPriceView.setText("¥" + billInfo.getTotalPrice());
                    String timeStr = billInfo.getReservationDate();
                    appointmentDate = timeStr;
                    // The time range is appended only when both ends are present and not the text
                    // "null". Given "09:00" and "10:00", the line shows the date, four spaces,
                    // then "09:00-10:00".
                    if (!TextUtils.isEmpty(billInfo.getStartTime()) && !"null".equals(billInfo.getStartTime())
                            && !TextUtils.isEmpty(billInfo.getEndTime()) && !"null".equals(billInfo.getEndTime())) {
                        timeStr = timeStr + "    " + billInfo.getStartTime() + "-" + billInfo.getEndTime();
                    }
                    timeView.setText(timeStr);
                    // 渲染疫苗列表
                    if (billInfo.getVaccineList() != null) {
                        // Read-only rows record fixed price ids at once. Selectable rows may start
                        // with empty ids, which keeps confirm disabled until a price is chosen.
                        if (!selectPriceVisible) {
                            renderVaccines(billInfo.getVaccineList());
                        } else {
                            renderSelectableVaccines(billInfo.getVaccineList());
                        }
                    }
                    alipayFlag = billInfo.getIsAlipay();
                    wpayFlag = billInfo.getIsWpay();
                    // Only the value "1" shows a channel. An empty value or any other value hides
                    // it.
                    if (!TextUtils.isEmpty(billInfo.getIsAlipay()) && "1".equals(billInfo.getIsAlipay())) {
                        alipayLayout.setVisibility(View.VISIBLE);
                    } else {
                        alipayLayout.setVisibility(View.GONE);

                    }
                    if (!TextUtils.isEmpty(billInfo.getIsWpay()) && "1".equals(billInfo.getIsWpay())) {
                        wpayLayout.setVisibility(View.VISIBLE);
                    } else {
                        wpayLayout.setVisibility(View.GONE);
                    }
                    // If neither channel can be shown, the whole payment block is hidden.
                    if (alipayLayout.getVisibility() == View.GONE && wpayLayout.getVisibility() == View.GONE) {
                        payLayout.setVisibility(View.GONE);
                    }
                    // Runs after rendering so the button state and tip reflect the maps that were
                    // just filled.
                    refreshPayState();
                }
                hideLoadingView();
                break;
            case 2116:
                // Order result. The data is an AlipayInfo when the tag is empty, or a WxPayInfo
                // when the tag equals TAG_WX.
                LogicResult result = (LogicResult) msg.obj;
                if (result != null) {
                    Object data = result.getData();
                    // With null data the method returns at once, after the toast.
                    if (data == null) {
                        showToast("数据有误");
                        return;
                    }
                    // An empty tag marks the Alipay request, because submitOrder passes a null
                    // tag.
                    if (TextUtils.isEmpty(result.getTag())) {
                        // 支付宝
                        AlipayInfo info = (AlipayInfo) data;
                        if (info != null) {
                            orderId = info.getOrderId();
                            if (!TextUtils.isEmpty(info.getTip())) {
                                // 提示弹框
                                showCannotPayDialog(info, info.getTip());
                            } else {
                                payByAlipay(info);
                            }
                        }
                    } else if (!TextUtils.isEmpty(result.getTag())) {
                        // Any other non-empty tag is ignored.
                        if (TAG_WX.equals(result.getTag())) {
                            // 微信
                            WxPayInfo payInfo = (WxPayInfo) data;
                            orderId = payInfo.getOrderId();
                            if (!TextUtils.isEmpty(payInfo.getTip())) {
                                // 提示弹框
                                showCannotPayDialog(payInfo, payInfo.getTip());
                            } else {
                                payByWxPay(payInfo);
                            }
                        }
                    }
                }
                break;
            case 2113:
                String errorMsg = "获取疫苗信息失败，请重试！";
                if (msg.obj != null) {
                    errorMsg = (String) msg.obj;
                }
                showErrorView(errorMsg);
                break;
            case 2120:
                LogicResult logicResult = (LogicResult) msg.obj;
                // The tag of a price-list result is compared with currentPriceId. A result that
                // does not match the row clicked last is dropped without notice.
                String vaccineId = logicResult.getTag();
                if (currentItemView != null) {
                    // Sync the popup state before showing the fresh list, so the current choice is
                    // marked.
                    if (TextUtils.equals(currentPriceId, vaccineId)) {
                        syncPrices();
                        refreshPriceList(currentPriceId);
                        List priceList = (List) logicResult.getData();
                        String selectedId = null;
                        // selectedId ends up equal to currentPriceId when some row already stores
                        // that price id, and null otherwise. For example, with currentPriceId "p2"
                        // and {a:"p2"}, the popup gets "p2".
                        for (String vaccineInfoId : selectedPrices.keySet()) {
                            String selectedVaccineId = selectedPrices.get(vaccineInfoId);
                            if (!TextUtils.isEmpty(selectedVaccineId) && selectedVaccineId.equals(currentPriceId)) {
                                selectedId = selectedVaccineId;
                                break;
                            }
                        }
                        priceListPopup.showPrices(priceList, selectedId);
                    }
                } else {
                    showToast("数据有误，请重试");
                }
                break;
            case 2121:
                String failHint = "获取疫苗价格失败";
                if (msg.obj != null) {
                    failHint = (String) msg.obj;
                }
                showToast(failHint);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the server's tip before paying. Any dismissal goes on through the dismiss listener.
     */
    private void showCannotPayDialog(final Object obj, String message) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_can_not_pay_layout);
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        TextView confirmBtn = dialog.findViewById(R.id.tv_confirm);
        contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentTextView.setText(message);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs however the dialog closes. With order info or a prepay id it goes on to pay.
        // Without one it returns to the main page with CLEAR_TOP.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (obj instanceof AlipayInfo) {
                    final AlipayInfo alipayInfo = (AlipayInfo) obj;
                    if (!TextUtils.isEmpty(alipayInfo.getOrderInfo())) {
                        payByAlipay(alipayInfo);
                    } else {
                        Intent intent = new Intent(PayCheckAppointMentActivity.this, MainPageUIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (obj instanceof WxPayInfo) {
                    WxPayInfo wxPayInfo = (WxPayInfo) obj;
                    if (!TextUtils.isEmpty(wxPayInfo.getPrepayId())) {
                        payByWxPay(wxPayInfo);
                    } else {
                        Intent intent = new Intent(PayCheckAppointMentActivity.this, MainPageUIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the server-signed order string to PayHelper. The result comes back through the
     * listener set in submitPayment.
     */
    private void payByAlipay(AlipayInfo info) {
        String orderInfo = info.getOrderInfo();
        payHelper.alipay(orderInfo);
    }

    /**
     * Passes TAG as the source for the WeChat request. onNewIntent handles the code that comes
     * back.
     */
    private void payByWxPay(WxPayInfo payInfo) {
        payHelper.wxPay(wxApi, payInfo, TAG);
    }

    /**
     * Builds one row per vaccine, in the mode where prices may still have to be chosen, and seeds
     * selectedPrices and originalPrices for each vaccine id.
     */
    @SuppressLint("NewApi")
    private void renderSelectableVaccines(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> infos) {
        // A null or empty list leaves the rows and maps as they are.
        if (infos == null || infos.size() <= 0) return;
        vaccineContainer.removeAllViews();
        for (ReservationDetailsWithPayInfo.ReservationVaccineInfo info : infos) {
            View subView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
            TextView vaccineNameView = subView.findViewById(R.id.tv_vaccine_name);
            TextView vaccineSelectTextView = subView.findViewById(R.id.tv_select_ymsp);
            LinearLayout selectVaccineContainer = subView.findViewById(R.id.ll_select_vaccine_view);
            TextView typeTextView = subView.findViewById(R.id.tv_type);
            TextView projectNameView = subView.findViewById(R.id.project_name);
            TextView projectSubNameView = subView.findViewById(R.id.project_sub_name);
            TextView priceView = subView.findViewById(R.id.project_cost);
            LinearLayout otherCostContainer = subView.findViewById(R.id.ll_vaccine_other_cost_container_view);
            TextView selectTotalPriceView = subView.findViewById(R.id.tv_xiaoji);
            ImageButton selectBtn = subView.findViewById(R.id.btn_select);
            RelativeLayout priceDetail = subView.findViewById(R.id.rl_xiaoji_view);

            vaccineNameView.setText(info.getVaccineName());
            // The select label and the select button both open the price list for this row,
            // through the row view and its price id.
            vaccineSelectTextView.setOnClickListener(new PriceSelectListener(subView, info.getPriceId()));


            // Checking origin sets the enabled state used for styling. The visibility set here is
            // later overridden by the check on an empty origin.
            if ("进口".equals(info.getOriginType())) {
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setEnabled(true);
            } else if ("国产".equals(info.getOriginType())) {
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setEnabled(false);
            } else {
                typeTextView.setVisibility(View.INVISIBLE);
            }
            selectBtn.setVisibility(View.GONE);
            String vcName = info.getVaccineName();
            // For example, name "X" with manufacturer "M" and dose "2" gives "X-M(第2剂次)". With
            // only the manufacturer it gives "X-M".
            if (!StringUtils.isEmpty(info.getDoseNumber()) && !StringUtils.isEmpty(info.getManufacturer())) {
                vcName = vcName + "-" + info.getManufacturer() + "(第" + info.getDoseNumber() + "剂次)";
            } else if (!StringUtils.isEmpty(info.getManufacturer())) {
                vcName = vcName + "-" + info.getManufacturer();
            } else if (!StringUtils.isEmpty(info.getDoseNumber())) {
                vcName = vcName + "(第" + info.getDoseNumber() + "剂次)";
            }
            projectSubNameView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getRemark())) {
                // The remark is added as small grey HTML, which is why the name is set through
                // Html.fromHtml.
                vcName = vcName + "<font color='#7B7A7A'> <small>" + info.getRemark() + "</small></font>";
            }
            projectNameView.setText(Html.fromHtml(vcName));
            priceView.setText("¥" + info.getUnitPrice());
            if (selectPriceVisible) {
                selectBtn.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
                // 选择时价
                if ("1".equals(info.getPriceSelectable())) {
                    selectBtn.setVisibility(View.VISIBLE);
                } else {
                    selectBtn.setVisibility(View.GONE);
                }
                typeTextView.setVisibility(View.VISIBLE);
            } else {
                selectBtn.setVisibility(View.GONE);
                typeTextView.setVisibility(View.GONE);
            }
            // This final check decides the label visibility. Any origin text shows it, and only an
            // empty origin hides it.
            if (TextUtils.isEmpty(info.getOriginType())) {
                typeTextView.setVisibility(View.GONE);
            } else {
                typeTextView.setVisibility(View.VISIBLE);
            }
            // 其他费用列表
            List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = info.getOtherCosts();
            if (otherCostList != null) {
                for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                    View subLayout = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                    TextView otherNameView = subLayout.findViewById(R.id.project_name);
                    TextView otherPriceView = subLayout.findViewById(R.id.project_cost);
                    otherNameView.setText(otherCost.getName());
                    otherPriceView.setText("¥" + otherCost.getCost());
                    otherCostContainer.addView(subLayout);
                }
            }
            selectTotalPriceView.setText("¥" + info.getSubtotal());
            // Each vaccine starts unselected in both maps. The else branch below replaces this for
            // rows whose price is fixed.
            selectedPrices.put(info.getVaccineId(), "");
            originalPrices.put(info.getVaccineId(), "");
            selectBtn.setOnClickListener(new PriceSelectListener(subView, info.getPriceId()));

            // With no unit price, the price and subtotal areas are cleared.
            if (TextUtils.isEmpty(info.getUnitPrice())) {
                selectBtn.setVisibility(View.GONE);
                priceDetail.setVisibility(View.GONE);
                priceView.setText("");
            }
            // 容错处理
            if (!(TextUtils.isEmpty(info.getPriceSelectable()) || "0".equals(info.getPriceSelectable()))) {
                selectVaccineContainer.setVisibility(View.GONE);
                vaccineSelectTextView.setVisibility(View.VISIBLE);
            } else {
                selectVaccineContainer.setVisibility(View.VISIBLE);
                vaccineSelectTextView.setVisibility(View.GONE);
                // For fixed rows the subtotal counts toward the total at once, and a missing price
                // id is stored as "-1" so that refreshPayState treats the row as filled.
                priceMap.put(info.getVaccineId(), info.getSubtotal());
                String tempId = info.getPriceId();
                if (TextUtils.isEmpty(info.getPriceId())) {
                    tempId = "-1";
                }
                selectedPrices.put(info.getVaccineId(), tempId);
            }
            subView.setTag(info.getVaccineId());
            vaccineContainer.addView(subView);
            // Runs on every pass, so the total and button state are correct after each row is
            // added.
            updateTotalPrice();
            refreshPayState();
        }
    }

    /**
     * Maps vaccine id to the price id the user confirmed, starting at "". syncPrices reads it.
     */
    private Map<String, String> originalPrices = new HashMap<>();

    @SuppressLint("NewApi")
    private void renderVaccines(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> infos) {
        // Builds rows that cannot be re-priced. priceMap and selectedPrices are filled from the
        // server data, and the total shown is left as the server sent it.
        if (infos == null || infos.size() <= 0) return;
        vaccineContainer.removeAllViews();
        for (ReservationDetailsWithPayInfo.ReservationVaccineInfo info : infos) {
            View subView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
            TextView vaccineNameView = subView.findViewById(R.id.tv_vaccine_name);
            TextView vaccineSelectTextView = subView.findViewById(R.id.tv_select_ymsp);
            TextView typeTextView = subView.findViewById(R.id.tv_type);
            TextView projectNameView = subView.findViewById(R.id.project_name);
            TextView projectSubNameView = subView.findViewById(R.id.project_sub_name);
            TextView priceView = subView.findViewById(R.id.project_cost);
            LinearLayout otherCostContainer = subView.findViewById(R.id.ll_vaccine_other_cost_container_view);
            TextView selectTotalPriceView = subView.findViewById(R.id.tv_xiaoji);
            RelativeLayout priceDetail = subView.findViewById(R.id.rl_xiaoji_view);
            ImageButton selectBtn = subView.findViewById(R.id.btn_select);
            if ("进口".equals(info.getOriginType())) {
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setEnabled(true);
            } else if ("国产".equals(info.getOriginType())) {
                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setEnabled(false);
            } else {
                typeTextView.setVisibility(View.INVISIBLE);
            }
            vaccineNameView.setText(info.getVaccineName());
            vaccineSelectTextView.setVisibility(View.GONE);
            String vcName = info.getVaccineName();
            if (!StringUtils.isEmpty(info.getDoseNumber()) && !StringUtils.isEmpty(info.getManufacturer())) {
                vcName = vcName + "-" + info.getManufacturer() + "(第" + info.getDoseNumber() + "剂次)";
            } else if (!StringUtils.isEmpty(info.getManufacturer())) {
                vcName = vcName + "-" + info.getManufacturer();
            } else if (!StringUtils.isEmpty(info.getDoseNumber())) {
                vcName = vcName + "(第" + info.getDoseNumber() + "剂次)";
            }

            projectSubNameView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getRemark())) {
                vcName = vcName + "<font color='#7B7A7A'> <small>" + info.getRemark() + "</small></font>";
            }
            projectNameView.setText(Html.fromHtml(vcName));
            priceView.setText("¥" + info.getUnitPrice());
            if (selectPriceVisible) {
                selectBtn.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
                if ("1".equals(info.getPriceSelectable())) {
                    selectBtn.setVisibility(View.VISIBLE);
                } else {
                    selectBtn.setVisibility(View.INVISIBLE);
                }
                typeTextView.setVisibility(View.VISIBLE);
            } else {
                selectBtn.setVisibility(View.GONE);
                typeTextView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(info.getOriginType())) {
                typeTextView.setVisibility(View.GONE);
            } else {
                typeTextView.setVisibility(View.VISIBLE);
            }
            List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = info.getOtherCosts();
            if (otherCostList != null) {
                for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                    View subLayout = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                    TextView otherNameView = subLayout.findViewById(R.id.project_name);
                    TextView otherPriceView = subLayout.findViewById(R.id.project_cost);
                    otherNameView.setText(otherCost.getName());
                    otherPriceView.setText("¥" + otherCost.getCost());
                    otherCostContainer.addView(subLayout);
                }
            }
            selectTotalPriceView.setText("¥" + info.getSubtotal());
            // Each row adds its subtotal and price id straight away. A null or empty price id is
            // stored as it comes.
            priceMap.put(info.getVaccineId(), info.getSubtotal());
            selectedPrices.put(info.getVaccineId(), info.getPriceId());
            subView.setTag(info.getVaccineId());
            selectBtn.setOnClickListener(new PriceSelectListener(subView, info.getPriceId()));
            // 容错
            if (TextUtils.isEmpty(info.getUnitPrice())) {
                selectBtn.setVisibility(View.GONE);
                priceDetail.setVisibility(View.GONE);
                priceView.setText("");
            }
            vaccineContainer.addView(subView);
        }
    }

    /**
     * Sends the Alipay order request using the price ids from selectedPrices, joined by commas,
     * with "-1" sent as empty. The reply arrives in handleMessage with an empty tag.
     */
    public void submitOrder() {
        // 提交支付宝订单
        StringBuilder builder = new StringBuilder();
        for (String s : selectedPrices.keySet()) {
            String price = selectedPrices.get(s);
            if ("-1".equals(price)) {
                price = "";
            }
            builder.append(price + ",");
        }
        if (builder.length() > 0) {
            String selectedVaccineStr = builder.toString().substring(0, builder.toString().length() - 1);
            paymentLogic.getPayOrder(reservationCode, selectedVaccineStr, null);
        } else {
            showToast("数据有误，请重试...");
        }
    }

    /**
     * Opens the success screen and closes this one, so going back does not land on a paid bill.
     */
    private void onPaySuccess() {
        Intent successIntent = new Intent(this, PaymentSuccessActivity.class);
        // Passes the caller's direct-payment flag through unchanged, defaulting to false.
        boolean isDirectPayment = getIntent().getBooleanExtra("is_direct_payment", false);
        successIntent.putExtra("is_direct_payment", isDirectPayment);
        successIntent.putExtra("reservation_code", reservationCode);
        successIntent.putExtra("from_where", TAG);
        startActivity(successIntent);
        showToast("支付成功");
        finish();
    }

    /**
     * Blocking dialog with two exits: the main page, or another full submitPayment round, which
     * asks for a new order.
     */
    private void showPayFailDialog() {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_pay_layout);
        TextView titleTextView = dialog.findViewById(R.id.tv_title);
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        TextView noPayButton = dialog.findViewById(R.id.tv_no_pay);
        TextView payButton = dialog.findViewById(R.id.tv_pay);
        titleTextView.setText("支付失败");
        contentTextView.setText("提示：支付未成功，您可下次支付或者继续支付！");
        noPayButton.setText("下次支付");
        payButton.setText("继续支付");
        noPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(PayCheckAppointMentActivity.this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // submitPayment checks the channel and agreement again, then sends a new order
                // request.
                submitPayment();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // An open price popup takes the back press for itself.
        if (priceListPopup.isShowing()) {
            priceListPopup.dismiss();
            return;
        }
        // Before leaving, the source screen is reopened: "0" opens AppointMentActivity and "1"
        // opens NewInoculationInfoActivity. Any other value just finishes.
        if (!TextUtils.isEmpty(sourceType)) {
            if (TextUtils.equals("0", sourceType)) {
                startActivity(new Intent(this, AppointMentActivity.class));
            } else if (TextUtils.equals("1", sourceType)) {
                startActivity(new Intent(this, NewInoculationInfoActivity.class));
            }
        }
        // Cleared so a later visit does not reuse this source.
        AppDroid.getInstance().appointmentSource = null;
        super.onBackPressed();
    }

    /**
     * Only stores the choice. Nothing changes on screen until confirmSelectedVaccine runs.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPaymentSelected(SelectedVaccineInfo info) {
        // 保存选中的疫苗，确认时再渲染
        selectedVaccineInfo = info;
    }

    /**
     * 确定选中的疫苗，并重新渲染对应的疫苗条目
     */
    @SuppressLint("NewApi")
    private void confirmSelectedVaccine() {
        // With nothing picked, a confirm does nothing, and the popup stays open.
        if (selectedVaccineInfo == null) return;
        if (priceListPopup.isShowing()) {
            priceListPopup.dismiss();
        }
        // Works on the row that PriceSelectListener stored last, through the ids in that row's
        // layout.
        LinearLayout selectVaccineContainer = currentItemView.findViewById(R.id.ll_select_vaccine_view);
        TextView typeTextView = currentItemView.findViewById(R.id.tv_type);
        TextView projectNameView = currentItemView.findViewById(R.id.project_name);
        TextView projectSubNameView = currentItemView.findViewById(R.id.project_sub_name);
        TextView priceView = currentItemView.findViewById(R.id.project_cost);
        LinearLayout otherCostContainer = currentItemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
        TextView selectTotalPriceView = currentItemView.findViewById(R.id.tv_xiaoji);
        ImageButton selectBtn = currentItemView.findViewById(R.id.btn_select);
        RelativeLayout priceDetailContainer = currentItemView.findViewById(R.id.rl_xiaoji_view);
        // Hides this row child once a price has been confirmed.
        currentItemView.findViewById(R.id.view_parent_land).setVisibility(View.GONE);
        selectVaccineContainer.setVisibility(View.VISIBLE);
        if ("进口".equals(selectedVaccineInfo.getOriginType())) {
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setEnabled(true);
        } else if ("国产".equals(selectedVaccineInfo.getOriginType())) {
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setEnabled(false);
        } else {
            typeTextView.setVisibility(View.INVISIBLE);
        }
        selectBtn.setVisibility(View.GONE);
        String vcName = selectedVaccineInfo.getVaccineName();
        if (!StringUtils.isEmpty(selectedVaccineInfo.getDoseNumber()) && !StringUtils.isEmpty(selectedVaccineInfo.getManufacturer())) {
            vcName = vcName + "-" + selectedVaccineInfo.getManufacturer() + "(第" + selectedVaccineInfo.getDoseNumber() + "剂次)";
        } else if (!StringUtils.isEmpty(selectedVaccineInfo.getManufacturer())) {
            vcName = vcName + "-" + selectedVaccineInfo.getManufacturer();
        } else if (!StringUtils.isEmpty(selectedVaccineInfo.getDoseNumber())) {
            vcName = vcName + "(第" + selectedVaccineInfo.getDoseNumber() + "剂次)";
        }
        projectSubNameView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(selectedVaccineInfo.getRemark())) {
            vcName = vcName + "<font color='#7B7A7A'> <small>" + selectedVaccineInfo.getRemark() + "</small></font>";
        }
        projectNameView.setText(Html.fromHtml(vcName));
        priceView.setText("¥" + selectedVaccineInfo.getUnitPrice());
        List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = selectedVaccineInfo.getOtherCosts();
        if (otherCostList != null) {
            // The old extra costs are cleared only when a new list exists. A null list keeps the
            // rows that were already shown.
            otherCostContainer.removeAllViews();
            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                View subLayout = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                TextView otherNameView = subLayout.findViewById(R.id.project_name);
                TextView otherPriceView = subLayout.findViewById(R.id.project_cost);
                otherNameView.setText(otherCost.getName());
                otherPriceView.setText("¥" + otherCost.getCost());
                otherCostContainer.addView(subLayout);
            }
        }
        selectTotalPriceView.setText("¥" + selectedVaccineInfo.getSubtotal());
        // Updates all three maps and the current price id, so that the total, the button state and
        // the next popup all see the new choice.
        priceMap.put(selectedVaccineInfo.getVaccineId(), selectedVaccineInfo.getSubtotal());
        selectedPrices.put(selectedVaccineInfo.getVaccineId(), selectedVaccineInfo.getPriceId());
        currentPriceId = selectedVaccineInfo.getPriceId();
        if (TextUtils.isEmpty(selectedVaccineInfo.getUnitPrice())) {
            priceDetailContainer.setVisibility(View.GONE);
            projectSubNameView.setVisibility(View.GONE);
            priceView.setText("");
        }
        // The row view is stored as the tag of the button. The new listener below brings the
        // updated price id into the next price request.
        selectBtn.setTag(currentItemView);
        if (TextUtils.isEmpty(selectedVaccineInfo.getOriginType())) {
            typeTextView.setVisibility(View.GONE);
        } else {
            typeTextView.setVisibility(View.VISIBLE);
        }
        currentItemView.setTag(selectedVaccineInfo.getVaccineId());
        selectBtn.setOnClickListener(new PriceSelectListener(currentItemView, selectedVaccineInfo.getPriceId()));
        updateTotalPrice();
        // The confirmed id becomes the value that syncPrices copies to the popup map.
        originalPrices.put(selectedVaccineInfo.getVaccineId(), selectedVaccineInfo.getPriceId());
        refreshPayState();
        // 滚动到底部
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the Handler so the scroll runs after this pass has laid out the
                // rewritten row.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Adds every non-empty subtotal in priceMap and writes the result with "¥" and two decimals.
     * For example, "12.5" and "30" give "¥42.50", and an empty map gives "¥0.00".
     */
    private void updateTotalPrice() {
        // 更新总价
        double sumPrice = 0.0;
        for (String vcId : priceMap.keySet()) {
            String price = priceMap.get(vcId);
            if (!TextUtils.isEmpty(price)) {
                sumPrice += Double.parseDouble(price);
            }
        }
        // The pattern keeps at least one integer digit and exactly two decimals.
        DecimalFormat df = new DecimalFormat("######0.00");
        totalPriceView.setText("¥" + df.format(sumPrice));
    }

    /**
     * Reads the WeChat result code from the new intent. Only 0 counts as success, and a missing
     * extra defaults to -1, which opens the failure dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int errorCode = intent.getIntExtra("wx_resp_code", -1);
            if (errorCode == 0) {
                onPaySuccess();
            } else {
                showPayFailDialog();
            }
        }
    }

    /**
     * One listener per row, holding the row view and its price id. The row's tag must hold the
     * vaccine id, because onClick reads it for the price request.
     */
    class PriceSelectListener implements View.OnClickListener {
        private View itemView;
        private String priceId;

        public PriceSelectListener(View itemView, String priceId) {
            this.itemView = itemView;
            this.priceId = priceId;
        }

        @Override
        public void onClick(View v) {
            currentItemView = itemView;
            currentPriceId = priceId;
            showLoadingDialog("正在获取数据，请稍等...");
            // The response is matched against currentPriceId in handleMessage, so clicking another
            // row before it arrives drops the older result.
            paymentLogic.getVaccinePrices(stationCode, itemView.getTag().toString(), currentPriceId, appointmentDate);
        }
    }
}
