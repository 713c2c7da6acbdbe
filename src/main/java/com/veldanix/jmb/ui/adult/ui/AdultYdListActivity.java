/*
 * Lists the reservation orders handed in through the "AdultOrderInfoList" intent extra and shows
 * them with AdultOrderListAdapter in a ListView, without fetching them at start. If the list is
 * missing or empty, the error view shows a no-data message; otherwise the loading view is hidden.
 * handleMessage hides the loading view on 2240 and shows an error on 2241. Back goes to the main
 * page when the "from_where" extra is set.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultOrderListAdapter;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

/**
 * 预定单列表
 */
public class AdultYdListActivity extends AdultBaseActivity {
    /**
     * Orders from the intent; the adapter is given this same list.
     */
    private List<AdultOrderInfo.AdultBeSpeakInfo> orderList;
    private LinearLayout titleView;
    private ListView listView;
    private LinearLayout emptyView;
    private TextView emptyText;
    public AdultLogic logic;
    private AdultOrderListAdapter adapter;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.attach(getHandler(),getLifecycle());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_adult_order_list_layout);
        bindViews();
        initViews();
        bindListeners();
    }

    private void bindViews() {
        titleView = (LinearLayout) findViewById(R.id.ll_title_view);
        // Makes the title row visible on this screen.
        titleView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_adult_vaccine_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        emptyText = (TextView) findViewById(R.id.empty_tv);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        setTitleBar(true,"预订订单",false);
        // Unchecked cast of a Serializable extra; a missing extra gives null, and the adapter is
        // built with that value either way.
        orderList = (List<AdultOrderInfo.AdultBeSpeakInfo>) getIntent().getSerializableExtra("AdultOrderInfoList");
        adapter = new AdultOrderListAdapter(this,orderList);
        listView.setAdapter(adapter);
        // A non-empty list hides the loading view; a null or empty one shows the no-data error
        // view instead.
        if(orderList != null && orderList.size() > 0){
            hideLoadingView();
        }else{
            showErrorView("暂无数据");
        }
    }

    private void bindListeners() {
    }
    private void requestList(){
        logic.cancelReservation("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The title bar's back button takes the same route as the system back key.
            case R.id.title_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2240:
                hideLoadingView();
                break;
            case 2241:
                // Shows the message text when present, otherwise a default failure text.
                showErrorView(msg.obj!=null?msg.obj.toString():"获取数据失败");
                break;
        }

    }

    @Override
    public void onBackPressed() {

        // With a non-empty "from_where" extra, back starts the main page with CLEAR_TOP instead of
        // finishing, which removes the activities above it if it is already in the task.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("from_where"))){

            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            super.onBackPressed();
        }

    }
}
