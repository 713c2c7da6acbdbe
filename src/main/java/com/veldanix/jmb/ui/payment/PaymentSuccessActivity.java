/*
 * Shows the result screen after a reservation has been paid. It reads the reservation code and an
 * optional origin flag from the launching Intent, asks PayMentLogic for the reservation details,
 * and fills the labels, price, pay status and one inflated row per vaccine when the 2112 reply
 * arrives. The origin flag decides what the bottom-left button does: with a value it just returns
 * home, and without one it offers cancellation with refund behind a confirm dialog. stationCode is
 * filled by the details reply and later passed to the inoculation point screen. Back navigation
 * goes through onBackPressed, which restarts the main page instead of returning to the previous
 * activity.
 */
package com.veldanix.jmb.ui.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

public class PaymentSuccessActivity extends BasicActivity {
    private LinearLayout titleContainer;
    private TextView titleText;
    private TextView outpatientDepartmentText;//门诊标签
    private TextView vaccineTimeText;//时间标签
    private TextView addressText;

    private TextView firstInfoText;
    private TextView secondInfoText;
    private TextView thirdInfoText;

    private LinearLayout vaccineContainer;
    private TextView departmentDetailsText;

    private TextView allPriceText;
    private LinearLayout payStatusContainer;
    private TextView payStatusText;
    private LinearLayout payCodeContainer;
    private TextView payCodeText;
    private RelativeLayout rightContainer;
    private TextView leftButton;
    /**
     * Overwritten in initData by the from_where extra, which is null when absent. Any non-empty
     * value puts the screen in its plain confirm mode.
     */
    private String fromWhere = "from_where";
    private String reservationCode;
    /**
     * Stays at its initial value until a 2112 reply supplies the station code, so opening the
     * point details before then sends that initial value.
     */
    private String stationCode = "";
    private PayMentLogic paymentLogic;//逻辑实例
    /**
     * Guards against stacking refund dialogs. It is set when the dialog opens and cleared by the
     * dialog's cancel button or by either refund reply (2118, 2119), so it stays set while a
     * refund request is pending.
     */
    private boolean backDialogShown = false;

    @Override
    protected void initLogic() {
        // paymentLogic has to exist before initData uses it in onCreate to start the details
        // query.
        paymentLogic = new PayMentLogic();
        paymentLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before initData and setListeners, because both dereference the bound
        // fields.
        setContentView(R.layout.activity_payment_success);
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        titleContainer = (LinearLayout) findViewById(R.id.ll_title_view);
        titleText = (TextView) findViewById(R.id.tv_prompt_info);
        firstInfoText = (TextView) findViewById(R.id.first_info_tv);
        secondInfoText = (TextView) findViewById(R.id.second_info_tv);
        thirdInfoText = (TextView) findViewById(R.id.third_info_tv);
        addressText = (TextView) findViewById(R.id.info_address_tv);
        allPriceText = (TextView) findViewById(R.id.tv_all_price);
        payStatusContainer = (LinearLayout) findViewById(R.id.ll_pay_status_view);
        payStatusText = (TextView) findViewById(R.id.tv_pay_status);
        payCodeContainer = (LinearLayout) findViewById(R.id.ll_pay_code_view);
        payCodeText = (TextView) findViewById(R.id.tv_pay_order_code);
        vaccineContainer = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);

        leftButton = (TextView) findViewById(R.id.tv_left);
        rightContainer = (RelativeLayout) findViewById(R.id.rl_right_view);

        outpatientDepartmentText = (TextView) findViewById(R.id.info_outpatient_department_tv);
        vaccineTimeText = (TextView) findViewById(R.id.info_vaccine_time_tv);
        departmentDetailsText = (TextView) findViewById(R.id.tv_department_details);

    }

    @SuppressLint("NewApi")
    private void initData() {
        initTitle(false, "支付成功", false);
        rightContainer.setVisibility(View.GONE);

        fromWhere = getIntent().getStringExtra("from_where");
        // The code may be null if the extra is missing. It is reused unchanged for the retry query
        // and for cancellation.
        reservationCode = getIntent().getStringExtra("reservation_code");
        //查询预约详情
        paymentLogic.queryReservationDetail(reservationCode);

    }

    private void setListeners() {
        leftButton.setOnClickListener(this);
        departmentDetailsText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The title back button also goes through onBackPressed, so it lands on the main page.
            case R.id.title_left_btn:   //默认事件
                onBackPressed();
                break;
            case R.id.tv_left:
                //底部左侧按钮：确定、取消预约并申请退款
                if(!TextUtils.isEmpty(fromWhere)){
                    // When the screen was opened with fromWhere set, this button reads 确定 and just
                    // leaves.
                    onBackPressed();
                }else{
                    // The flag stops a second tap from opening another dialog while one is showing
                    // or a cancel request is still pending.
                    if(!backDialogShown){
                        showBackDialog();
                        backDialogShown = true;
                    }
                }
                break;
            case R.id.tv_department_details:    //接种点详情
                {
                    Intent intent = new Intent(this, InoculationPointDetialActivity.class);
                    // Uses the stationCode from the most recent details reply.
                    intent.putExtra("station_code",stationCode);
                    intent.putExtra("currentStatus","3");
                    startActivity(intent);
                }
                break;
            case R.id.loading_view: //加载失败后重新查询
                {
                    // A retry after a failed load (2113) re-sends the same query. The later 2112
                    // rebuilds the vaccine rows without duplicates because showVaccineList clears
                    // the container first.
                    paymentLogic.queryReservationDetail(reservationCode);
                }
                break;
            default:
                break;
        }
    }

    private void showBackDialog() {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);// 自定义对话框
        dialog.setLayout(R.layout.dialog_pay_layout);

        // 加载布局,设置对话框属性
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView noPay = (TextView) dialog.findViewById(R.id.tv_no_pay);
        TextView pay = (TextView) dialog.findViewById(R.id.tv_pay);
        dialog.show();
        title.setText("提示");
        content.setText(getResources().getString(R.string.tip_back_pay_info));
        noPay.setText("取消");
        pay.setText("确定");
        noPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling clears the guard so the button can open the dialog again.
                backDialogShown = false;
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming shows a processing dialog and sends the cancel-and-refund request.
                // The guard stays set until 2118 or 2119 arrives.
                showProcessingDialog("正在处理中");
                paymentLogic.cancelReservation(reservationCode);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2112://获取预约详情成功
                ReservationDetailsWithPayInfo model = (ReservationDetailsWithPayInfo) msg.obj;
                // stationCode is read only when a model arrives, so a null model is skipped.
                if (model != null) {
                    stationCode = model.getStationCode();
                    if (!TextUtils.isEmpty(model.getPromptInfo())) {//提示
                        titleContainer.setVisibility(View.VISIBLE);
                        titleText.setText(model.getPromptInfo());
                    } else {
                        titleContainer.setVisibility(View.GONE);
                    }
                    // An orderType of "1" takes priority over projectType "1006". When neither
                    // matches, the two labels keep their layout text.
                    if ("1".equals(model.getOrderType())) {//接种类型
                        outpatientDepartmentText.setText("预订门诊");
                        vaccineTimeText.setText("预订时间");
                    } else if ("1006".equals(model.getProjectType())) {
                        outpatientDepartmentText.setText("接种门诊");
                        vaccineTimeText.setText("接种时间");
                    }
                    // With fromWhere set, only the button text changes and its visibility is left
                    // as it was. Otherwise the button is shown only when canRefund is "1".
                    if (!TextUtils.isEmpty(fromWhere)) {
                        leftButton.setText("确定");
                    } else {
                        if ("1".equals(model.getCanRefund())) {
                            leftButton.setText("取消预约并申请退款");
                            leftButton.setVisibility(View.VISIBLE);
                        } else {
                            leftButton.setVisibility(View.GONE);
                        }
                    }

                    firstInfoText.setText(model.getFirstInfo());
                    secondInfoText.setText(model.getSecondInfo());
                    thirdInfoText.setText(model.getThirdInfo());
                    allPriceText.setText("¥" + model.getTotalPrice());//金额
                    String address = model.getAddress();
                    // The time range is appended only when both times are non-empty and not the
                    // literal text "null". For example, address "A" with 08:00 and 17:00 gives "A
                    // 08:00-17:00", while a missing end time leaves just "A".
                    if (!TextUtils.isEmpty(model.getStartTime()) && !"null".equals(model.getStartTime())
                            && !TextUtils.isEmpty(model.getEndTime()) && !"null".equals(model.getEndTime())) {
                        address = address + "    " + model.getStartTime() + "-" + model.getEndTime();
                    }
                    addressText.setText(address);
                    if (model.getVaccineList() != null) {
                        showVaccineList(model.getVaccineList());
                    }
                    payStatusContainer.setVisibility(View.VISIBLE);
                    StringUtils.setPayStatus(PaymentSuccessActivity.this, payStatusText, model.getPayStatus(), model.getPayStatusDesc());
                     // The pay order code row appears only when the reply carries a non-empty
                     // code.
                     if (!TextUtils.isEmpty(model.getPayOrderCode())) {
                        payCodeContainer.setVisibility(View.VISIBLE);
                        payCodeText.setText(model.getPayOrderCode());
                    } else {
                        payCodeContainer.setVisibility(View.GONE);
                    }
                }
                // This runs even when the model was null, so the loading state ends on every 2112
                // reply.
                hideLoading();
                break;
            case 2113://获取预约详情失败
                // A String in msg.obj replaces the default failure text.
                showLoadFailed(msg.obj != null ? (String) msg.obj : "获取疫苗信息失败，请重试！");
                break;
            case 2118://取消预约申请退款成功
                // On success the screen calls finish directly instead of onBackPressed, so it
                // returns to whatever activity lies beneath it rather than restarting the main
                // page.
                showToast("取消预约并申请退款操作成功！");
                backDialogShown = false;
                finish();
                break;
            case 2119://取消预约申请退款失败
                // On failure the screen stays open and the guard is freed so the user can try
                // again. msg.obj is turned into text with toString.
                String errorMsg = msg.obj != null ? msg.obj.toString() : "取消预约并申请退款操作失败！";
                backDialogShown = false;
                showToast(errorMsg);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> list) {
        // A null or empty list leaves the container untouched, so rows from an earlier reply stay.
        // A non-empty list replaces all rows.
        if (list != null && list.size() > 0) {
            vaccineContainer.removeAllViews();
            for (ReservationDetailsWithPayInfo.ReservationVaccineInfo info : list) {
                View item = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
                LinearLayout selectTopView = (LinearLayout) item.findViewById(R.id.ll_select_top_view);
                TextView selectDiv = (TextView) item.findViewById(R.id.tv_divider);
                TextView vaccineName = (TextView) item.findViewById(R.id.tv_vaccine_name);
                TextView selectYmsp = (TextView) item.findViewById(R.id.tv_select_ymsp);
                LinearLayout selectVaccineView = (LinearLayout) item.findViewById(R.id.ll_select_vaccine_view);
                TextView type = (TextView) item.findViewById(R.id.tv_type);
                TextView projectName = (TextView) item.findViewById(R.id.project_name);
                TextView projectSubName = (TextView) item.findViewById(R.id.project_sub_name);
                TextView projectCost = (TextView) item.findViewById(R.id.project_cost);
                LinearLayout otherCostContainer =  (LinearLayout) item.findViewById(R.id.ll_vaccine_other_cost_container_view);
                TextView xiaoji = (TextView) item.findViewById(R.id.tv_xiaoji);
                ImageButton selectButton = (ImageButton) item.findViewById(R.id.btn_select);
                RelativeLayout xiaojiView = (RelativeLayout) item.findViewById(R.id.rl_xiaoji_view);


                // Each row's selection header and select button are hidden and its divider is
                // shown.
                selectTopView.setVisibility(View.GONE);
                selectDiv.setVisibility(View.VISIBLE);
                vaccineName.setText(info.getVaccineName());
                // 进口 enables the type tag and 国产 disables it, so one view shows both, told apart
                // by its enabled state. Any other value starts INVISIBLE, but the empty check
                // further down turns every non-empty type VISIBLE again.
                if ("进口".equals(info.getVaccineType())) {
                    type.setVisibility(View.VISIBLE);
                    type.setEnabled(true);
                } else if ("国产".equals(info.getVaccineType())) {
                    type.setVisibility(View.VISIBLE);
                    type.setEnabled(false);
                } else {
                    type.setVisibility(View.INVISIBLE);
                }
                selectButton.setVisibility(View.GONE);

                //项目名称
                String str = info.getVaccineName();
                // Builds the item title from name, spec and dose. For example, name "A", spec
                // "0.5ml" and dose "2" give "A-0.5ml(第2剂次)"; spec alone gives "A-0.5ml" and dose
                // alone gives "A(第2剂次)".
                if (!StringUtils.isEmpty(info.getDoseNumber()) && !StringUtils.isEmpty(info.getVaccineSpec())) {
                    str = str + "-" + info.getVaccineSpec() + "(第" + info.getDoseNumber() + "剂次)";
                } else if (!StringUtils.isEmpty(info.getVaccineSpec())) {
                    str = str + "-" + info.getVaccineSpec();
                } else if (!StringUtils.isEmpty(info.getDoseNumber())) {
                    str = str + "(第" + info.getDoseNumber() + "剂次)";
                }
                projectSubName.setVisibility(View.GONE);
                // The remark is appended as grey small HTML, and the whole string then goes
                // through Html.fromHtml, so markup inside names or remarks is interpreted as well.
                if (!TextUtils.isEmpty(info.getRemark())) {
                    str = str + "<font color='#7B7A7A'> <small>" + info.getRemark() + "</small></font>";
                }
                projectName.setText(Html.fromHtml(str));

                //绑定价格文本
                projectCost.setText("¥" + info.getPrice());

                //设置选中View，选中图标不显示
                selectButton.setVisibility(View.GONE);

                //根据疫苗类型显示标签
                if (TextUtils.isEmpty(info.getVaccineType())) {
                    type.setVisibility(View.GONE);
                } else {
                    type.setVisibility(View.VISIBLE);
                }
                // Each extra cost becomes a name and ¥-amount row inside this vaccine's own
                // container. A null list adds no rows.
                if (info.getOtherCosts() != null) {
                    for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : info.getOtherCosts()) {
                        View otherCostView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                        TextView otherCostName = (TextView) otherCostView.findViewById(R.id.project_name);
                        TextView otherCostValue = (TextView) otherCostView.findViewById(R.id.project_cost);
                        otherCostName.setText(otherCost.getName());
                        otherCostValue.setText("¥" + otherCost.getCost());
                        otherCostContainer.addView(otherCostView);
                    }
                }
                xiaoji.setText("¥" + info.getSubtotal());

                // Without a price, the subtotal row is hidden and the cost text is cleared,
                // overriding the values set above.
                if (TextUtils.isEmpty(info.getPrice())) {
                    selectButton.setVisibility(View.GONE);
                    xiaojiView.setVisibility(View.GONE);
                    projectCost.setText("");
                }


                //显示疫苗内容
                selectVaccineView.setVisibility(View.VISIBLE);
                //隐藏提示文字
                selectYmsp.setVisibility(View.GONE);
                // The vaccine id is kept as the row's tag.
                item.setTag(info.getId());
                vaccineContainer.addView(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,MainPageUIActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing main page forward and closes the activities
        // above it in the task. This screen then finishes as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
