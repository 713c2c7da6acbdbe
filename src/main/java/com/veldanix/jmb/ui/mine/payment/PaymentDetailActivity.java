/*
 * Shows the detail of one payment record for a person, read from the "personCode" and "payNo"
 * extras that start puts in the launching intent. onCreate binds the views, then initData reads
 * the extras and asks RecipientLogic to query the payment. dispatchMessage receives either a
 * LogicResult, whose PaymnetInfo fills the header rows, or an error text. The vaccine, shot-record
 * and reservation lists are each rebuilt by inflating one row layout per item into their
 * container. stationCode and params are set from the latest result; stationCode is the value the
 * department-details click passes on.
 */
package com.veldanix.jmb.ui.mine.payment;

import android.app.Activity;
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

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.PaymnetInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

/**
 * 缴费详情界面
 */
@Deprecated
public class PaymentDetailActivity extends BasicActivity {

    /**
     * Created and bound to this screen's handler and lifecycle in initLogic; loadDetail calls it
     * for both the first load and any retry.
     */
    private RecipientLogic recipientLogic;//接口请求

    private TextView personNameView;
    private TextView statusView;
    private TextView payCodeView;
    private TextView refundTimeView;
    private TextView refundMoneyView;
    private TextView refundTimeLabelView;
    private LinearLayout refundTimeLayout;//退款时间 / 支付时间
    private LinearLayout refundMoneyLayout;
    private TextView totalPriceView;
    /**
     * Read from the intent in initData and sent unchanged with every query, so a retry asks for
     * the same record.
     */
    private String personCode;
    private String payNo;
    private LinearLayout vaccineContainer;  //疫苗信息展示容器
    private LinearLayout vaccinationRecordContainer;    //疫苗类型接种记录展示容器
    private LinearLayout vaccinationRecordLayout;   //疫苗接种记录
    private LinearLayout reservationHistoryLayout;      //预约记录布局
    private LinearLayout reservationHistoryContainer;   //预约记录容器
    /**
     * Holds the most recent payment result; it is replaced on each successful reply, even when
     * that reply carries no data.
     */
    private PaymnetInfo params;
    /**
     * Stays at its initial value until a result with data arrives, so a department click before
     * then passes that initial value on.
     */
    private String stationCode = "";   //接种点编码

    @Override
    protected void initLogic() {
        // Must exist before initData runs, because loadDetail calls queryPayment on it.
        recipientLogic = new RecipientLogic();
        recipientLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        // Views must be bound before the title setup and the query are started in initData,
        // because results are written into these fields.
        initViews();
        initData();
        initPlaceholder();
    }

    private void initViews() {     //控件初始化
        personNameView = findViewById(R.id.pay_info_name);
        statusView = findViewById(R.id.pay_info_status);
        payCodeView = findViewById(R.id.pay_info_code);
        refundTimeView=findViewById(R.id.refund_time);
        refundTimeLabelView=findViewById(R.id.tv_refund_time);
        refundTimeLayout=findViewById(R.id.ll_refund_time);
        refundMoneyLayout=findViewById(R.id.ll_refund_money);
        refundMoneyView=findViewById(R.id.pay_info_refund);
        vaccineContainer = findViewById(R.id.ll_vaccine_container_view);
        totalPriceView = findViewById(R.id.tv_all_price);
        vaccinationRecordLayout = findViewById(R.id.ll_vaccination_record);     //疫苗接种记录
        vaccinationRecordContainer = findViewById(R.id.ll_vaccination_record_container);
        reservationHistoryLayout = findViewById(R.id.ll_reservation_history);   //预约记录
        reservationHistoryContainer = findViewById(R.id.ll_reservation_history_container);
    }
    /**
     * Sets the title, then reads the two extras and starts the query; both extras are null if the
     * activity was started without them.
     */
    private void initData() {
        setTitleBar(true, getString(R.string.bill_detail),false);
        personCode = getIntent().getStringExtra("personCode");
        payNo = getIntent().getStringExtra("payNo");
        loadDetail();
    }

    /**
     * Entry point. It puts the two extras that initData reads back.
     */
    public static void  start(Activity activity, String personCode, String payNo) {

        Intent intent=new Intent(activity, PaymentDetailActivity.class);
        intent.putExtra("personCode",personCode);
        intent.putExtra("payNo",payNo);
        activity.startActivity(intent);
    }

    private void loadDetail() {   //加载详情

        // The reply is not returned here; it comes back later as a message to dispatchMessage.
        recipientLogic.queryPayment(personCode,payNo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Tapping the loading view re-sends the same query, which serves as the retry after an
        // error.
        if (id == R.id.loading_view) {
            loadDetail();
        }else if (id == R.id.tv_department_details) {
            // Opens the station detail with the station code from the last result and a fixed "3"
            // as currentStatus.
            Intent intent = new Intent(PaymentDetailActivity.this, InoculationPointDetialActivity.class);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("currentStatus","3");
            startActivity(intent);
        }

    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Result message: the LogicResult wraps an AdultModelObjectBaseInfo whose data is the
            // PaymnetInfo; when that data is null no view is touched, but the loading view is
            // still hidden.
            case 0x840:
                LogicResult logicResult = (LogicResult) msg.obj;

                AdultModelObjectBaseInfo adultModelObjectBaseInfo = (AdultModelObjectBaseInfo) logicResult.getResult();
                params=(PaymnetInfo) adultModelObjectBaseInfo.getData();
                if (params!=null) {
                    stationCode = params.getStationCode();
                    personNameView.setText(params.getPersonName());
                    statusView.setText(params.getPayStatusDesc());
                    payCodeView.setText(params.getPayNo());
                    // The refund-money row starts hidden and is shown again only inside the refund
                    // branch below.
                    refundMoneyLayout.setVisibility(View.GONE);
                    // Status "2005" takes the refund branch: the shared time row is labelled as
                    // refund time, and the money row appears only when both refund time and refund
                    // money are non-empty. This branch does not change refundTimeLayout's
                    // visibility.
                    if (TextUtils.equals("2005",params.getPayStatus())){
                        if (!TextUtils.isEmpty(params.getRefundTime())){
                            refundTimeLabelView.setText(getString(R.string.refund_time));
                            refundTimeView.setText(params.getRefundTime());
                            if (!TextUtils.isEmpty(params.getRefundMoney())){
                                refundMoneyLayout.setVisibility(View.VISIBLE);
                                refundMoneyView.setText(String.format(getString(R.string.specific_total_price),params.getRefundMoney()));
                            }
                        }
                    }else {
                        // For any other status the time row is hidden first and shown again,
                        // labelled as pay time, only when a pay time is present; an empty pay time
                        // leaves it hidden.
                        refundTimeLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(params.getPayTime())){
                            refundTimeLayout.setVisibility(View.VISIBLE);
                            refundTimeLabelView.setText(getString(R.string.pay_time));
                            refundTimeView.setText(params.getPayTime());
                        }
                    }

                    // addVaccineViews also checks for an empty list, so only a non-empty list
                    // rebuilds the container.
                    if (params.getVaccineList() != null) {
                        addVaccineViews(params.getVaccineList());
                    }
                    // The total is formatted from getAllPrice as received, with no calculation
                    // here.
                    totalPriceView.setText(String.format(getString(R.string.specific_total_price), params.getAllPrice()));

                    // Each history section is shown only for a non-empty list, so an empty list
                    // and a null one both hide it.
                    if (params.getShotList() != null && params.getShotList().size() > 0) {
                        vaccinationRecordLayout.setVisibility(View.VISIBLE);
                        addShotViews(params.getShotList(), vaccinationRecordContainer);
                    } else {    //无疫苗接种记录
                        vaccinationRecordLayout.setVisibility(View.GONE);
                    }
                    if (params.getYyList() != null && params.getYyList().size() > 0) {
                        reservationHistoryLayout.setVisibility(View.VISIBLE);
                        addReservationViews(params.getYyList());
                    } else {    //无预约记录
                        reservationHistoryLayout.setVisibility(View.GONE);
                    }
                }
                // The loading view is hidden only on this branch; the error branch instead shows
                // its tip.
                hideLoadingView();
                break;
            case 0x841:
                // When the error message carries no text, the common request-error string is shown
                // instead.
                String errorTip = msg.obj != null ? (String) msg.obj : getString(R.string.common_request_data_error);
                showErrorTip(errorTip);
                break;
        }
    }

    /**
     * Rebuilds the shot-record list in the given container, clearing it first so that a reload
     * does not add duplicate rows.
     */
    private void addShotViews(List<PaymnetInfo.ShotInfo> list, LinearLayout writeLayout) {
        writeLayout.removeAllViews();
        View view = null;
        for (int i = 0; i < list.size(); i++) {
            view = LayoutInflater.from(this).inflate(R.layout.payment_bacteria_history_item, null);
            View lineTopView = view.findViewById(R.id.view_sub_item_line_top);
            View lineBottomView = view.findViewById(R.id.view_sub_item_line_bottom);
            TextView vaccineNameView = view.findViewById(R.id.tv_vaccine_sub_name);
            TextView vaccineCountView = view.findViewById(R.id.tv_vaccine_count);
            TextView vaccineTimeTypeDateView = view.findViewById(R.id.tv_vaccine_time_type_date);
            // The top and bottom line pieces join the rows into one timeline. With three shots:
            // row 0 hides the top and shows the bottom, row 1 shows both, and row 2 shows the top
            // and hides the bottom. A single shot hides both lines.
            if (list.size()==1){
                lineTopView.setVisibility(View.INVISIBLE);
                lineBottomView.setVisibility(View.INVISIBLE);
            }else {
                if (i==0){
                    lineTopView.setVisibility(View.INVISIBLE);
                    lineBottomView.setVisibility(View.VISIBLE);
                }else  if (i==list.size()-1){
                    lineTopView.setVisibility(View.VISIBLE);
                    lineBottomView.setVisibility(View.INVISIBLE);
                }else {
                    lineBottomView.setVisibility(View.VISIBLE);
                    lineTopView.setVisibility(View.VISIBLE);
                }
            }

            vaccineTimeTypeDateView.setText(list.get(i).getShotDate());
            vaccineCountView.setText(String.format(getString(R.string.tv_home_vaccine_jc),list.get(i).getVaccineCount()));
            // The name is the product name, falling back to the bacteria name when the product
            // name is empty, with "-" and the factory name appended when present; for example
            // product "A" and factory "B" give "A-B".
            String vaccineName ="";
            if (!TextUtils.isEmpty(list.get(i).getProductName())){
                vaccineName =list.get(i).getProductName();
            }else {
                vaccineName = list.get(i).getBactName();
            }
            if (!TextUtils.isEmpty(list.get(i).getFactoryName())) {
                vaccineName =vaccineName+"-"+list.get(i).getFactoryName();
            }
            vaccineNameView.setText(vaccineName);
            writeLayout.addView(view);
        }
    }
    /**
     * Clears the reservation container, then adds one row per reservation showing its date, begin
     * time and end time in one formatted string.
     */
    private void addReservationViews(List<PaymnetInfo.YyInfo> list) {
        reservationHistoryContainer.removeAllViews();
        TextView vaccineTimeView;
        for (PaymnetInfo.YyInfo item : list) {
            View reservationView = LayoutInflater.from(this).inflate(R.layout.payment_bacteria_time_history_item, null);
            vaccineTimeView = reservationView.findViewById(R.id.tv_vaccine_time);   //预约时间
            vaccineTimeView.setText(String.format(getString(R.string.specific_appointment_time_show), item.getReservationDate(), item.getReservationBeginTime(),item.getReservationEndTime()));
            reservationHistoryContainer.addView(reservationView);
        }
    }

    /**
     * Rebuilds the vaccine rows; for a null or empty list it returns without clearing, so rows
     * from an earlier result stay.
     */
    private void addVaccineViews(List<PaymnetInfo.VaccineInfo> list) {
        if (list != null && list.size() > 0) {
            vaccineContainer.removeAllViews();
            for (PaymnetInfo.VaccineInfo item : list) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
                TextView projectVaccineNameView = itemView.findViewById(R.id.tv_vaccine_name);      //顶部显示疫苗名字展示
                TextView typeView = itemView.findViewById(R.id.tv_select_ymsp);
                LinearLayout vaccineView = itemView.findViewById(R.id.ll_select_vaccine_view);
                LinearLayout ll_gg_view = itemView.findViewById(R.id.ll_gg_view);
                TextView vaccineGGView = itemView.findViewById(R.id.tv_vaccine_gg);      //疫苗规格展示
                //疫苗类型：进口或国产
                TextView vaccineTypeView = itemView.findViewById(R.id.tv_type);
                TextView vaccineNameView = itemView.findViewById(R.id.project_name);
                TextView vaccineSubNameView = itemView.findViewById(R.id.project_sub_name);
                TextView vaccineCostView = itemView.findViewById(R.id.project_cost);       //单价
                //展示容器
                LinearLayout itemOtherCostContainerView = itemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
                //疫苗剂次 隐藏
                LinearLayout vaccineCountLayout = itemView.findViewById(R.id.lv_project_jc);
                //疫苗剂次
                TextView vaccineCountView = itemView.findViewById(R.id.project_jc);
                //小计
                TextView xiaoJiView = itemView.findViewById(R.id.tv_xiaoji);
                ImageButton addVaccineView = itemView.findViewById(R.id.btn_select);   //选择按钮
                RelativeLayout xiaoJipView = itemView.findViewById(R.id.rl_xiaoji_view);
                //疫苗名称
                String vaccineName = item.getVaccineName();
                // The title is built in layers: the bare name, then name plus count when a count
                // is present. When a status is present the name-count-status format replaces it,
                // passing the count even if it is empty.
                if (!StringUtils.isEmpty(item.getVaccineCount())){
                    vaccineName = String.format(getString(R.string.tv_order_vaccine_name), item.getVaccineName(), item.getVaccineCount());
                }
                if (!TextUtils.isEmpty(item.getJzStatus())) {
                    // A status of "0" selects the not-vaccinated text, and any other non-empty
                    // value selects the vaccinated text.
                    String jzStatus = getString(R.string.vaccinated);//0   未接种
                    if ("0".equals(item.getJzStatus())) {
                        jzStatus = getString(R.string.un_vaccinated);
                    }
                    vaccineName = String.format(getResources().getString(R.string.tv_order_vaccine_name_all), item.getVaccineName(), item.getVaccineCount(), jzStatus);
                }
                vaccineSubNameView.setVisibility(View.GONE);
                // Html.fromHtml is used because the format strings may carry markup, so the title
                // is rendered as styled text rather than literal tags.
                projectVaccineNameView.setText(Html.fromHtml(vaccineName));
                // Producer, with "-" and the factory name appended when a factory name is present.
                String enterpriseName = item.getProducer();
                if (!TextUtils.isEmpty(item.getFactoryName())) {
                    enterpriseName = item.getProducer() + "-" + item.getFactoryName();
                }
                vaccineNameView.setText(enterpriseName);
                //疫苗类型
                if (TextUtils.equals("1", item.getVaccineClassValue())) {
                    vaccineTypeView.setVisibility(View.VISIBLE);
                    vaccineTypeView.setText(getResources().getString(R.string.tv_jinkou));
                    vaccineTypeView.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_vaccine_jinkou));
                } else if (TextUtils.equals("0", item.getVaccineClassValue())) {
                    vaccineTypeView.setVisibility(View.VISIBLE);
                    vaccineTypeView.setText(getResources().getString(R.string.tv_guochan));
                    vaccineTypeView.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_vaccine_guochan));
                } else {
                    vaccineTypeView.setVisibility(View.GONE);
                }

                // Item selection does not apply on this screen, so the select button is hidden
                // here and again below.
                addVaccineView.setVisibility(View.GONE);

                vaccineSubNameView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getVaccineSpec())) {
                    ll_gg_view.setVisibility(View.VISIBLE);
                    vaccineGGView.setText(item.getVaccineSpec());
                } else {
                    ll_gg_view.setVisibility(View.GONE);
                }
                vaccineCostView.setText(String.format(getString(R.string.specific_vaccine_unit_price), item.getVaccinePrice()));
                addVaccineView.setVisibility(View.GONE);

                // This later check on getVaccineClass sets the final visibility of the type tag
                // and overrides the one set above. For example, class value "1" with an empty
                // class leaves the tag hidden, though its text and background are already set.
                if (TextUtils.isEmpty(item.getVaccineClass())) {
                    vaccineTypeView.setVisibility(View.GONE);
                } else {
                    vaccineTypeView.setVisibility(View.VISIBLE);
                }
                //其他商品及服务费用
                List<OtherCostInfo> otherCostList = item.getOtherCostList();
                // One row is added per extra cost to this item's own container, which is freshly
                // inflated, so rows cannot carry over from an earlier result.
                if (otherCostList!=null){
                    for (OtherCostInfo otherCostInfo : otherCostList) {
                        View otherCostView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                        TextView otherProjectNameView = otherCostView.findViewById(R.id.project_name);
                        TextView otherProjectCostView = otherCostView.findViewById(R.id.project_cost);
                        TextView otherProjectSubName = otherCostView.findViewById(R.id.text_reduction_desc);
                        otherProjectNameView.setText(otherCostInfo.getOtherCostName());
                        otherProjectCostView.setText(String.format(getString(R.string.specific_vaccine_unit_price), otherCostInfo.getOtherCostPrice()));
                        // The reduction description is shown only for cost type "1" with a
                        // non-empty description; otherwise that line keeps the layout's default
                        // visibility.
                        if (TextUtils.equals(otherCostInfo.getOtherCostType(), "1") && !TextUtils.isEmpty(otherCostInfo.getOtherCostDesc())) {
                            otherProjectSubName.setVisibility(View.VISIBLE);
                            otherProjectSubName.setText(otherCostInfo.getOtherCostDesc());
                        }
                        itemOtherCostContainerView.addView(otherCostView);
                    }
                }
                // The dose-count row is hidden unless a paid shot number exists, in which case it
                // reads "*" followed by that number.
                vaccineCountLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getPayShotNum())) {
                    vaccineCountLayout.setVisibility(View.VISIBLE);
                    vaccineCountView.setText("*" + item.getPayShotNum());
                }
                xiaoJiView.setText(String.format(getString(R.string.specific_vaccine_unit_price), item.getTotalPrice()));
                // When the unit price is empty, the subtotal row is hidden and the unit-price text
                // is cleared, so no price appears for that vaccine.
                if (TextUtils.isEmpty(item.getVaccinePrice())) {     //无价
                    addVaccineView.setVisibility(View.GONE);
                    xiaoJipView.setVisibility(View.GONE);
                    vaccineCostView.setText("");
                }
                vaccineView.setVisibility(View.VISIBLE);
                typeView.setVisibility(View.GONE);
                // Each row is tagged with its vaccine code before it is added, so the row can be
                // mapped back to its vaccine.
                itemView.setTag(item.getVaccineCode());
                vaccineContainer.addView(itemView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initPlaceholder() {

    }
}
