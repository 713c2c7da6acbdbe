/*
 * Shows a screen where the user checks a vaccination booking before submitting it. Child, station,
 * vaccine and time slot come from the launching intent and the local child records. A price list
 * fetched through AppointMentLogic fills one row per vaccine with its costs and subtotal. Requests
 * go out through AppointMentLogic and PayMentLogic, and their results come back as Message codes
 * in handleMessage, which draws rows, opens follow-up screens or shows errors. A row's select
 * button loads replacement vaccines into a bottom panel backed by VaccineSelectAdapter, and the
 * adapter's addVaccineItem callback rewrites that row. The shared state is priceMap and codeMap,
 * keyed by item id: the total is summed from priceMap and the submit request sends codeMap's
 * values.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentSuccessActivity;
import com.veldanix.jmb.ui.appointment.PayCheckAppointMentActivity;
import com.veldanix.jmb.ui.appointment.view.VaccineSelectAdapter;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the adapter's SelectCallback, so a pick in the bottom panel's list is delivered
 * to addVaccineItem on this activity.
 */
public class ElmCheckAppointMentActivity extends BasicActivity implements VaccineSelectAdapter.SelectCallback {

    private String childCode;
    private String stationCode;
    private String vaccineCode;
    private AppointMentLogic appointMentLogic;

    private TextView childNameText;
    private TextView childCodeText;
    private TextView stationNameText;
    private TextView inoculationText;
    private TextView timeText;
    /**
     * Controls whether price rows show their select button; it starts false and showVaccinePrices
     * reads it for each row it builds.
     */
    private boolean selectable = false;

    private Button submitButton;
    private LinearLayout vaccineContainer;
    private TextView totalPriceText;
    private View bgView;
    private LinearLayout bottomView;
    private ListView vaccineList;
    private ImageButton closeButton;
    /**
     * Set by the background touch handler when it starts closing the panel and cleared when the
     * close animation ends, so touches during the animation are swallowed instead of starting a
     * second close.
     */
    private boolean bottomAnimating = false;

    private AppointMentDateInfo.DateInfo dateInfo;
    private VaccineSelectAdapter vaccineAdapter;
    private PayMentLogic payMentLogic;

    private String childName;
    private String stationName;

    /**
     * Maps item id to the subtotal string of each row; showVaccinePrices fills it, addVaccineItem
     * overwrites entries and sums all its values into the total.
     */
    private Map<String, String> priceMap = new HashMap<>();
    /**
     * Maps item id to vaccine code for each row; its values, comma-joined, are what submission
     * sends, so submit refuses to go on while it is empty.
     */
    private Map<String, String> codeMap = new HashMap<>();
    /**
     * Row whose select button was last clicked; both the 2120 reply and addVaccineItem edit this
     * row, so a click must have set it first.
     */
    private View selectedItemView;
    private String selectedItemCode;
    private String selectedIds;
    private AppointMentInfo appointMentInfo;
    /**
     * Stays null until showCannotPayDialog creates it; once set, onBackPressed ignores back
     * presses.
     */
    private Dialog cannotPayDialog = null;

    @Override
    protected void initLogic() {
        // Both logic objects are bound to this activity's handler and lifecycle; their replies
        // arrive as the message codes switched on in handleMessage.
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.bind(getHandler(), getLifecycle());
        payMentLogic = new PayMentLogic();
        payMentLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because initData writes into the views it finds, and
        // setListeners must follow initData because it registers the callback on the adapter that
        // initData creates.
        setContentView(R.layout.activity_check_elmappointment_info_layout);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        childNameText = (TextView) findViewById(R.id.tv_name);
        childCodeText = (TextView) findViewById(R.id.tv_childcode);
        stationNameText = (TextView) findViewById(R.id.appointment_registedhospital_text);
        inoculationText = (TextView) findViewById(R.id.appointment_inoculation_text);
        timeText = (TextView) findViewById(R.id.appointment_time_text);

        submitButton = (Button) findViewById(R.id.btn_submit_appoint_ment);
        vaccineContainer = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        totalPriceText = (TextView) findViewById(R.id.tv_all_price);
        bgView = findViewById(R.id.bg_view);
        bottomView = (LinearLayout) findViewById(R.id.ll_bottom_view);
        closeButton = (ImageButton) findViewById(R.id.imgbtn_close);
        vaccineList = (ListView) findViewById(R.id.lv_vaccine_list);
    }

    @SuppressLint("NewApi")
    private void initData() {
        initTitleBar(true, "核对预订信息", true);
        titleRightButton.setBackgroundResource(R.drawable.ic_home);
        // Booking details come from the launching intent; dateInfo is read below to build the time
        // text, so the caller has to pass a DateInfo extra.
        childCode = getIntent().getStringExtra("child_code");
        stationCode = getIntent().getStringExtra("station_code");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        stationName = getIntent().getStringExtra("station_name");
        dateInfo = (AppointMentDateInfo.DateInfo) getIntent().getSerializableExtra("DateInfo");
        // Finds the child among the locally stored children of the current user (query argument
        // "1003") to get its name, and takes that child's station code only when the intent gave
        // none; the loop stops at the first match.
        List<ChildrenDBInfo> childrenDBInfos = ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserCode(), "1003");
        for (int i = 0; i < childrenDBInfos.size(); i++) {
            ChildrenDBInfo info = childrenDBInfos.get(i);
            if (childCode.equals(info.getChild_code())) {
                childName = info.getChild_name();
                if (StringUtils.isEmpty(stationCode)) {
                    stationCode = info.getStation_code();
                }
                break;
            }
        }
        // When the intent or the lookup left a value empty, the current child's station name and
        // child name are used instead.
        if (StringUtils.isEmpty(stationName)) {
            stationName = AppDroid.getInstance().getCurrentChild().getStation_name();
        }
        if (StringUtils.isEmpty(childName)) {
            childName = AppDroid.getInstance().getCurrentChild().getChild_name();
        }

        childNameText.setText(childName);
        childCodeText.setText(childCode);

        stationNameText.setText(stationName);
        inoculationText.setText(getIntent().getStringExtra("vaccine_name"));
        // Shows the time extra, a space, then the slot as begin-end, for example a slot from 08:00
        // to 09:30 ends in "08:00-09:30".
        timeText.setText(getIntent().getStringExtra("time") + " " + dateInfo.getBeginTime() + "-" + dateInfo.getEndTime());

        // The reply, 2122 on success or 2123 on failure, fills the rows; the same request is sent
        // again when the loading view is clicked.
        appointMentLogic.requestVaccinePriceList(stationCode, vaccineCode, getIntent().getStringExtra("time"));

        // The adapter feeds the bottom-panel list; it gets data only when selectable vaccines
        // arrive in case 2120.
        vaccineAdapter = new VaccineSelectAdapter(this);
        vaccineList.setAdapter(vaccineAdapter);

    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        vaccineAdapter.setSelectCallback(this);

        // The dimmed background consumes every touch so nothing underneath reacts; a touch while
        // it is visible and no close is running starts closing the panel, and further touches are
        // ignored until the close animation's end clears bottomAnimating.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (bottomAnimating) return true;
                if (bgView.getVisibility() == View.VISIBLE) {
                    bottomAnimating = true;
                    toggleBottomPanel();
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the ids below are checked.
        super.onClick(view);
        switch (view.getId()) {
            // Retries the price-list request with the same station, vaccine and time.
            case R.id.loading_view:
                appointMentLogic.requestVaccinePriceList(stationCode, vaccineCode, getIntent().getStringExtra("time"));
                break;
            case R.id.btn_submit_appoint_ment:
                // Joins every vaccine code in codeMap with commas and cuts the trailing one; rows
                // coded A and B give "A,B" or "B,A", since HashMap iteration order is not defined.
                // The emptiness check guarantees there is a trailing comma to remove.
                if (codeMap != null && !codeMap.isEmpty()) {
                    StringBuilder str = new StringBuilder();
                    for (String key : codeMap.keySet()) {
                        System.out.println("key= " + key + " and value= " + codeMap.get(key));
                        str.append(codeMap.get(key) + ",");

                    }
                    selectedIds = str.toString().substring(0, str.toString().length() - 1);
                    showProgressDialog("正在提交预订，请稍等", true);
                    // Sends the child, station, vaccine, time extra and slot bounds together with
                    // the fixed values "1", "0" and an empty last argument; the reply comes back
                    // as 2052 or 2053.
                    appointMentLogic.submitAppointment("1", childCode, stationCode, vaccineCode, getIntent().getStringExtra("time"), dateInfo.getBeginTime(), dateInfo.getEndTime(), "0", selectedIds, "");
                } else {
                    showToast("数据有误，请返回重试");
                }

                break;
            case R.id.imgbtn_close:
                toggleBottomPanel();
                break;
            // Returns to the main page; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
            // existing main page in the task instead of stacking a new one on top.
            case R.id.title_right_btn:
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // vaccine price list loaded
            case 2122:
                hideLoadingView();
                // The total shown here is the server's; it is replaced by a locally summed total
                // only after addVaccineItem changes a row. Nothing is drawn when the reply or its
                // vaccine list is null.
                ReservationDetailsWithPayInfo info = (ReservationDetailsWithPayInfo) msg.obj;
                if (info != null && info.getVaccineInfos() != null) {
                    totalPriceText.setText(info.getTotalPrice());
                    showVaccinePrices(info.getVaccineInfos());
                }
                break;
            // vaccine price list failed
            case 2123:
                // Falls back to a default text when the failure carries no message.
                String message = msg.obj != null ? (String) msg.obj : "获取疫苗价格信息失败，请重试！";
                showLoadingError(message);
                break;
            // appointment submitted
            case 2052:
                if (msg.obj != null) {
                    // The returned record is also kept in appointMentInfo, which the "1001" branch
                    // of the failure case uses to offer payment.
                    appointMentInfo = (AppointMentInfo) ((LogicResult) msg.obj).getData();
                    Intent intent = new Intent(ElmCheckAppointMentActivity.this, ElmAppointMentSuccessActivity.class);
                    intent.putExtra("AppointMentInfo", appointMentInfo);
                    intent.putExtra("station_code", stationCode);
                    intent.putExtra("vaccine_code", vaccineCode);
                    intent.putExtra("child_code", childCode);
                    startActivity(intent);
                }
                break;
            // appointment submission failed
            case 2053:
                // A result with code "1001" is handled by its own branch and leaves the case; any
                // other failure falls through to a toast whose text is the result's code, or the
                // default text when there is no result.
                if (msg.obj != null) {
                    LogicResult logicResult = (LogicResult) msg.obj;
                    String code = logicResult.getCode();
                    if ("1001".equals(code)) {
                        // Looks the child up again to read its ispay flag; only when that is "1"
                        // and an earlier submission on this screen stored appointMentInfo is the
                        // pay dialog offered, otherwise a toast is shown.
                        String ispay = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(), childCode).getIspay();
                        if ("1".equals(ispay)) {
                            if (appointMentInfo == null) {
                                showToast("当前有未完成的预订单，不能再预订！");
                            } else {
                                showPayDialog(appointMentInfo, "提示：您有未完成的预订单，可继续在线支付或者到门诊现场支付!");
                            }

                        } else {
                            showToast("当前有未完成的预订单，不能再预订！");
                        }
                        break;
                    }
                }
                message = "提交预订失败，请重试！";
                if (msg.obj != null) {
                    message = ((LogicResult) msg.obj).getCode();
                }
                showToast(message);
                break;

            // selectable vaccines loaded
            case 2120:
                // The result's tag carries the vaccine code the request was made for; the choices
                // are shown only when it equals selectedItemCode, so a reply whose tag differs
                // from the most recently clicked row's code is dropped.
                LogicResult result = (LogicResult) msg.obj;
                String vaccineCode = result.getTag();
                // Without a clicked row there is nothing to edit, so the method returns after the
                // toast.
                if (selectedItemView == null) {
                    showToast("数据有误，请重试");
                    return;
                }
                if (selectedItemCode.equals(vaccineCode)) {
                    List<SelectedVaccineInfo> lists = (List<SelectedVaccineInfo>) result.getData();
                    // Opens the bottom panel with the choices; addVaccineItem closes it again once
                    // one is picked.
                    vaccineAdapter.setData(lists, selectedItemCode);
                    toggleBottomPanel();
                }
                break;
            // selectable vaccines failed
            case 2121:
                // Falls back to a default text when the failure carries no message.
                String str = msg.obj != null ? (String) msg.obj : "获取疫苗价格失败";
                showToast(str);
                break;
        }
    }

    /**
     * The dialog's single button closes it and returns to the main page with
     * FLAG_ACTIVITY_CLEAR_TOP; cannotPayDialog keeps its reference after dismissal.
     */
    private void showCannotPayDialog() {
        cannotPayDialog = new Dialog(this, R.style.adult_dialog);
        cannotPayDialog.setContentView(R.layout.dialog_can_not_pay_layout);
        TextView confirmTextView = (TextView) cannotPayDialog.findViewById(R.id.tv_confirm);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cannotPayDialog.dismiss();
                Intent intent = new Intent(ElmCheckAppointMentActivity.this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        cannotPayDialog.show();
    }

    /**
     * Offers two ways on for an unfinished booking: the no-pay button opens the success screen
     * with a record rebuilt from this screen, and the pay button opens the payment check screen
     * with the reservation code. The content text is set only when non-empty.
     */
    private void showPayDialog(AppointMentInfo appointMentInfo, String content) {
        AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_pay_layout);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.tv_content);
        TextView noPayTextView = (TextView) dialog.findViewById(R.id.tv_no_pay);
        TextView payTextView = (TextView) dialog.findViewById(R.id.tv_pay);
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
        noPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Builds a minimal record from this screen's data for the success screen, marked
                // with status "1004". The station name comes from the current child, not from
                // stationName. The reservation code is taken from the existing record.
                String orderCode = appointMentInfo.getOrderCode();
                Intent intent = new Intent(ElmCheckAppointMentActivity.this, AppointMentSuccessActivity.class);
                AppointMentInfo info = new AppointMentInfo();
                info.setOrderCode(orderCode);
                info.setChildName(childName);
                info.setDate(getIntent().getStringExtra("time"));
                info.setStationName(AppDroid.getInstance().getCurrentChild().getStation_name());
                info.setStartTime(dateInfo.getBeginTime());
                info.setEndTime(dateInfo.getEndTime());
                info.setVaccineName(getIntent().getStringExtra("vaccine_name"));
                info.setStatus("1004");

                intent.putExtra("reservation_code", appointMentInfo.getReservationCode());
                intent.putExtra("child_code", childCode);
                intent.putExtra("AppointMentInfo", info);
                startActivity(intent);
            }
        });
        // Only the reservation code is passed on; the payment screen works from that alone.
        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ElmCheckAppointMentActivity.this, PayCheckAppointMentActivity.class);
                intent.putExtra("reservation_code", appointMentInfo.getReservationCode());
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Back is handled in order: ignored once the cannot-pay dialog exists, then used to close an
     * open bottom panel, and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (cannotPayDialog != null) {
            return;
        }
        if (bottomView.getVisibility() == View.VISIBLE) {
            toggleBottomPanel();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds the container with one inflated row per vaccine; a null or empty list leaves
     * existing rows untouched. Each row records its subtotal and code in priceMap and codeMap
     * under its item id, is tagged with that id, and gets a select listener for its vaccine code.
     */
    @SuppressLint("NewApi")
    private void showVaccinePrices(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> reservationVaccineInfoList) {
        if (reservationVaccineInfoList != null && reservationVaccineInfoList.size() > 0) {
            vaccineContainer.removeAllViews();
            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo reservationVaccineInfo : reservationVaccineInfoList) {
                View view = LayoutInflater.from(this).inflate(R.layout.select_elm_vaccine_price_list_item_layout, null);
                TextView typeText = (TextView) view.findViewById(R.id.tv_type);
                TextView projectNameText = (TextView) view.findViewById(R.id.project_name);
                TextView projectSubNameText = (TextView) view.findViewById(R.id.project_sub_name);
                TextView projectCostText = (TextView) view.findViewById(R.id.project_cost);
                LinearLayout otherCostView = (LinearLayout) view.findViewById(R.id.ll_vaccine_container_view);
                TextView xiaojiText = (TextView) view.findViewById(R.id.tv_xiaoji);
                ImageButton selectBtn = (ImageButton) view.findViewById(R.id.btn_select);
                RelativeLayout rl_xiao_ji = (RelativeLayout) view.findViewById(R.id.rl_xiaoji_view);
                // The type label is visible and enabled for one type value, visible but disabled
                // for the other, and removed from layout for any other value.
                if ("进口".equals(reservationVaccineInfo.getVaccineType())) {
                    typeText.setVisibility(View.VISIBLE);
                    typeText.setEnabled(true);
                } else if ("国产".equals(reservationVaccineInfo.getVaccineType())) {
                    typeText.setVisibility(View.VISIBLE);
                    typeText.setEnabled(false);
                } else {
                    typeText.setVisibility(View.GONE);
                }

                // Joins the non-empty name, spec, factory and dose parts with "-" and then cuts
                // the final "-"; name A, spec B, no factory and dose 2 give "A-B-(第2剂次)". With
                // every part empty the text stays empty.
                StringBuilder str = new StringBuilder();
                if (!TextUtils.isEmpty(reservationVaccineInfo.getVaccineName())) {
                    str.append(reservationVaccineInfo.getVaccineName() + "-");
                }
                if (!TextUtils.isEmpty(reservationVaccineInfo.getVaccineSpec())) {
                    str.append(reservationVaccineInfo.getVaccineSpec() + "-");
                }
                if (!TextUtils.isEmpty(reservationVaccineInfo.getFactoryName())) {
                    str.append(reservationVaccineInfo.getFactoryName() + "-");
                }
                if (!TextUtils.isEmpty(reservationVaccineInfo.getDoseNumber())) {
                    str.append("(第" + reservationVaccineInfo.getDoseNumber() + "剂次)-");
                }
                if (str.toString() != null && str.toString().length() > 0) {
                    str = new StringBuilder(str.toString().substring(0, str.toString().length() - 1));
                }

                // Each row adds its name to the shared vaccine label at the top of the screen; the
                // first row (none added to the container yet) replaces the label.
                inoculationText.setText(vaccineContainer.getChildCount() == 0 ? str.toString() : inoculationText.getText() + "、" + str);

                projectNameText.setText("疫苗费用");
                projectSubNameText.setText(reservationVaccineInfo.getFactoryName());
                projectCostText.setText("¥" + reservationVaccineInfo.getVaccinePrice());
                // With selectable set, the button shows only for rows whose canChange is "1" and
                // is otherwise INVISIBLE, which keeps its space; without selectable it is removed
                // from layout.
                if (selectable) {
                    selectBtn.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
                    if ("1".equals(reservationVaccineInfo.getCanChange())) {
                        selectBtn.setVisibility(View.VISIBLE);
                    } else {
                        selectBtn.setVisibility(View.INVISIBLE);
                    }
                    typeText.setVisibility(View.VISIBLE);
                } else {
                    selectBtn.setVisibility(View.GONE);
                }

                // Each extra cost becomes one name and price line inside the row; a null list adds
                // none.
                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = reservationVaccineInfo.getOtherCosts();
                if (otherCostList != null) {
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                        View otherView = LayoutInflater.from(this).inflate(R.layout.payment_elm_common_layout_item, null);
                        TextView collectItemNameText = (TextView) otherView.findViewById(R.id.project_name);
                        TextView collectItemCostText = (TextView) otherView.findViewById(R.id.project_cost);
                        collectItemNameText.setText(otherCost.getName());
                        collectItemCostText.setText("¥" + otherCost.getCost());
                        otherCostView.addView(otherView);
                    }
                }

                xiaojiText.setText("¥" + reservationVaccineInfo.getSubtotal());

                // These entries are recorded even for rows without a price, so such rows still
                // count for submission and their subtotal for any later total.
                priceMap.put(reservationVaccineInfo.getItemId(), reservationVaccineInfo.getSubtotal());
                codeMap.put(reservationVaccineInfo.getItemId(), reservationVaccineInfo.getVaccineCode());
                view.setTag(reservationVaccineInfo.getItemId());
                selectBtn.setOnClickListener(new VaccineClickListener(view, reservationVaccineInfo.getVaccineCode()));
                // A row without a vaccine price gets no select button, no subtotal row and a blank
                // cost; this runs after the selectable branch, so it overrides that branch's
                // visibility.
                if (TextUtils.isEmpty(reservationVaccineInfo.getVaccinePrice())) {
                    selectBtn.setVisibility(View.GONE);
                    rl_xiao_ji.setVisibility(View.GONE);
                    projectCostText.setText("");
                }
                vaccineContainer.addView(view);
            }
        }
    }

    /**
     * 显示或者隐藏底部面板
     */
    private void toggleBottomPanel() {
        // Open or closed is read from bgView's visibility. Opening shows both views at once and
        // slides the panel in; closing keeps both visible until the slide-out ends, then hides
        // them and clears bottomAnimating.
        if (bgView.getVisibility() == View.GONE) {
            bottomView.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            Animation bottomToTopAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomView.startAnimation(bottomToTopAnimation);
        } else {
            Animation topToBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            topToBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomView.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    bottomAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomView.startAnimation(topToBottomAnimation);
        }
    }

    /**
     * Binds one row and its vaccine code to a select button; a new instance is attached after each
     * pick so the button carries the current code.
     */
    class VaccineClickListener implements View.OnClickListener {
        private String itemCode;
        private View itemView;

        public VaccineClickListener(View itemView, String itemCode) {
            this.itemView = itemView;
            this.itemCode = itemCode;
        }

        @Override
        public void onClick(View v) {
            // Stores the clicked row and code before the request, since case 2120 compares the
            // reply's tag with selectedItemCode and edits selectedItemView; the row's tag supplies
            // the item id.
            selectedItemView = itemView;
            selectedItemCode = itemCode;
            showLoadingDialog("正在获取数据，请稍等...");
            payMentLogic.requestSelectableVaccines(stationCode, itemView.getTag().toString(), selectedItemCode, getIntent().getStringExtra("time"));
        }
    }

    /**
     * Called by the adapter when a replacement is picked: closes the panel, rewrites the clicked
     * row's labels, costs and subtotal from the pick, updates both maps and recomputes the total.
     * It needs selectedItemView to have been set by a select-button click.
     */
    @SuppressLint("NewApi")
    @Override
    public void addVaccineItem(SelectedVaccineInfo reservationVaccineInfo) {
        toggleBottomPanel();
        TextView typeText = (TextView) selectedItemView.findViewById(R.id.tv_type);
        TextView projectNameText = (TextView) selectedItemView.findViewById(R.id.project_name);
        TextView projectSubNameText = (TextView) selectedItemView.findViewById(R.id.project_sub_name);
        TextView projectCostText = (TextView) selectedItemView.findViewById(R.id.project_cost);
        LinearLayout otherCostView = (LinearLayout) selectedItemView.findViewById(R.id.ll_vaccine_container_view);
        TextView xiaojiText = (TextView) selectedItemView.findViewById(R.id.tv_xiaoji);
        ImageButton selectBtn = (ImageButton) selectedItemView.findViewById(R.id.btn_select);

        if ("进口".equals(reservationVaccineInfo.getVaccineType())) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setEnabled(true);
        } else if ("国产".equals(reservationVaccineInfo.getVaccineType())) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setEnabled(false);
        } else {
            // Unlike the initial rows, an unknown type here hides the label but keeps its space.
            typeText.setVisibility(View.INVISIBLE);
        }

        String vaccineNameStr = reservationVaccineInfo.getVaccineName();

        // Appends spec and dose when present: name A, spec B and dose 2 give "A-B(第2剂次)"; dose
        // alone gives "A(第2剂次)"; neither leaves just the name.
        if (!StringUtils.isEmpty(reservationVaccineInfo.getDoseNumber()) && !StringUtils.isEmpty(reservationVaccineInfo.getVaccineSpec())) {
            vaccineNameStr = vaccineNameStr + "-" + reservationVaccineInfo.getVaccineSpec() + "(第" + reservationVaccineInfo.getDoseNumber() + "剂次)";
        } else if (!StringUtils.isEmpty(reservationVaccineInfo.getVaccineSpec())) {
            vaccineNameStr = vaccineNameStr + "-" + reservationVaccineInfo.getVaccineSpec();
        } else if (!StringUtils.isEmpty(reservationVaccineInfo.getDoseNumber())) {
            vaccineNameStr = vaccineNameStr + "(第" + reservationVaccineInfo.getDoseNumber() + "剂次)";
        }

        projectNameText.setText(vaccineNameStr);
        projectSubNameText.setText(reservationVaccineInfo.getFactoryName());
        projectCostText.setText("¥" + reservationVaccineInfo.getVaccinePrice());

        List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = reservationVaccineInfo.getOtherCosts();
        // Old extra-cost lines are cleared only when the pick has a cost list; a null list leaves
        // the row's previous lines in place.
        if (otherCostList != null) {
            otherCostView.removeAllViews();
            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                View otherView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                TextView collectItemNameText = (TextView) otherView.findViewById(R.id.project_name);
                TextView collectItemCostText = (TextView) otherView.findViewById(R.id.project_cost);
                collectItemNameText.setText(otherCost.getName());
                collectItemCostText.setText("¥" + otherCost.getCost());
                otherCostView.addView(otherView);
            }
        }

        xiaojiText.setText("¥" + reservationVaccineInfo.getSubtotal());

        // Entries go under the pick's item id; if it equals the row's earlier id the old subtotal
        // and code are overwritten, otherwise the earlier entries remain in the maps beside the
        // new ones.
        priceMap.put(reservationVaccineInfo.getItemId(), reservationVaccineInfo.getSubtotal());
        codeMap.put(reservationVaccineInfo.getItemId(), reservationVaccineInfo.getVaccineCode());
        selectedItemCode = reservationVaccineInfo.getVaccineCode();
        selectBtn.setTag(selectedItemView);

        // Sums every non-empty subtotal in priceMap; subtotals 120.5 and 35 give 155.5, shown as
        // "155.50" by the pattern below, and a map with only empty values shows "0.00".
        double sumAll = 0;
        for (String key : priceMap.keySet()) {
            System.out.println("key= " + key + " and value= " + priceMap.get(key));
            if (!TextUtils.isEmpty(priceMap.get(key)))
                sumAll += Double.parseDouble(priceMap.get(key));
        }

        // Re-tags the row with the new item id and rebinds its button, so a later click requests
        // choices for the current pick rather than the original vaccine.
        selectedItemView.setTag(reservationVaccineInfo.getItemId());
        selectBtn.setOnClickListener(new VaccineClickListener(selectedItemView, reservationVaccineInfo.getVaccineCode()));
        DecimalFormat format = new DecimalFormat("######0.00");
        totalPriceText.setText(format.format(sumAll));
    }
}
