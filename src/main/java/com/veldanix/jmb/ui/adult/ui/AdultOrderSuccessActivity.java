/*
 * Shows the details of the reservation named by the reservation_code extra and sends the user back
 * to the main page. The request goes through AdultLogic from loadOrderDetail, at start and again
 * on each loading-view retry. The answer arrives in handleStateMessage: 2240 fills the order
 * fields, the optional notes, the price and the vaccine list, and 2241 shows an error view. The
 * title's right button, the submit button and back all go through navigateToHome.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultOrderAdapter;
import com.veldanix.jmb.ui.adult.ui.view.CommonTextView;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;

public class AdultOrderSuccessActivity extends AdultBaseActivity {

    private TextView orderCodeView;
    private TextView adultNameView;
    private TextView adultIdView;
    private TextView jzmzNameView;
    private TextView markView;
    private CommonTextView descView;
    private TextView orderTimeView;
    private MyListView vaccineListView;
    private TextView totalPriceView;
    private Button  submitBtn;

    private AdultLogic adultLogic;

    private AdultOrderAdapter vaccineAdapter;
    /**
     * Read once in initData and reused by each retry from the loading view.
     */
    private String reservationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_ordersuccess_layout);
        initViews();
        initData();
        bindListeners();

    }

    private void initViews() {

        orderCodeView = (TextView) findViewById(R.id.order_code);
        adultNameView = (TextView) findViewById(R.id.tv_appointment_adultname);
        adultIdView = (TextView) findViewById(R.id.tv_appointment_adultID);
        jzmzNameView = (TextView) findViewById(R.id.tv_appointment_jzmzname);
        markView = (TextView) findViewById(R.id.tv_appointment_mark);
        orderTimeView = (TextView) findViewById(R.id.tv_appointment_order_time);
        descView = (CommonTextView) findViewById(R.id.adult_order_desc);
        vaccineListView = (MyListView) findViewById(R.id.order_listview);
        submitBtn = (Button) findViewById(R.id.btn_submit_appointment);
        totalPriceView =   (TextView) findViewById(R.id.tv_all_price);

    }

    private void initData() {

        // Shows the right title button and restyles it as a home icon; its click is handled in
        // onClick.
        initTitleBar(false, "预订成功",true);
        titleRightBtn.setBackgroundResource(R.drawable.adult_back_home_icon);

        reservationCode = getIntent().getStringExtra("reservation_code");
        vaccineAdapter = new AdultOrderAdapter(this);
        vaccineListView.setAdapter(vaccineAdapter);  //接种疫苗列表

        // Needs adultLogic to have been created by initLogic before onCreate reaches this point.
        loadOrderDetail();
    }


    private void bindListeners() {
        submitBtn.setOnClickListener(this);
    }

    private void loadOrderDetail(){
        adultLogic.cancelReservation(reservationCode);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.loading_view:

                loadOrderDetail();
                break;
            // Both the title's right button and the submit button lead home; super.onClick still
            // runs afterwards for every id.
            case R.id.title_right_btn:  //返回首页
                navigateToHome();


                break;
            case R.id.btn_submit_appointment:
                navigateToHome();
                break;

        }
        super.onClick(v);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2240:
                if (msg.obj != null) {

                    showContentView();

                    // Here the payload is the AdultModelObjectBaseInfo itself, not a LogicResult
                    // wrapper as on the other adult screens.
                    AdultModelObjectBaseInfo baseInfo = (AdultModelObjectBaseInfo) msg.obj;

                    AdultOrderDetailInfo infoDetail = (AdultOrderDetailInfo) baseInfo.getData();

                    if (infoDetail != null) {

                        orderCodeView.setText(infoDetail.getReservation_display_code()); //订单编号

                        adultNameView.setText(infoDetail.getChild_name());  //接种人

                        adultIdView.setText(infoDetail.getChild_cid()); //证件号

                        jzmzNameView.setText(infoDetail.getStation_name());  //接种门诊

                        orderTimeView.setText(infoDetail.getYydate());

                        if (!TextUtils.isEmpty(infoDetail.getYd_tx_msg())) {

                            descView.setVisibility(View.VISIBLE);
                            descView.setText(infoDetail.getYd_tx_msg()); //描述

                        } else {
                            descView.setVisibility(View.GONE);
                        }


                        // The station note is hidden when empty, otherwise wrapped in parentheses;
                        // for example, "note" becomes "(note)".
                        if(TextUtils.isEmpty(infoDetail.getStation_desc())){
                            markView.setVisibility(View.GONE);
                        }else {
                            markView.setVisibility(View.VISIBLE);
                            markView.setText("(" + infoDetail.getStation_desc() + ")");
                        }

                        // The total price is shown as received, after a currency sign, with no
                        // formatting or rounding.
                        totalPriceView.setText("¥" + infoDetail.getVaccine_all_price());
                        vaccineAdapter.setData(infoDetail.getVaccine_list());
                        vaccineAdapter.notifyDataSetChanged();

                    }
                } else {

                    // A success message without a payload only shows a toast and leaves the
                    // current view as it is.
                    showToast("获取疫苗信息失败，请重试！");

                }
                break;

            case 2241:

                // When the failure carries a payload, its toString replaces the default text.
                String errMsg = "提交预订失败，请重试！";
                if(msg.obj != null) {
                    errMsg = msg.obj.toString();
                }
                showErrorView(errMsg);

                break;

        }
    }

    @Override
    protected void initLogic() {

        adultLogic = new AdultLogic();
        adultLogic.init(getUiHandler(), getLifecycle());
    }


    /**
     * 返回首页
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, MainPageUIActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainPageUIActivity in
        // the task instead of stacking another main page on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Starts the main page before super.onBackPressed finishes this screen, so back also lands
        // on home.
        navigateToHome();

        super.onBackPressed();
    }
}
