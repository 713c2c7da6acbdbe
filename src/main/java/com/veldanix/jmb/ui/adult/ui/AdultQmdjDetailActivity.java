/*
 * Shows one shortage registration and lets the user cancel it or go on to booking. onCreate binds
 * the views, reads the person code and registration id from the launch intent and asks AdultLogic
 * for the record. Results come back as handler messages into onHandleMessage. A loaded record is
 * kept in detailInfo and drawn by showDetail, which picks the queue number, status text and
 * buttons from the record's flag and then builds the price card in showVaccineInfo. Cancelling
 * runs a confirmation dialog and a second AdultLogic request, whose success either closes the
 * screen or returns to the main page.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultBactOtherCost;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveDetailInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.view.CommonTextView;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

/**
 * 成人接种点缺苗登记
 */
public class AdultQmdjDetailActivity extends AdultBaseActivity {
    /**
     * Created in initLogic and bound to this activity's handler and lifecycle; the replies this
     * screen acts on are read in onHandleMessage.
     */
    public AdultLogic logic;//逻辑处理

    /**
     * 打开登记单详情：childCode 为接种人编码，registerId 为登记单编号
     */
    public static void start(android.content.Context from, String childCode, String registerId) {
        // Both extras are read back in initData under these same keys. A caller that leaves one
        // out makes getStringExtra return null, and that null is then sent with the load request.
        Intent intent = new Intent(from, AdultQmdjDetailActivity.class);
        intent.putExtra("child_code", childCode);
        intent.putExtra("registerId", registerId);
        from.startActivity(intent);
    }

    private CommonTextView tipsText;
    private TextView adultNameView, adultIdView, stationNameView;
    private LinearLayout vaccineContainer;
    private LinearLayout stationDescLayout, totalPriceLayout;
    private TextView stationDescView;
    private TextView departmentDetailsView;
    private TextView totalPriceView;
    private LinearLayout buttonsLayout;
    private Button cancelButton, gotoAppointButton, cancelPmButton;
    private TextView hasYmView, orderNumText;

    private NestedScrollView scrollView;
    private LinearLayout orderLayout;

    private View consultView;

    private FrameLayout tipView;

    /**
     * Stays null until a load-success message arrives. showDetail returns early while it is null,
     * and the booking and station-detail clicks read their ids from it.
     */
    private AdultBactSaveDetailInfo detailInfo;

    /**
     * Read once from the launch intent and passed unchanged to both the load request and the
     * cancel request.
     */
    private String registerId;
    private String childCode;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_qmdj_detail_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(Color.parseColor("#1DB0FF"));
        }
        // The order matters: initViews fills the view fields that later code writes into, and
        // initData sets childCode and registerId before it calls loadData.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        tipsText = findViewById(R.id.tv_tips_content);
        adultNameView = findViewById(R.id.tv_appointment_adultname);
        vaccineContainer = findViewById(R.id.ll_vaccine_container_view);
        totalPriceLayout = findViewById(R.id.rl_total_price_view);
        adultIdView = findViewById(R.id.tv_appointment_adultID);
        stationNameView = findViewById(R.id.tv_appointment_jzmzname);
        stationDescLayout = findViewById(R.id.ll_station_desc_view);
        departmentDetailsView = findViewById(R.id.tv_yd_department_details);
        stationDescView = findViewById(R.id.tv_appointment_mark);
        consultView = findViewById(R.id.view_consult);
        tipView = findViewById(R.id.fl_tip_view);
        hasYmView = findViewById(R.id.tv_qmdj_has_ym);
        orderLayout = findViewById(R.id.ll_qmdj_dd_view);
        orderNumText = findViewById(R.id.tv_qmdj_dd_num);
        buttonsLayout = findViewById(R.id.ll_qmdj_dd_btn_view);
        cancelButton = findViewById(R.id.btn_qmdj_cancel);
        gotoAppointButton = findViewById(R.id.btn_goto_yd);
        cancelPmButton = findViewById(R.id.btn_qmdj_cancel_pm);
        scrollView = findViewById(R.id.nestedScrollView);
        totalPriceView = findViewById(R.id.tv_all_price);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initData() {
        // A missing extra leaves the field null; no default is substituted.
        registerId = getIntent().getStringExtra("registerId");
        childCode = getIntent().getStringExtra("child_code");
        loadData();
    }


    private void initListeners() {
        cancelButton.setOnClickListener(this);
        gotoAppointButton.setOnClickListener(this);
        cancelPmButton.setOnClickListener(this);
        departmentDetailsView.setOnClickListener(this);
    }


    private void loadData() {
        // Used for the first load and again when the loading view is tapped, so a failed load is
        // retried with the same stored ids.
        logic.submitRegisterId(childCode, registerId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.loading_view:
                loadData();
                break;
            // Both cancel buttons lead to the same confirmation dialog; the cancel request is only
            // sent after the user confirms there.
            case R.id.btn_qmdj_cancel:
            case R.id.btn_qmdj_cancel_pm:
                showCancelDialog("若取消缺苗登记，将需要重新排队等待，您确认取消登记吗？");
                break;
            case R.id.btn_goto_yd:
                // Passes the loaded record's station code, vaccine id and price id, plus the
                // person code, to the booking screen. This relies on detailInfo having been
                // loaded.
                Intent appointIntent = new Intent(AdultQmdjDetailActivity.this, AdultAppointTimeActivity.class);
                appointIntent.putExtra("station_code", detailInfo.getStationCode());
                appointIntent.putExtra("child_code", childCode);
                appointIntent.putExtra("bact_id", detailInfo.getBactId());
                appointIntent.putExtra("priceId", detailInfo.getPriceId());
                startActivity(appointIntent);
                break;
            case R.id.tv_yd_department_details:
                // Opens the station page for the record's station with a fixed currentStatus
                // extra. showDetail hides this link when the record has no station code.
                Intent intent = new Intent(this, InoculationPointDetialActivity.class);
                intent.putExtra("station_code", detailInfo.getStationCode());
                intent.putExtra("currentStatus", "3");
                startActivity(intent);
                break;
        }
    }

    /**
     * 取消登记确认对话框
     *
     * @param msg 提示内容
     */
    private void showCancelDialog(String msg) {
        // The dialog reuses a generic two-button layout, so its title and both button labels are
        // overwritten below.
        AdultDialog cancelRegisterDialog = new AdultDialog(this, R.style.adult_dialog);
        cancelRegisterDialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView errorTitle = cancelRegisterDialog.findViewById(R.id.tv_error_title);
        TextView cancel = cancelRegisterDialog.findViewById(R.id.tv_cancel);
        TextView ok = cancelRegisterDialog.findViewById(R.id.tv_relogin);
        errorTitle.setText(msg);
        cancel.setText("取消");
        ok.setText("确定");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRegisterDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the loading view appears. The failure case hides
                // that loading view again, while the success case leaves the screen instead.
                cancelRegisterDialog.dismiss();
                showLoading("正在取消订单");
                // The cancel request is sent with the same two ids used for loading.
                logic.queryRegisterId(childCode, registerId);
            }
        });
        cancelRegisterDialog.show();
    }


    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Load success: the message carries a wrapper whose data is the detail record. It
            // replaces detailInfo and the whole screen is redrawn.
            case 2512:
                hideLoading();
                AdultModelObjectBaseInfo bactSave = (AdultModelObjectBaseInfo) msg.obj;
                detailInfo = (AdultBactSaveDetailInfo) bactSave.getData();
                showDetail();
                break;
            // Load failure: the message text is shown when one is present, otherwise a default
            // text.
            case 2513:
                showLoadError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
            // Cancel success: a non-empty server message replaces the default toast text. If the
            // screen was opened with neither from_where nor from_success, it simply closes.
            // Otherwise the main page is started with CLEAR_TOP, which closes the activities
            // stacked above it when it is already in the task.
            case 2514:
                AdultModelObjectBaseInfo cacelSuccessInfo = null;
                String message = "取消成功";
                if (msg.obj != null) {
                    cacelSuccessInfo = (AdultModelObjectBaseInfo) msg.obj;
                    if (!TextUtils.isEmpty(cacelSuccessInfo.getMessage())) {
                        message = cacelSuccessInfo.getMessage();
                    }
                }
                showToast(message);
                if (TextUtils.isEmpty(getIntent().getStringExtra("from_where")) &&
                        TextUtils.isEmpty(getIntent().getStringExtra("from_success"))) {
                    finish();
                } else {
                    Intent successIntent = new Intent(this, MainPageUIActivity.class);
                    successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(successIntent);
                }
                break;
            case 2515:
                // The loading view shown for the cancel is hidden before the toast.
                hideLoading();
                showToast(msg.obj != null ? msg.obj.toString() : "取消失败");
                break;
        }
    }


    private void showDetail() {
        // Returns early when the load reply carried no data.
        if (detailInfo == null) {
            return;
        }
        //如果无接种点ID,不能点击查看接种点地址
        if (!TextUtils.isEmpty(detailInfo.getStationCode())) {
            // The station link is shown only when there is a station code, because the click
            // handler forwards that code to the station page.
            departmentDetailsView.setVisibility(View.VISIBLE);
        } else {
            departmentDetailsView.setVisibility(View.GONE);
        }

        //成人姓名
        adultNameView.setText(detailInfo.getAdultName());
        //成人CID
        adultIdView.setText(detailInfo.getAdultCid());

        //接种门诊名称
        stationNameView.setText(detailInfo.getStationName());

        //接种门诊提示语
        if (!TextUtils.isEmpty(detailInfo.getStationDesc())) {
            // When the station has no description, the whole description block is hidden, not just
            // its text.
            stationDescLayout.setVisibility(View.VISIBLE);
            stationDescView.setText(detailInfo.getStationDesc());
        } else {
            stationDescLayout.setVisibility(View.GONE);
        }

        // The flag picks the layout. Flag "0" shows the queue position from getSortNum and only
        // the standalone cancel button. Any other value shows the status line and hides the queue
        // block. For example, flag "1" shows the buttons row and hides the standalone cancel
        // button, while "2", "3" and "4" hide both.
        String flag = detailInfo.getFlag();

        if (TextUtils.equals("0", flag)) {//缺苗
            hasYmView.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
            orderNumText.setText(detailInfo.getSortNum());
            buttonsLayout.setVisibility(View.GONE);
            cancelPmButton.setVisibility(View.VISIBLE);
        } else { // 此时有疫苗
            // A flag outside "1" to "4" leaves statusTxt empty, so the status line is visible but
            // blank, and the button views keep whatever visibility they had before.
            hasYmView.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
            //状态：0：缺苗，1：有苗，已备苗，2：已预订，3：已取消，4：已失效

            String statusTxt = "";
            if (TextUtils.equals("1", flag)) {//已备苗，可预订接种
                tipView.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
                statusTxt = "已备苗，可预订接种";
                cancelPmButton.setVisibility(View.GONE);
            } else if (TextUtils.equals("2", flag)) {//已预订
                tipView.setVisibility(View.VISIBLE);
                // consultView is only ever made visible in this method, for flags "2", "3" and
                // "4".
                consultView.setVisibility(View.VISIBLE);
                statusTxt = "已预订";
                buttonsLayout.setVisibility(View.GONE);
                cancelPmButton.setVisibility(View.GONE);
            } else if (TextUtils.equals("3", flag)) {//已取消
                tipView.setVisibility(View.GONE);
                consultView.setVisibility(View.VISIBLE);
                statusTxt = "已取消，需重新登记";
                buttonsLayout.setVisibility(View.GONE);
                cancelPmButton.setVisibility(View.GONE);
            } else if (TextUtils.equals("4", flag)) {//已失效
                tipView.setVisibility(View.GONE);
                consultView.setVisibility(View.VISIBLE);
                statusTxt = "已失效，需重新登记";
                buttonsLayout.setVisibility(View.GONE);
                cancelPmButton.setVisibility(View.GONE);
            }
            hasYmView.setText(statusTxt);
        }
        // This check settles the tip box in the end. Whatever the status branch set, the box is
        // visible exactly when a reminder message exists, and it shows that message.
        if (!TextUtils.isEmpty(detailInfo.getRemindMsg())) {
            tipView.setVisibility(View.VISIBLE);
            tipsText.setText(detailInfo.getRemindMsg());
        } else {
            tipView.setVisibility(View.GONE);
        }
        //价格
        showVaccineInfo();
    }


    /**
     * 接种下单疫苗Item 布局
     *
     */
    private void showVaccineInfo() {
        // Clearing the container first keeps a reload from stacking a second card under the first.
        vaccineContainer.removeAllViews();

        // Only one card is built, for this record's single vaccine. It is inflated without a
        // parent and added to the container at the end.
        View vaccineItem = LayoutInflater.from(this).inflate(R.layout.adult_order_detail_vaccine_list_layout_item, null);
        LinearLayout addressLayout = vaccineItem.findViewById(R.id.ll_adult_order_price_view);
        LinearLayout bactItemLayout = vaccineItem.findViewById(R.id.ll_select_vaccine_view);
        TextView vaccineNameText = vaccineItem.findViewById(R.id.tv_vaccine_name);
        TextView projectName = vaccineItem.findViewById(R.id.project_name);
        TextView projectCost = vaccineItem.findViewById(R.id.project_cost);   //疫苗名称和价格

        TextView xjText = vaccineItem.findViewById(R.id.tv_xj);
        TextView sumCost = vaccineItem.findViewById(R.id.tv_jzym);    //接种疫苗
        TextView financeSummary = vaccineItem.findViewById(R.id.tv_status);

        TextView money = vaccineItem.findViewById(R.id.tv_vaccine_price);
        TextView vaccineClass = vaccineItem.findViewById(R.id.tv_type);  //进口、国产

        LinearLayout otherLayout = vaccineItem.findViewById(R.id.ll_vaccine_other_cost_container_view);
        RelativeLayout xiaojiLayout = vaccineItem.findViewById(R.id.rl_xiaoji_view);

        // The card's address row is hidden, and the vaccine block gets a 10 dp top margin
        // converted to pixels for this screen's density.
        addressLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bactItemLayout.getLayoutParams();
        param.topMargin = DensityUtil2.dip2px(this, 10.0F);
        bactItemLayout.setLayoutParams(param);
        vaccineNameText.setText(detailInfo.getBactName());
        // The display name is built as HTML. For name A, producer B and spec S it becomes "A-B"
        // followed by S in a small grey font; without a producer or spec, those parts are left
        // out.
        String vaccineNameStr = detailInfo.getBactName();
        if (!TextUtils.isEmpty(detailInfo.getVaccine_producer())) {
            vaccineNameStr = vaccineNameStr + "-" + detailInfo.getVaccine_producer();
        }
        if (!TextUtils.isEmpty(detailInfo.getVaccine_spec())) {
            vaccineNameStr = vaccineNameStr + "<font color='#7B7A7A'> <small>" + detailInfo.getVaccine_spec() + "</small></font>";
        }
        projectName.setText(Html.fromHtml(vaccineNameStr));
        if (!TextUtils.isEmpty(detailInfo.getVaccine_price())) {
            projectCost.setText("¥" + detailInfo.getVaccine_price() + "/剂次");
            projectCost.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the price's space in the row when there is no
            // price.
            projectCost.setVisibility(View.INVISIBLE);
        }
        xjText.setText("¥" + detailInfo.getTotal_price());//小计
        sumCost.setText(detailInfo.getBactName());
        financeSummary.setVisibility(View.GONE);
        money.setText("¥" + detailInfo.getVaccine_price() + "/剂次");
        // The type tag appears only for the two known classes, and its enabled state tells them
        // apart: true for imported, false for domestic. Any other value hides the tag.
        if ("进口".equals(detailInfo.getVaccine_class())) {
            vaccineClass.setVisibility(View.VISIBLE);
            vaccineClass.setEnabled(true);
        } else if ("国产".equals(detailInfo.getVaccine_class())) {
            vaccineClass.setVisibility(View.VISIBLE);
            vaccineClass.setEnabled(false);
        } else {
            vaccineClass.setVisibility(View.GONE);
        }

        // Each extra cost becomes its own name and price row inside the card; a null list adds no
        // rows.
        List<AdultBactOtherCost> other_cost_list = detailInfo.getOther_cost_list();
        if (other_cost_list != null) {
            for (AdultBactOtherCost otherCost : other_cost_list) {
                View otherItem = LayoutInflater.from(this).inflate(R.layout.adult_order_detail_other_cost_layout_item, null);
                TextView projectName1 = otherItem.findViewById(R.id.project_name);
                TextView projectCost1 = otherItem.findViewById(R.id.project_cost);

                projectName1.setText(otherCost.getOther_cost_name());
                projectCost1.setText("¥" + otherCost.getOther_cost_price());
                otherLayout.addView(otherItem);
            }
        }

        // The subtotal row is hidden when the vaccine has no price, while the page total below is
        // set in every case.
        if (TextUtils.isEmpty(detailInfo.getVaccine_price())) {
            xiaojiLayout.setVisibility(View.GONE);
        }
        totalPriceView.setText("¥" + detailInfo.getTotal_price());

        vaccineContainer.addView(vaccineItem);
    }


    @Override
    public void onBackPressed() {
        // When the screen was opened with from_where, Back goes to the main page with CLEAR_TOP
        // instead of finishing. from_success alone does not change Back, unlike the cancel-success
        // path, which checks both extras.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from_where"))) {
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
