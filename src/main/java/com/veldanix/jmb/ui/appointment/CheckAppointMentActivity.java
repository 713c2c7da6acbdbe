/*
 * Lets the user check a vaccination appointment (child, station, time slot) and the vaccines
 * priced for it, pick a product for each vaccine that needs one, and submit a new booking or
 * modify an existing one. On creation it reads intent extras, falls back to the current child held
 * by AppDroid, and requests prices; every server answer comes back as a Message code to
 * handleMessage, which builds one row per vaccine. Three maps keyed by vaccine code hold the
 * selection state: priceMap holds the subtotals summed into the total, selectedMap holds the
 * chosen product id (empty means still unchosen), and initialMap records what each row last
 * committed. Clicking a row queries that vaccine's products through PayMentLogic, the list inside
 * the popup reports a pick through onPaymentSelected, and a tv_confirm click applies it with
 * addSelectedVaccine. A successful submission opens a success dialog, which leads on to the
 * payment or appointment detail screens.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.view.VaccineListView;
import com.veldanix.jmb.ui.appointment.view.VaccinePricePopup;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SelectCallback so the vaccine list can hand back the chosen product. The single
 * onClick below also handles the ids tv_confirm, imgbtn_close, tv_cancel and loading_view, which
 * initListeners does not register.
 */
public class CheckAppointMentActivity extends BasicActivity implements VaccineListView.SelectCallback {

    /**
     * Header fields. tvEditTime is shown only when the screen was opened with is_from_edit_time,
     * and it opens AppointTimeActivity to pick a new slot.
     */
    private TextView tvChildName, tvChildCode, tvStationName,
            tvAppointmentTime, tvEditTime;
    
    /**
     * Hidden in initData, and nothing in this class shows it again.
     */
    private LinearLayout llDateContainer;
    
    private TextView tvHint;

    /**
     * 左边
     */
    private TextView tvLeft;
    /**
     * 右边
     */
    private TextView tvRight;

    /**
     * Holds one inflated row per vaccine. Each row's tag is its vaccine code, which
     * VaccineClickListener sends with the product query.
     */
    private LinearLayout vaccineContainer;
    /**
     * Always written with a leading "¥"; refreshConfirmState strips that sign to parse the number
     * back.
     */
    private TextView tvAllPrice;
    /**
     * Starts hidden and is shown by refreshConfirmState once any selectedMap value is non-empty;
     * nothing here hides it again.
     */
    private LinearLayout totalPriceView;

    /**
     * string:疫苗编号 ,string:疫苗价格
     */
    private Map<String, String> priceMap = new HashMap<String, String>();
    /**
     * string:疫苗编号
     */
    private Map<String, String> selectedMap = new HashMap<String, String>();
    /**
     * Handed to the VaccinePricePopup constructor in initData. This class writes it only in
     * syncSelectedPrices and clears it when the time slot changes.
     */
    private Map<String, String> vaccineMap = new HashMap<String, String>();
    /**
     * Seeded with "" for each vaccine code when rows are built. addSelectedVaccine sets a code's
     * entry to the confirmed product id, and syncSelectedPrices compares it against vaccineMap.
     */
    private Map<String, String> initialMap = new HashMap<String, String>();

    /**
     * Taken from the local children table. If no stored child matches, it falls back to a child
     * code.
     */
    private String childName;
    /**
     * Date string from the "time" extra, replaced when a new slot comes back. It is sent with
     * every price query and every submission.
     */
    private String time;
    private ScrollView scrollView;
    /**
     * When non-empty, the submit button modifies this reservation instead of creating a new one.
     */
    private String reservationCode;
    /**
     * Set only by handleAppointmentResult after a successful submission. The 2053 failure branch
     * uses it to offer the pay dialog.
     */
    private AppointMentInfo appointMentInfo;

    /**
     * Supplies the begin and end times for submission. It may be null when the "DateInfo" extra is
     * absent, and onActivityResult changes it in place.
     */
    private AppointMentDateInfo.DateInfo dateInfo;

    /**
     * 选择的疫苗编号
     */
    private String selectedValues;
    /**
     * Product id of the row clicked last. A 2120 answer is used only when its request id equals
     * this value, so answers for a previously clicked row are dropped.
     */
    private String selectedVaccineId;

    /**
     * 是否显示按钮
     */
    private boolean showSelectButtons = true;
    /**
     * These three views and payStatusView/payCodeView are hidden in initViews and not shown
     * elsewhere in this class.
     */
    private FrameLayout tipFrame;
    private LinearLayout payStatusView, payCodeView, llTipContainer;
    private TextView tvTip, tvAppointmentCode;
    private TextView tvDepartmentDetails;
    private View emptyView;
    private boolean isFromEditTime = false;
    /**
     * The last pick reported through onPaymentSelected. It is not reset after being applied, so a
     * later tv_confirm applies the same pick again to whichever row is then in selectedItemView.
     */
    private SelectedVaccineInfo paymentInfo;

    /**
     * 选择疫苗列表dialog
     */
    private VaccinePricePopup selectDialog;
    /**
     * Answers price-list and submission requests through the handler given in initLogic.
     */
    private AppointMentLogic appointMentLogic;

    /**
     * Once assigned, onBackPressed ignores back presses. Only successDialog is cleared on
     * dismissal.
     */
    private AdultDialog payDialog;

    /**
     * Row view of the last clicked VaccineClickListener. addSelectedVaccine edits this row, and
     * the 2120 branch shows the product list only when it is non-null.
     */
    private View selectedItemView;
    /**
     * Request code that onActivityResult matches to recognise the time-edit screen's reply.
     */
    private final int REQUEST_EDIT_TIME = 1001;

    /**
     * Like payDialog, these fields block the back key while they are non-null; successDialog's
     * dismiss listener sets it back to null.
     */
    private AdultDialog cannotPayDialog = null;
    private AdultDialog successDialog = null;

    /**
     * Used here only for the per-vaccine product query started by VaccineClickListener; its
     * answers arrive as 2120 or 2121.
     */
    private PayMentLogic payMentLogic;
	/**
	 * childCode and stationCode come from the intent, or from the current child when the extra is
	 * empty. vaccineCode is taken from the intent without a fallback.
	 */
	private String childCode;
	private String stationCode;
	private String vaccineCode;
	private LinearLayout llDisplayCodeView;

    @Override
    protected void initLogic() {
        // Both logic objects get this activity's handler and lifecycle, so their results are
        // delivered to handleMessage. initData already calls appointMentLogic, so this method must
        // have run before that.
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.init(getHandler(), getLifecycle());

        payMentLogic = new PayMentLogic();
        payMentLogic.init(getHandler(), getLifecycle());
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order below matters: initData writes into views that initViews looks up, and
        // listeners are attached only after the first price request has been sent.
        setContentView(R.layout.activity_check_appointment_info_layout);

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tvTip = (TextView) findViewById(R.id.tv_tip_view);
        
        llDisplayCodeView = (LinearLayout)findViewById(R.id.ll_appointment_display_code_view);
        tvAppointmentCode = (TextView)findViewById(R.id.tv_appointment_code);
        tvChildName = (TextView) findViewById(R.id.tv_child_name);
        tvChildCode = (TextView) findViewById(R.id.tv_bar_code);
        tvStationName = (TextView) findViewById(R.id.tv_station_name);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvEditTime = (TextView) findViewById(R.id.tv_edit_time);
        llDateContainer = (LinearLayout) findViewById(R.id.ll_date_container);
        tvHint = (TextView) findViewById(R.id.tv_appointment_hint);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        vaccineContainer = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
        totalPriceView = (LinearLayout) findViewById(R.id.rl_total_price_view);
        payStatusView = (LinearLayout) findViewById(R.id.ll_pay_status_view);
        payCodeView = (LinearLayout) findViewById(R.id.ll_pay_code_view);
        llTipContainer = (LinearLayout) findViewById(R.id.ll_appointment_tip_layout);
        tipFrame = (FrameLayout) findViewById(R.id.fl_tip_view);
        emptyView = findViewById(R.id.view_empty);
        // The payment status, payment code and tip frame views start hidden.
        payStatusView.setVisibility(View.GONE);
        payCodeView.setVisibility(View.GONE);
        tipFrame.setVisibility(View.GONE);
        tvDepartmentDetails = (TextView)findViewById(R.id.tv_department_details);
    }

    @SuppressLint("NewApi")
    private void initData() {
        setHeader(true, "核对预约信息", false);
        // titleRightButton comes from BasicActivity and shows a home icon here.
        titleRightButton.setBackgroundResource(R.drawable.ic_home);

        reservationCode = getIntent().getStringExtra("reservation_code");

        childCode = getIntent().getStringExtra("child_code");
        // Only a screen opened to edit an existing booking offers the change-time link.
        isFromEditTime = getIntent().getBooleanExtra("is_from_edit_time", false);
        tvEditTime.setVisibility(isFromEditTime ? View.VISIBLE : View.GONE);

        // An empty child_code extra falls back to the child currently selected in AppDroid. The
        // same rule applies to station_code below.
        if (StringUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }

        stationCode = getIntent().getStringExtra(
                "station_code");
        
        if (StringUtils.isEmpty(stationCode)) {
            stationCode = AppDroid.getInstance().getCurrentChild().getStation_code();
        }

        vaccineCode = getIntent().getStringExtra(
                "vaccine_code");
        // This extra may be missing; the time text below then uses the "begin_end" extra instead.
        dateInfo = (AppointMentDateInfo.DateInfo) getIntent().getSerializableExtra(
                "DateInfo");

        // Scans the stored children of the logged-in user (the query also takes the fixed argument
        // "1003") and takes the first whose code matches childCode.
        for (ChildrenDBInfo childrenInfo : ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserCode(), "1003")) {
            if (childCode.equals(childrenInfo.getChild_code())) {
                childName = childrenInfo.getChild_name();
                break;
            }
        }

        // With no match, the name field shows the current child's code instead of a name.
        if (StringUtils.isEmpty(childName)) {
            childName = AppDroid.getInstance().getCurrentChild().getChild_code();
        }

        tvChildName.setText(childName);
        tvChildCode.setText(childCode);
        // The station name always comes from the current child, even when station_code came from
        // the intent.
        tvStationName.setText(AppDroid.getInstance().getCurrentChild().getStation_name());

        time = getIntent().getStringExtra("time");
        String appointmentTime = time;

        // With dateInfo present, beginning "08:00" and ending "09:30" give the time followed by
        // four spaces and "08:00-09:30". Without it, begin_end is appended directly with no
        // separator, so that extra must carry its own spacing.
        if (dateInfo != null) {
            appointmentTime += "    " + dateInfo.getBeginTime() + "-"
                    + dateInfo.getEndTime();
        } else {
            String beginEnd = getIntent().getStringExtra("begin_end");
            appointmentTime += beginEnd;
        }

        tvAppointmentTime.setText(appointmentTime);

        llDateContainer.setVisibility(View.GONE);

        // The total panel stays hidden until refreshConfirmState finds a chosen product. The price
        // request below answers with 2122 on success or 2123 on failure.
        totalPriceView.setVisibility(View.GONE);

        // 获取疫苗价格数据
        appointMentLogic.getVaccinePrices(stationCode, vaccineCode, time);
        tvRight.setText("提交预约");

        // The popup is built once, with the still-empty vaccineMap, and is reused for every row.
        selectDialog = new VaccinePricePopup(this, vaccineMap);
    }

    private void initListeners() {
        // All four views route to this activity's onClick.
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvEditTime.setOnClickListener(this);
        tvDepartmentDetails.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Enables submit only when every selectedMap value is non-empty; an empty map counts as all
     * selected. The tip is shown only when the displayed total is above zero: "¥120.00" loses its
     * first character to give "120.00", which parses above 0, so the tip is shown. "¥0.00" gives
     * 0, so emptyView is shown instead.
     */
    private void refreshConfirmState() {

        boolean isAllVaccineSelected = true;
        for (String id : selectedMap.keySet()) {
            if (TextUtils.isEmpty(selectedMap.get(id))) {
                isAllVaccineSelected = false;
                break;
            }
        }

        for (String id : selectedMap.keySet()) {
            String selectedPrice = selectedMap.get(id);
            if (!TextUtils.isEmpty(selectedPrice)) {
                totalPriceView.setVisibility(View.VISIBLE);
                break;
            }
        }

        tvRight.setEnabled(isAllVaccineSelected);

        String totalPrice = tvAllPrice.getText().toString().trim();

        if (TextUtils.isEmpty(totalPrice)
                || totalPriceView.getVisibility() == View.GONE) {
            tvTip.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The first character is cut before checking for the sign, and the cut text is used
            // only when "¥" is present.
            String text = totalPrice.substring(1, totalPrice.length());
            if (totalPrice.contains("¥")) {
                totalPrice = text;
            }
            if (!TextUtils.isEmpty(totalPrice) && Double.parseDouble(totalPrice) > 0) {
                tvTip.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                tvTip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * 设置message
     */
    public void showSelectDialogMessage(String message) {
        // Called from the 2120 branch with the clicked row's product id, before the popup receives
        // the price list.
        selectDialog.setCurrentVaccineCode(message);
    }

    /**
     * Walks initialMap and stops at the first id where vaccineMap disagrees, either because
     * initialMap is empty while vaccineMap has a value or because both are set and differ. It
     * copies initialMap's value over, so at most one entry changes per call. HashMap order decides
     * which entry is first. Example: initialMap {A:""} and vaccineMap {A:"p1"} leave vaccineMap
     * {A:""}.
     */
    private void syncSelectedPrices() {

        if (vaccineMap == null) {
            return;
        }

        for (String id : initialMap.keySet()) {
            String price = initialMap.get(id);
            String priceLocal = vaccineMap.get(id);

            if (TextUtils.isEmpty(price) && !TextUtils.isEmpty(priceLocal)) {
                vaccineMap.put(id, price);
                break;
            } else if (!TextUtils.isEmpty(price)
                    && !TextUtils.isEmpty(priceLocal)
                    && !price.equals(priceLocal)) {
                vaccineMap.put(id, price);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BasicActivity handles its own views first, such as the title buttons.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.tv_confirm:
                addSelectedVaccine();
                break;

            case R.id.imgbtn_close:
                selectDialog.dismiss();
                break;

            case R.id.tv_cancel:
                selectDialog.dismiss();
                break;

            // Retry after a 2123 failure; it repeats the same request initData makes.
            case R.id.loading_view:
                appointMentLogic.getVaccinePrices(stationCode, vaccineCode, time);
                break;

            case R.id.tv_edit_time:
                // The time screen receives the child, vaccine and station codes. Its reply arrives
                // in onActivityResult under REQUEST_EDIT_TIME.
                Intent editTimeIntent = new Intent(this, AppointTimeActivity.class);
                ParamsInfo paramsInfo = new ParamsInfo();
                paramsInfo.setPersonCode(childCode);
                paramsInfo.setVaccineCode(vaccineCode);
                paramsInfo.setStationCode(stationCode);
                editTimeIntent.putExtra("paramsInfo", paramsInfo);
                startActivityForResult(editTimeIntent, REQUEST_EDIT_TIME);
                break;

            case R.id.tv_left:// 回到首页
                Intent intent = new Intent(this, MainPageUIActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing main page in the task is brought back
                // and the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.tv_right:

                // 提交预约
                if (selectedMap != null && selectedMap.size() > 0) {
                    StringBuilder selectedBuilder = new StringBuilder();
                    StringBuilder builder = new StringBuilder();

                    for (String id : selectedMap.keySet()) {
                        builder.append(id + ",");

                        String selectedId = selectedMap.get(id);

                        if ("-1".equals(selectedId)) {
                            selectedId = "";
                        }

                        selectedBuilder.append(selectedId + ",");
                    }

                    // Removing the last character drops the trailing comma. This is safe because
                    // size() > 0 guarantees at least one comma.
                    selectedValues = selectedBuilder.toString().substring(0,
                            selectedBuilder.toString().length() - 1);
                    // This local shadows the field. The server gets the comma list, while the
                    // field keeps the single code used for price queries.
                    String vaccineCode = builder.toString().substring(0,
                            builder.toString().length() - 1);

                    showProgressDialog("正在提交预约，请稍等", true);

                    // Both calls send the same fixed "0" and "" arguments. handleMessage treats
                    // 2052 as success and 2053 as failure.
                    if (TextUtils.isEmpty(reservationCode)) {
                        appointMentLogic.submitAppointment(childCode, stationCode,
                                vaccineCode, time,
                                dateInfo.getBeginTime(), dateInfo.getEndTime(),
                                "0", selectedValues, "");
                    } else {
                        appointMentLogic.modifyAppointment(reservationCode, childCode,
                                stationCode, vaccineCode, time,
                                dateInfo.getBeginTime(), dateInfo.getEndTime(),
                                "0", selectedValues, "");
                    }
                } else {
                    showToast("数据有误，请返回重试");
                }
                break;

            case R.id.tv_department_details:

                Intent instructionIntent = new Intent(this, InoculationPointDetialActivity.class);
                instructionIntent.putExtra("station_code", stationCode);
                // The station detail screen is opened with the status value "3".
                instructionIntent.putExtra("currentStatus", "3");
                startActivity(instructionIntent);

                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 2122/2123 answer the whole price list, 2120/2121 answer one vaccine's product list, and
        // 2052/2053 answer a submission.
        switch (msg.what) {

            // 获取疫苗价格列表成功
            case 2122:

                hideLoading();

                final ReservationDetailsWithPayInfo reservationDetailsInfo = (ReservationDetailsWithPayInfo) msg.obj;

                if (reservationDetailsInfo != null && reservationDetailsInfo.getVaccineList() != null) {
                    // The server total is shown first, but addVaccineItems calls updateTotalPrice
                    // for each row, which replaces it with the sum of priceMap.
                    tvAllPrice.setText("¥" + reservationDetailsInfo.getTotalPrice());
                    addVaccineItems(reservationDetailsInfo.getVaccineList());
                }

                // This runs even when the payload is missing, so the button and tip state still
                // follow the current maps.
                refreshConfirmState();

                break;

            case 2123:
                // The failure text comes from the message when one is attached, otherwise a
                // default.
                if (msg.obj == null) {
                    showLoadFailed("获取疫苗价格信息失败，请重试！");
                } else {
                    showLoadFailed((String) msg.obj);
                }
                break;

            // 获取单个疫苗价格成功
            case 2120:

                hideLoading();

                LogicResult result = (LogicResult) msg.obj;
                // The request id carried back is the product id the query was sent with.
                String vaccineId = result.getRequestId();
                if (selectedItemView != null) {

                    if (selectedVaccineId.equals(vaccineId)) {

                        // The steps run in this order: align vaccineMap with the committed picks,
                        // tell the popup which product is current, then hand it the list.
                        syncSelectedPrices();
                        showSelectDialogMessage(selectedVaccineId);

                        @SuppressWarnings("unchecked")
                        List<SelectedVaccineInfo> priceList = (List<SelectedVaccineInfo>) result
                                .getData();

                        // Looks for a vaccine whose chosen product equals the clicked product id.
                        // The result is that same id, or null, and is passed as the preselected
                        // entry.
                        String selectedValue = null;
                        for (String id : selectedMap.keySet()) {
                            if (!TextUtils.isEmpty(selectedMap.get(id))
                                    && selectedMap.get(id).equals(
                                    selectedVaccineId)) {
                                selectedValue = selectedMap.get(id);
                                break;
                            }
                        }

                        selectDialog.showPrices(priceList, selectedValue);
                    }

                } else {
                    showToast("数据有误，请重试");
                }

                break;
            case 2121:
                hideLoading();
                // Hides the loading indicator that VaccineClickListener showed.
                showToast(msg.obj == null ? "获取疫苗价格失败" : (String) msg.obj);
                break;

            case 2052:
                // 提交预约成功
                showAppointmentSuccessDialog((LogicResult) msg.obj);

                break;

            // Submission failed. When a result is attached, its code replaces the default text
            // shown in the toast.
            case 2053:
                // 提交预约失败

                String errorMsg = "提交预约失败，请重试！";

                if (msg.obj != null) {
                    result = (LogicResult) msg.obj;
                    String errorCode = result.getCode();
                    errorMsg = errorCode;
                    // For result code "1001" the outcome depends on the stored child's ispay flag.
                    // This branch returns, so the toast below is skipped.
                    if ("1001".equals(errorCode)) {
                        ChildrenDBInfo childInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(), childCode);
                        if ("1".equals(childInfo.getIspay())) {
                            // appointMentInfo exists only after an earlier successful submission
                            // on this screen; before that, only the toast is possible.
                            if (appointMentInfo == null) {
                                showToast("当前有未完成的预约，不能再预约！");
                            } else {
                                showPayDialog(appointMentInfo, "提示：您有未完成的预约单，可继续在线支付或者到门诊现场支付!");
                            }
                        } else {
                            showToast("当前有未完成的预约，不能再预约！");
                        }
                        return;
                    }
                }

                showToast(errorMsg);

                break;

        }
    }

    /**
     * Shows the server's reason text. Its only button dismisses the dialog and returns to the main
     * page. The field stays assigned afterwards, which keeps onBackPressed ignoring the back key.
     */
    private void showCannotPayDialog(final String content) {
        cannotPayDialog = new AdultDialog(this, R.style.adult_dialog);
        cannotPayDialog.setLayout(R.layout.dialog_can_not_pay_layout);

        TextView tvContent = (TextView) cannotPayDialog.findViewById(R.id.tv_content);
        TextView tv_confirm = (TextView) cannotPayDialog.findViewById(R.id.tv_confirm);

        tvContent.setText(content);

        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cannotPayDialog.dismiss();

                Intent intent = new Intent(CheckAppointMentActivity.this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        cannotPayDialog.show();
    }


    /**
     * The dialog cannot be cancelled, so its button is the only way out. The button runs
     * handleAppointmentResult before dismissing, and the dismiss listener clears successDialog so
     * the back key works again.
     */
    private void showAppointmentSuccessDialog(final LogicResult result) {
        successDialog = new AdultDialog(this, R.style.adult_dialog);
        successDialog.setLayout(R.layout.dialog_appointment_success_layout);

        Button btnAgreeTixing = (Button) successDialog.findViewById(R.id.btn_agree_tixing);
        ImageView ivIcon = (ImageView) successDialog.findViewById(R.id.iv_icon);

        ImageLoaderBuilder imageLoaderBuilder = new ImageLoaderBuilder();
        // The icon is loaded from a drawable through the project's image loader.
        imageLoaderBuilder.loadImage(this, ivIcon, R.drawable.order_info_icon);

        btnAgreeTixing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAppointmentResult(result);
                successDialog.dismiss();

            }
        });

        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                successDialog = null;

            }
        });

        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);

        successDialog.show();
    }

    /**
     * Decides where a successful submission leads. If payment is needed and the child's ispay flag
     * is "1": canPay "1" opens the pay screen, "0" shows the cannot-pay reason, and any other
     * value opens the pay dialog with its default text. If payment is needed but ispay is not "1",
     * only a toast is shown. With no payment needed, the detail screen opens.
     */
    private void handleAppointmentResult(LogicResult result) {
        // 提交预约成功

        if (result != null) {
            // Kept in the field so a later 2053 failure can offer the pay dialog for this
            // reservation.
            appointMentInfo = (AppointMentInfo) result.getData();

            ChildrenDBInfo childInfo = ChildrenDBManager.getInstance().queryChild(AppDroid
                    .getInstance().getUserCode(), childCode);

            String isPay = appointMentInfo.getNeedPay();

            if ("1".equals(isPay)) {
                if ("1".equals(childInfo.getIspay())) {
                    String canPay = appointMentInfo.getCanPay();
                    if ("1".equals(canPay)) {
                        Intent payAppointMentIntent = new Intent(
                                CheckAppointMentActivity.this,
                                PayCheckAppointMentActivity.class);
                        payAppointMentIntent.putExtra("reservation_code",
                                appointMentInfo.getReservationCode());
                        payAppointMentIntent.putExtra("station_desc",
                                appointMentInfo.getStationDesc());
                        startActivity(payAppointMentIntent);
                    } else {
                        if ("0".equals(canPay)) {
                            showCannotPayDialog(appointMentInfo.getCannotPayReason());
                        } else {
                            showPayDialog(appointMentInfo, null);
                        }
                    }
                } else {
                    showToast("暂不支持支付，请返回重试");
                }

            } else {
                Intent intent = new Intent(
                        CheckAppointMentActivity.this,
                        MineAppointMentDetailActivity.class);
                intent.putExtra("child_code", childCode);
                intent.putExtra("reservation_code",
                        appointMentInfo.getReservationCode());
                // This path passes the reservation's ispay to the detail screen; the "no online
                // payment" path in showPayDialog does not.
                intent.putExtra("ispay", appointMentInfo.getIspay());
                startActivity(intent);
            }


        } else {
            showToast("获取疫苗信息失败，请重试！");
        }
    }

    /**
     * A null or empty message leaves the layout's own text. Declining opens the detail screen, and
     * accepting opens the pay screen with the station description and reservation code.
     */
    private void showPayDialog(final AppointMentInfo info, String message) {
        payDialog = new AdultDialog(this, R.style.adult_dialog);
        payDialog.setLayout(R.layout.dialog_pay_layout);

        TextView tvContent = (TextView) payDialog.findViewById(R.id.tv_content);
        TextView tvNoPay = (TextView) payDialog.findViewById(R.id.tv_no_pay);
        TextView tvPay = (TextView) payDialog.findViewById(R.id.tv_pay);

        if (!TextUtils.isEmpty(message)) {
            tvContent.setText(message);
        }

        tvNoPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 不在线支付
                Intent intent = new Intent(CheckAppointMentActivity.this, MineAppointMentDetailActivity.class);
                intent.putExtra("child_code", childCode);
                intent.putExtra("reservation_code", info.getReservationCode());
                startActivity(intent);

                payDialog.dismiss();
            }
        });

        tvPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 跳转到支付
                payDialog.dismiss();
                Intent payAppointMentIntent = new Intent(
                        CheckAppointMentActivity.this,
                        PayCheckAppointMentActivity.class);
                payAppointMentIntent.putExtra("station_desc",
                        info.getStationDesc());
                payAppointMentIntent.putExtra("reservation_code",
                        info.getReservationCode());
                startActivity(payAppointMentIntent);
            }
        });

        payDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Any assigned dialog field blocks the back key. The price popup is the one case where the
        // back key instead closes it and stays on this screen.
        if (successDialog != null) {
            return;
        }

        if (payDialog != null) {
            return;
        }

        if (cannotPayDialog != null) {
            return;
        }

        if (selectDialog.isShowing()) {
            selectDialog.dismiss();
            return;
        }

        super.onBackPressed();
    }

    
    /**
     * 添加疫苗列表项
     */
    @SuppressLint("NewApi")
    private void addVaccineItems(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> listInfo) {

        // Rows are rebuilt only for a non-empty list. A null or empty list leaves the earlier rows
        // and maps untouched.
        if (listInfo != null && listInfo.size() > 0) {

            vaccineContainer.removeAllViews();
            for (int i = 0; i < listInfo.size(); i++) {

                ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineInfo = listInfo.get(i);

                View view = LayoutInflater.from(this).inflate(
                        R.layout.select_vaccine_price_list_item_layout, null);

                TextView tvVaccineName = (TextView) view
                        .findViewById(R.id.tv_vaccine_name);

                TextView tvSelectYmsp = (TextView) view
                        .findViewById(R.id.tv_select_ymsp);

                LinearLayout llSelectVaccineView = (LinearLayout) view
                        .findViewById(R.id.ll_select_vaccine_view);

                TextView tvType = (TextView) view.findViewById(R.id.tv_type);

                TextView tvProjectName = (TextView) view
                        .findViewById(R.id.project_name);
                TextView tvProjectSubName = (TextView) view
                        .findViewById(R.id.project_sub_name);
                TextView tvProjectCost = (TextView) view
                        .findViewById(R.id.project_cost);

                LinearLayout llOtherCostContainer = (LinearLayout) view.findViewById(R.id.ll_vaccine_other_cost_container_view);

                TextView tvSubtotal = (TextView) view
                        .findViewById(R.id.tv_xiaoji);
                ImageButton btnSelect = (ImageButton) view
                        .findViewById(R.id.btn_select);
                RelativeLayout rlSubtotalView = (RelativeLayout) view.findViewById(R.id.rl_xiaoji_view);

                tvVaccineName.setText(vaccineInfo.getVaccineName());
                // Clicking "select" starts the product query for this row, using its product id
                // and the row's vaccine-code tag.
                tvSelectYmsp.setOnClickListener(new VaccineClickListener(
                        view, vaccineInfo.getProductId()));

                // The "进口" origin shows the type label enabled, "国产" shows it disabled, and any
                // other origin hides it.
                if ("进口".equals(vaccineInfo.getOrigin())) {
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(true);
                } else if ("国产".equals(vaccineInfo.getOrigin())) {
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(false);
                } else {
                    tvType.setVisibility(View.GONE);
                }

                String vaccineName = vaccineInfo.getVaccineName();

                // The name, specification and dose are combined; for example name X, specification
                // 0.5ml and dose 2 give "X-0.5ml(第2剂次)".
                if (!StringUtils.isEmpty(vaccineInfo.getDoseNumber())
                        && !StringUtils.isEmpty(vaccineInfo.getSpecification())) {
                    vaccineName += "-" + vaccineInfo.getSpecification() + "(第" + vaccineInfo.getDoseNumber() + "剂次)";
                } else if (!StringUtils.isEmpty(vaccineInfo.getSpecification())) {
                    vaccineName += "-" + vaccineInfo.getSpecification();
                } else if (!StringUtils.isEmpty(vaccineInfo.getDoseNumber())) {
                    vaccineName += "(第" + vaccineInfo.getDoseNumber() + "剂次)";
                }

                tvProjectSubName.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(vaccineInfo.getRemark())) {
                    // The remark is appended as small grey HTML, which Html.fromHtml renders
                    // below.
                    vaccineName += "<font " +
                            "color='#7B7A7A'> <small>" + vaccineInfo.getRemark() + "</small></font>";
                }

                tvProjectName.setText(Html.fromHtml(vaccineName));

                tvProjectCost.setText("¥" + vaccineInfo.getVaccinePrice());

                if (showSelectButtons) {
                    btnSelect
                            .setBackgroundResource(R.drawable.btn_vaccine_price_selector);

                    if ("1".equals(vaccineInfo.getSelectFlag())) {
                        btnSelect.setVisibility(View.VISIBLE);
                    } else {
                        btnSelect.setVisibility(View.INVISIBLE);
                    }

                } else {
                    btnSelect.setVisibility(View.GONE);
                }

                // Whatever the block above chose, the select button ends up hidden here, so a row
                // is picked through tvSelectYmsp.
                btnSelect.setVisibility(View.GONE);

                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = vaccineInfo.getOtherCosts();
                if (otherCostList != null) {
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                        View viewItem = LayoutInflater.from(this).inflate(
                                R.layout.payment_common_layout_item, null);

                        TextView tv_xiangmumingcheng = (TextView) viewItem.findViewById(R.id.project_name);
                        TextView tv_xiangmujiage = (TextView) viewItem.findViewById(R.id.project_cost);

                        tv_xiangmumingcheng.setText(otherCost.getName());
                        tv_xiangmujiage.setText("¥" + otherCost.getPrice());

                        llOtherCostContainer.addView(viewItem);
                    }
                }


                tvSubtotal.setText("¥" + vaccineInfo.getSubtotal());

                // Each row first registers as unchosen in both maps, which keeps submit disabled
                // until a product is picked or the flag check below marks it chosen.
                selectedMap.put(vaccineInfo.getVaccineCode(), "");
                initialMap.put(vaccineInfo.getVaccineCode(), "");
                btnSelect.setOnClickListener(new VaccineClickListener(view,
                        vaccineInfo.getProductId()));

                // A vaccine without a price shows no cost and no subtotal.
                if (TextUtils.isEmpty(vaccineInfo.getVaccinePrice())) {
                    btnSelect.setVisibility(View.GONE);
                    rlSubtotalView.setVisibility(View.GONE);
                    tvProjectCost.setText("");
                }

                // An empty or "0" select flag means no choice is needed. The subtotal counts
                // toward the total, and the row is marked chosen with its product id, or "-1" when
                // it has none. Otherwise the row shows tvSelectYmsp and stays unchosen and out of
                // priceMap.
                if (TextUtils.isEmpty(vaccineInfo.getSelectFlag()) || "0".equals(vaccineInfo.getSelectFlag())) {
                    tvSelectYmsp.setVisibility(View.GONE);
                    llSelectVaccineView.setVisibility(View.VISIBLE);
                    priceMap.put(vaccineInfo.getVaccineCode(), vaccineInfo.getSubtotal());

                    String vaccineId = vaccineInfo.getProductId();
                    if (TextUtils.isEmpty(vaccineInfo.getProductId())) {
                        vaccineId = "-1";
                    }

                    selectedMap.put(vaccineInfo.getVaccineCode(), vaccineId);
                } else {
                    llSelectVaccineView.setVisibility(View.GONE);
                    tvSelectYmsp.setVisibility(View.VISIBLE);
                }

                view.setTag(vaccineInfo.getVaccineCode());

                vaccineContainer.addView(view);

                // The total and confirm state are recalculated after each row, so the state after
                // the last row reflects all of them.
                updateTotalPrice();

                refreshConfirmState();
            }
        }
    }

    /**
     * Builds the same rows as addVaccineItems, but takes every row's subtotal and product id as
     * already chosen. It wires no tvSelectYmsp and does not refresh the total or the confirm
     * state.
     */
    @SuppressLint("NewApi")
    private void addVaccineItemsReadOnly(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> listInfo) {

        if (listInfo != null && listInfo.size() > 0) {

            vaccineContainer.removeAllViews();
            for (int i = 0; i < listInfo.size(); i++) {

                ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineInfo = listInfo.get(i);

                View view = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);

                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                TextView tvProjectName = (TextView) view.findViewById(R.id.project_name);
                TextView tvProjectSubName = (TextView) view.findViewById(R.id.project_sub_name);
                TextView tvProjectCost = (TextView) view.findViewById(R.id.project_cost);
                LinearLayout llOtherCostContainer = (LinearLayout) view.findViewById(R.id.ll_vaccine_other_cost_container_view);
                TextView tvSubtotal = (TextView) view.findViewById(R.id.tv_xiaoji);
                ImageButton btnSelect = (ImageButton) view.findViewById(R.id.btn_select);
                RelativeLayout rlSubtotalView = (RelativeLayout)view.findViewById(R.id.rl_xiaoji_view);


                if ("进口".equals(vaccineInfo.getOrigin())) {
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(true);
                } else if ("国产".equals(vaccineInfo.getOrigin())) {
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(false);
                } else {
                    // Here an unknown origin keeps the label's space (INVISIBLE); addVaccineItems
                    // removes it (GONE).
                    tvType.setVisibility(View.INVISIBLE);
                }

                String vaccineName = vaccineInfo.getVaccineName();
                if (!StringUtils.isEmpty(vaccineInfo.getDoseNumber()) && !StringUtils.isEmpty(vaccineInfo.getSpecification())) {
                    vaccineName += "-" + vaccineInfo.getSpecification() + "(第" + vaccineInfo.getDoseNumber() + "剂次)";
                } else if (!StringUtils.isEmpty(vaccineInfo.getSpecification())) {
                    vaccineName += "-" + vaccineInfo.getSpecification();
                } else if (!StringUtils.isEmpty(vaccineInfo.getDoseNumber())) {
                    vaccineName += "(第" + vaccineInfo.getDoseNumber() + "剂次)";
                }

                tvProjectSubName.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(vaccineInfo.getRemark())) {
                    vaccineName += "<font " +
                            "color='#7B7A7A'> <small>" + vaccineInfo.getRemark() + "</small></font>";
                }

                tvProjectName.setText(Html.fromHtml(vaccineName));

                tvProjectCost.setText("¥" + vaccineInfo.getVaccinePrice());

                if (showSelectButtons) {
                    btnSelect.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
                    // While showSelectButtons is true, the type label is forced visible,
                    // overriding the origin check above.
                    tvType.setVisibility(View.VISIBLE);

                    if ("1".equals(vaccineInfo.getSelectFlag())) {
                        btnSelect.setVisibility(View.VISIBLE);
                    } else {
                        btnSelect.setVisibility(View.INVISIBLE);
                    }

                } else {
                    btnSelect.setVisibility(View.GONE);
                    tvType.setVisibility(View.GONE);
                }

                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = vaccineInfo.getOtherCosts();
                if (otherCostList != null) {
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                        View viewItem = LayoutInflater.from(this).inflate(
                                R.layout.payment_common_layout_item, null);

                        TextView tv_xiangmumingcheng = (TextView) viewItem.findViewById(R.id.project_name);
                        TextView tv_xiangmujiage = (TextView) viewItem.findViewById(R.id.project_cost);

                        tv_xiangmumingcheng.setText(otherCost.getName());
                        tv_xiangmujiage.setText("¥" + otherCost.getPrice());

                        llOtherCostContainer.addView(viewItem);
                    }
                }

                tvSubtotal.setText("¥" + vaccineInfo.getSubtotal());
                priceMap.put(vaccineInfo.getVaccineCode(), vaccineInfo.getSubtotal());
                // The product id is stored even when it is empty, which leaves that vaccine
                // unchosen for refreshConfirmState.
                selectedMap.put(vaccineInfo.getVaccineCode(), vaccineInfo.getProductId());
                view.setTag(vaccineInfo.getVaccineCode());

                btnSelect.setOnClickListener(new VaccineClickListener(view, vaccineInfo.getProductId()));

                if (TextUtils.isEmpty(vaccineInfo.getVaccinePrice())) {
                    btnSelect.setVisibility(View.GONE);
                    rlSubtotalView.setVisibility(View.GONE);
                    tvProjectCost.setText("");
                }

                vaccineContainer.addView(view);
            }
        }
    }

    @Override
    public void onPaymentSelected(SelectedVaccineInfo info) {
        // Only stored; the screen changes when tv_confirm runs addSelectedVaccine.
        this.paymentInfo = info;
    }

    /**
     * Captures a row view and its product id when the row is built. A click makes them the current
     * selection and sends the product query, which answers as 2120 or 2121.
     */
    class VaccineClickListener implements View.OnClickListener {

        private String productId;
        private View itemView;

        public VaccineClickListener(View itemView, String productId) {
            this.itemView = itemView;
            this.productId = productId;
        }

        @Override
        public void onClick(View v) {
            // handleMessage (2120) and addSelectedVaccine read these two fields.
            selectedItemView = itemView;
            selectedVaccineId = productId;
            showLoading("正在获取数据，请稍等...");
            // The row's tag is its vaccine code, set before the row is added to the container.
            payMentLogic.queryVaccinePrices(stationCode,
                    itemView.getTag().toString(), selectedVaccineId, time);
        }

    }

    @SuppressLint("NewApi")
    private void addSelectedVaccine() {

        // Nothing happens until the list view has reported payment info through
        // onPaymentSelected.
        if (paymentInfo == null) {
            return;
        }

        // Closes the popup before the chosen product is written into selectedItemView's row.
        if (selectDialog.isShowing()) {
            selectDialog.dismiss();
        }

        View view = selectedItemView;

        LinearLayout llSelectVaccineView = (LinearLayout) view
                .findViewById(R.id.ll_select_vaccine_view);

        TextView tvType = (TextView) view.findViewById(R.id.tv_type);
        TextView tvProjectName = (TextView) view
                .findViewById(R.id.project_name);
        TextView tvProjectSubName = (TextView) view
                .findViewById(R.id.project_sub_name);
        TextView tvProjectCost = (TextView) view
                .findViewById(R.id.project_cost);

        LinearLayout llOtherCostContainer = (LinearLayout) view.findViewById(R.id.ll_vaccine_other_cost_container_view);

        TextView tvSubtotal = (TextView) view
                .findViewById(R.id.tv_xiaoji);
        ImageButton btnSelect = (ImageButton) view
                .findViewById(R.id.btn_select);
        RelativeLayout rlSubtotalView = (RelativeLayout) view.findViewById(R.id.rl_xiaoji_view);

        View parentView = view.findViewById(R.id.view_parent_land);
        // The view_parent_land part of the row is hidden.
        parentView.setVisibility(View.GONE);

        llSelectVaccineView.setVisibility(View.VISIBLE);

        if ("进口".equals(paymentInfo.getOrigin())) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setEnabled(true);
        } else if ("国产".equals(paymentInfo.getOrigin())) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setEnabled(false);
        } else {
            tvType.setVisibility(View.INVISIBLE);
        }

        // This second check overrides the first. An empty origin removes the label, and any other
        // origin, including an unknown one made INVISIBLE above, shows it.
        if (TextUtils.isEmpty(paymentInfo.getOrigin())) {
            tvType.setVisibility(View.GONE);
        } else {
            tvType.setVisibility(View.VISIBLE);
        }

        btnSelect.setVisibility(View.GONE);

        String vaccineName = paymentInfo.getVaccineName();

        if (!StringUtils.isEmpty(paymentInfo.getDoseNumber())
                && !StringUtils.isEmpty(paymentInfo.getSpecification())) {
            vaccineName += "-" + paymentInfo.getSpecification() + "(第"
                    + paymentInfo.getDoseNumber() + "剂次)";
        } else if (!StringUtils.isEmpty(paymentInfo.getSpecification())) {
            vaccineName += "-" + paymentInfo.getSpecification();
        } else if (!StringUtils.isEmpty(paymentInfo.getDoseNumber())) {
            vaccineName += "(第" + paymentInfo.getDoseNumber() + "剂次)";
        }

        tvProjectSubName.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(paymentInfo.getRemark())) {
            vaccineName += "<font color='#7B7A7A'> <small>" + paymentInfo.getRemark() + "</small></font>";
        }

        tvProjectName.setText(Html.fromHtml(vaccineName));

        tvProjectCost.setText("¥" + paymentInfo.getVaccinePrice());

        List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = paymentInfo.getOtherCosts();
        // Extra cost lines are replaced only when the new list is non-null; a null list leaves the
        // old lines in place.
        if (otherCostList != null) {

            llOtherCostContainer.removeAllViews();

            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                View viewItem = LayoutInflater.from(this).inflate(
                        R.layout.payment_common_layout_item, null);

                TextView tv_xiangmumingcheng = (TextView) viewItem.findViewById(R.id.project_name);
                TextView tv_xiangmujiage = (TextView) viewItem.findViewById(R.id.project_cost);

                tv_xiangmumingcheng.setText(otherCost.getName());
                tv_xiangmujiage.setText("¥" + otherCost.getPrice());

                llOtherCostContainer.addView(viewItem);
            }
        }

        tvSubtotal.setText("¥" + paymentInfo.getSubtotal());

        // Both maps are keyed by the picked product's vaccine code, and the row is re-tagged with
        // the same code below, so the row, its price and its choice stay matched.
        priceMap.put(paymentInfo.getVaccineCode(), paymentInfo.getSubtotal());
        selectedMap.put(paymentInfo.getVaccineCode(), paymentInfo.getProductId());
        selectedVaccineId = paymentInfo.getProductId();

        if (TextUtils.isEmpty(paymentInfo.getVaccinePrice())) {
            rlSubtotalView.setVisibility(View.GONE);
            tvProjectSubName.setVisibility(View.GONE);
            tvProjectCost.setText("");
        }

        // The button gets a new listener carrying the newly chosen product id, so a later query
        // from this row asks about the current product.
        btnSelect.setTag(view);
        view.setTag(paymentInfo.getVaccineCode());
        btnSelect.setOnClickListener(new VaccineClickListener(view,
                paymentInfo.getProductId()));

        // The total comes before the confirm state, because refreshConfirmState reads the total
        // text this call writes.
        updateTotalPrice();

        refreshConfirmState();

        // This records the committed pick for the next syncSelectedPrices call to compare against.
        initialMap.put(paymentInfo.getVaccineCode(), paymentInfo.getProductId());

        // Posting defers the scroll until after the work already queued on this thread, so the
        // row's new content is laid out before the view scrolls to the bottom.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Sums every non-empty subtotal in priceMap and formats it with two decimals. For example
     * {A:"80", B:"45.5", C:""} gives 125.5, shown as "¥125.50"; an empty map shows "¥0.00".
     */
    private void updateTotalPrice() {
        double totalPrice = 0;

        for (String id : priceMap.keySet()) {

            if (!TextUtils.isEmpty(priceMap.get(id))) {
                totalPrice += Double.parseDouble(priceMap.get(id));
            }

        }
        DecimalFormat df = new DecimalFormat("######0.00");
        tvAllPrice.setText("¥" + df.format(totalPrice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply from the time-edit screen is handled. dateInfo is updated in
        // place, so it must be non-null here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_TIME) {
            AppointmentTimeInfo timeInfo = (AppointmentTimeInfo) data.getSerializableExtra("appointmentTimeInfo");
            dateInfo.setBeginTime(timeInfo.getBeginTime());
            dateInfo.setEndTime(timeInfo.getEndTime());
            time = timeInfo.getDate();
            String appointmentTime = time;
            appointmentTime += "    " + dateInfo.getBeginTime() + "-" + dateInfo.getEndTime();

            tvAppointmentTime.setText(appointmentTime);

            // All four maps are cleared because rows only ever put entries. Without this, vaccine
            // codes from the old slot would stay in the total and in the submission lists.
            priceMap.clear();
            selectedMap.clear();
            vaccineMap.clear();
            initialMap.clear();

            // The repeated price request answers as 2122, which rebuilds the rows for the new
            // date.
            showLoading("正在获取数据");

            // 获取疫苗价格数据
            appointMentLogic.getVaccinePrices(stationCode, vaccineCode, time);
        }
    }

}
