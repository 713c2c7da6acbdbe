/*
 * Shows the bill for one reservation. On creation it reads a reservation code and an optional
 * origin marker from the launching intent, asks PayMentLogic for the reservation detail, and fills
 * the layout when handleMessage gets the result. The left button returns to the main page when an
 * origin marker was passed. Otherwise it opens a confirmation dialog that asks the logic to cancel
 * the reservation and request a refund, and that result arrives as another message. The button,
 * the dialog and the result messages share isCancelRequesting, and stationCode, taken from the
 * detail, is passed to the department details screen.
 */
package com.veldanix.jmb.ui.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo.ReservationVaccineInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

/**
 * Views are looked up once in findViews and keep their layout defaults until handleMessage
 * receives the detail.
 */
public class PaymentDetailActivity extends BasicActivity {
    /**标题容器 */
    private LinearLayout titleContainer;
    /**标题 */
    private TextView titleText;
    /** 信息1 */
    private TextView infoFirstText;
    /** 信息2 */
    private TextView infoSecondText;
    /** 信息3 */
    private TextView infoThirdText;
    /** 时间 */
    private TextView timeText;
    /** 合计 */
    private TextView allPriceText;
    /** 支付状态 */
    private LinearLayout payStatusView;
    /**
     * Filled by StringUtils.setPayStatusText from the pay status and the order status together.
     */
    private TextView payStatusText;
    /** 支付编码 */
    private LinearLayout payCodeView;
    /**
     * Shown only when the detail carries a non-empty pay order code; the view above it is hidden
     * otherwise.
     */
    private TextView payOrderCodeText;
    /** 疫苗内容 */
    private LinearLayout vaccineContainerView;
    /** tips 提示 */
    private FrameLayout tipView;
    /** 左边按钮 */
    private TextView leftButton;
    /** 右边按钮 */
    private RelativeLayout rightView;
    /** 门诊 */
    private TextView outpatientDepartmentText;
    /** 接种 */
    private TextView vaccineTimeText;
    /** 预约码 */
    private LinearLayout appointmentCodeView;
    /**
     * Shown only when the detail carries a non-empty appointment code.
     */
    private TextView appointmentCodeText;
    /**
     * Clickable; opens the inoculation point detail for stationCode.
     */
    private TextView departmentDetailsText;
    
    
    /**
     * Read from the "reservation_code" extra and used by the detail request, the loading-view
     * retry and the cancel request.
     */
    private String reservationCode;
    /**
     * initData overwrites this initial value with the "from_where" extra, which is null when
     * absent, so only the extra decides the left button and back behaviour.
     */
    private String fromWhere = "from_where";
    /**
     * Stays empty until a detail arrives, so a department-details tap before then passes an empty
     * station code.
     */
    private String stationCode="";
    
    /**
     * Every request in this screen goes through this instance, so it must exist before initData
     * runs.
     */
    private PayMentLogic payLogic;
    /**
     * True from the moment the cancel dialog opens until the user taps 取消 or a cancel result (2118
     * or 2119) arrives. While it is true, the left button opens no second dialog.
     */
    private boolean isCancelRequesting = false;

    @Override
    protected void initLogic() {
        payLogic = new PayMentLogic();
        // Passes the handler whose messages handleMessage dispatches by their what code.
        payLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        // Order matters: initData and bindListeners use the fields that findViews assigns, and
        // initData also needs payLogic from initLogic.
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        tipView = findViewById(R.id.fl_tip_view);
        titleContainer = findViewById(R.id.ll_payment_main_info_container);
        titleText = findViewById(R.id.tv_title);
        infoFirstText = findViewById(R.id.info_first_content);
        infoSecondText = findViewById(R.id.info_second_content);
        infoThirdText = findViewById(R.id.info_third_content);
        timeText = findViewById(R.id.project_time);
        allPriceText = findViewById(R.id.tv_all_price);
        payStatusView = findViewById(R.id.ll_pay_status_view);
        payStatusText = findViewById(R.id.tv_pay_status);
        payCodeView = findViewById(R.id.ll_pay_code_view);
        payOrderCodeText = findViewById(R.id.tv_pay_order_code);
        vaccineContainerView = findViewById(R.id.ll_vaccine_container_view);
        leftButton = findViewById(R.id.tv_left);
        rightView = findViewById(R.id.rl_right_view);
        outpatientDepartmentText = findViewById(R.id.info_outpatient_department_tv);
        vaccineTimeText = findViewById(R.id.info_vaccine_time_tv);
        appointmentCodeView = findViewById(R.id.ll_appointment_display_code_view);
        appointmentCodeText = findViewById(R.id.tv_appointment_code);
        departmentDetailsText = findViewById(R.id.tv_department_details);
       
    }

    @SuppressLint("NewApi")
    private void initData() {
        setTitleBar(true, "账单详情", false);
        // This screen never uses the right title view or the tip banner.
        rightView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        fromWhere = getIntent().getStringExtra("from_where");        
        reservationCode = getIntent().getStringExtra("reservation_code");
       
        // The answer comes back as 2112 with the reservation, or as 2113 with an error text.
        payLogic.requestReservationDetail(reservationCode);
        
    }

    private void bindListeners() {
        // Both clicks go to onClick, which switches on the view id.
        leftButton.setOnClickListener(this);
        departmentDetailsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
        case R.id.tv_left:
            // A non-empty marker means the button reads 确定 and simply returns to the main page. In
            // that case this screen is finished, so it is not left under the main page.
            if (!TextUtils.isEmpty(fromWhere)) {
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                
                // The guard keeps repeated taps from stacking dialogs; the flag is set after
                // showing and cleared by the dialog's 取消 or by a cancel result.
                if(isCancelRequesting == false){
                	showBackDialog();
                	isCancelRequesting = true;
                }
            }
            break;
        case R.id.loading_view:

            // Repeats the detail request, for example after the error view shown for 2113.
            payLogic.requestReservationDetail(reservationCode);
            break;
        case R.id.tv_department_details:
            Intent intentDetail = new Intent(this,InoculationPointDetialActivity.class);
            // Passes the station code from the last detail and a fixed status of "3".
            intentDetail.putExtra("station_code", this.stationCode);
            intentDetail.putExtra("currentStatus","3");
            startActivity(intentDetail);
            break;
        default:
            break;
        }
    }

    /** 显示取消预约确认对话框 */
    private void showBackDialog() {
        // The dialog reuses the pay layout: its two buttons are relabelled 取消 (keep the
        // reservation) and 确定 (cancel it).
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);

        dialog.setLayout(R.layout.dialog_pay_layout);
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        TextView noPay = dialog.findViewById(R.id.tv_no_pay);
        TextView pay = dialog.findViewById(R.id.tv_pay);
        dialog.show();
        title.setText("提示");
        content.setText(getResources().getString(R.string.tip_back_pay_info));
        noPay.setText("取消");
        pay.setText("确定");
        noPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                // Closing without cancelling clears the flag so the left button can open the
                // dialog again.
                isCancelRequesting = false;
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag stays true while the cancel request runs, so no second cancel can start
                // until 2118 or 2119 clears it.
                showLoadingDialog("正在处理中");
                payLogic.cancelReservation(reservationCode);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        // Detail result. If msg.obj is null, nothing is filled, but the content view is still
        // shown below.
        case 2112: {  
            ReservationDetailsWithPayInfo reservation=(ReservationDetailsWithPayInfo)msg.obj;
            //初始化数据项
            //display data
            if (reservation != null) {
                // Kept so that a later department-details tap opens this reservation's station.
                this.stationCode = reservation.getStationCode();
                if (!TextUtils.isEmpty(reservation.getTitle())) {
                    titleContainer.setVisibility(View.VISIBLE);
                    titleText.setText(reservation.getTitle());
                } else {
                    titleContainer.setVisibility(View.GONE);
                }
                // Booking flag "1" takes priority over business type "1006". If neither matches,
                // both labels keep the layout's text.
                if("1".equals(reservation.getBookingFlag())){
                    outpatientDepartmentText.setText("预订门诊");
                    vaccineTimeText.setText("预订时间");
                }else if("1006".equals(reservation.getBusinessType())){
                		outpatientDepartmentText.setText("接种门诊");
                		vaccineTimeText.setText("接种时间");
                }
                
                // With an origin marker the button only confirms. Without one, it offers
                // cancellation and refund only when canRefund is "1", and is hidden otherwise.
                if (!TextUtils.isEmpty(fromWhere)) {
                    leftButton.setText("确定");
                } else {
                    if ("1".equals(reservation.getCanRefund())) {
                        leftButton.setText("取消预约并申请退款");
                        leftButton.setVisibility(View.VISIBLE);
                    } else {
                        leftButton.setVisibility(View.GONE);
                    }
                }
                
                infoFirstText.setText(reservation.getFirstInfo());
                infoSecondText.setText(reservation.getSecondInfo());
                infoThirdText.setText(reservation.getThirdInfo());
                allPriceText.setText("¥" + reservation.getTotalPrice());
                
                String dateHours = reservation.getReservationDate();
                // The time range is appended only when both ends are non-empty and not the literal
                // text "null". For example, date D with start "08:00" and end "11:30" shows "D
                // 08:00-11:30"; with either end missing, only D is shown.
                if (!TextUtils.isEmpty(reservation.getStartTime()) && !"null".equals(reservation.getStartTime())) {
                    if (!TextUtils.isEmpty(reservation.getEndTime()) && !"null".equals(reservation.getEndTime())) {
                        dateHours = dateHours + "    " + reservation.getStartTime() + "-" + reservation.getEndTime();
                    }
                }
                timeText.setText(dateHours);
                    
                //初始化疫苗
                List<ReservationVaccineInfo> vaccineItems = reservation.getVaccineList();
                // A null list leaves the vaccine container as it is in the layout.
                if(vaccineItems!=null){
                    addVaccineItems(vaccineItems);
                }
                
                payStatusView.setVisibility(View.VISIBLE);
                // The status row is always made visible once a detail arrives.
                StringUtils.setPayStatusText(this,payStatusText, reservation.getPayStatus(), reservation.getOrderStatus());
                
                if (!TextUtils.isEmpty(reservation.getPayOrderCode())) {
                    payCodeView.setVisibility(View.VISIBLE);
                    payOrderCodeText.setText(reservation.getPayOrderCode());
                } else {
                    payCodeView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(reservation.getAppointmentCode())) {
                    appointmentCodeView.setVisibility(View.VISIBLE);
                    appointmentCodeText.setText(reservation.getAppointmentCode());
                } else {
                    appointmentCodeView.setVisibility(View.GONE);
                }
                
              ///end  display data

            }
            
            // Called even when the reservation was null, so the screen leaves the loading state
            // either way.
            showContentView();
        }
            break;
        case 2118:{
            // Cancel succeeded: the code shows a toast, clears the guard and sends the user back
            // to the main page.
            String msg1 = "取消预约并申请退款操作成功！";
            
            showToast(msg1);

            isCancelRequesting=false; 
            
            navigateToMain();
        }
            break;
        case 2119:
            // Cancel failed: the logic's text is used when present, otherwise a default. Clearing
            // the flag lets the user try again.
            String msg2=msg.obj==null?"取消预约并申请退款操作失败！":msg.obj.toString();
            isCancelRequesting=false; 
            showToast(msg2);
            break;
        case 2113:
            // Detail failed: msg.obj is cast to String, and null falls back to a default message.
            // Tapping the loading view retries.
            String err=(String) msg.obj;
            err=err==null?"获取疫苗信息失败，请重试！":err;
            showErrorView(err);
            break;
        default:
            break;
        }
    }

    /** 添加疫苗items */
    @SuppressLint("NewApi")
    private void addVaccineItems(List<ReservationVaccineInfo> vaccineItems) {
        // An empty or null list leaves the container untouched; a non-empty list replaces every
        // existing row.
        if (vaccineItems != null && vaccineItems.size() > 0) {
            vaccineContainerView.removeAllViews();
            for (ReservationVaccineInfo vaccine : vaccineItems) {
                // Each vaccine gets its own freshly inflated row, so other-cost rows added below
                // never mix between vaccines.
                View vaccineItemView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
                LinearLayout selectTopView = vaccineItemView.findViewById(R.id.ll_select_top_view);
                TextView tvDivider = vaccineItemView.findViewById(R.id.tv_divider);
                TextView tvVaccineName = vaccineItemView.findViewById(R.id.tv_vaccine_name);
                TextView selectYmspText = vaccineItemView.findViewById(R.id.tv_select_ymsp);
                LinearLayout selectVaccineView = vaccineItemView.findViewById(R.id.ll_select_vaccine_view);
                TextView tvVaccineType = vaccineItemView.findViewById(R.id.tv_type);
                TextView projectName = vaccineItemView.findViewById(R.id.project_name);
                TextView projectSubName = vaccineItemView.findViewById(R.id.project_sub_name);
                TextView projectCost = vaccineItemView.findViewById(R.id.project_cost);
                LinearLayout vaccineOtherCostContainer = vaccineItemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
                TextView xiaojiText = vaccineItemView.findViewById(R.id.tv_xiaoji);
                ImageButton selectVaccineBtn = vaccineItemView.findViewById(R.id.btn_select);
                RelativeLayout xiaojiContainer = vaccineItemView.findViewById(R.id.rl_xiaoji_view);
              //add data
                selectTopView.setVisibility(View.GONE);
                tvDivider.setVisibility(View.VISIBLE);
                tvVaccineName.setText(vaccine.getVaccineName());
                String type = vaccine.getOrigin();
                // Imported (进口) shows the tag enabled and domestic (国产) shows it disabled; any
                // other value starts out invisible.
                if ("进口".equals(type)) {
                    tvVaccineType.setVisibility(View.VISIBLE);
                    tvVaccineType.setEnabled(true);
                } else if ("国产".equals(type)) {
                    tvVaccineType.setVisibility(View.VISIBLE);
                    tvVaccineType.setEnabled(false);
                } else {
                    tvVaccineType.setVisibility(View.INVISIBLE);
                }
                selectVaccineBtn.setVisibility(View.GONE);
                String proName = vaccine.getVaccineName();

                if (!StringUtils.isNullOrEmpty(vaccine.getDoseNumber())
                    && !StringUtils.isNullOrEmpty(vaccine.getManufacturer())) {
                    // The product line adds the manufacturer and the dose number when present. For
                    // example, name "X", manufacturer "M" and dose "2" give "X-M(第2剂次)"; without a
                    // manufacturer the result is "X(第2剂次)".
                    proName = proName + "-" + vaccine.getManufacturer() + "(第" + vaccine.getDoseNumber() + "剂次)";
                } else if (!StringUtils.isNullOrEmpty(vaccine.getManufacturer())) {
                    proName = proName + "-" + vaccine.getManufacturer();
                } else if (!StringUtils.isNullOrEmpty(vaccine.getDoseNumber())) {
                    proName = proName + "(第" + vaccine.getDoseNumber() + "剂次)";
                }
                projectName.setText(proName);
                if (TextUtils.isEmpty(vaccine.getSubName())) {
                    projectSubName.setVisibility(View.GONE);
                } else {
                    projectSubName.setVisibility(View.VISIBLE);
                    projectSubName.setText(vaccine.getSubName());
                }
                
                projectCost.setText("¥" + vaccine.getPrice());
                selectVaccineBtn.setVisibility(View.GONE);
                // This overrides the visibility chosen above: any non-empty origin shows the tag
                // and an empty one hides it. Only the enabled state from the branch above
                // survives.
                if (TextUtils.isEmpty(vaccine.getOrigin())) {
                    tvVaccineType.setVisibility(View.GONE);
                } else {
                    tvVaccineType.setVisibility(View.VISIBLE);
                }
                List<OtherCost> otherCostList = vaccine.getOtherCosts();
                if (otherCostList != null) {
                    // Each extra cost adds one name and ¥ amount row under the vaccine, in list
                    // order.
                    for (OtherCost otherCost : otherCostList) {
                        View vaccineOtherCostView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                        TextView consultText = vaccineOtherCostView.findViewById(R.id.project_name);
                        TextView costText = vaccineOtherCostView.findViewById(R.id.project_cost);
                        consultText.setText(otherCost.getName());
                        costText.setText("¥" + otherCost.getCost());
                        vaccineOtherCostContainer.addView(vaccineOtherCostView);
                    }
                }
                
                xiaojiText.setText("¥" + vaccine.getSubtotal());
                
                // This must run after the price and subtotal are written: a vaccine without a
                // price hides the subtotal row and blanks the cost text set earlier.
                if(TextUtils.isEmpty(vaccine.getPrice())){
                    selectVaccineBtn.setVisibility(View.GONE);
                    xiaojiContainer.setVisibility(View.GONE);
                    projectCost.setText("");
                }
              
                selectVaccineView.setVisibility(View.VISIBLE);
                selectYmspText.setVisibility(View.GONE);
                // Each row is tagged with its vaccine code.
                vaccineItemView.setTag(vaccine.getVaccineCode());
                //add data end
                vaccineContainerView.addView(vaccineItemView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an origin marker Back behaves normally; with one it starts the main page
        // instead.
        if (TextUtils.isEmpty(fromWhere)) {
            super.onBackPressed();
        } else {
            navigateToMain();
        }
    }

    /** 跳转到主页面 */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainPageUIActivity.class);
        // CLEAR_TOP removes the activities above an existing main page instance in the task, so
        // Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
