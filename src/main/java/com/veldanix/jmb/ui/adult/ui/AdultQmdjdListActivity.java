/*
 * Lists shortage registrations in tabs, one per status. initTabs builds five status entries and
 * hands them to AdultQmdjListTabAdapter, which backs the pager that the tab bar follows. The
 * screen itself loads nothing and acts on no messages.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultDjdStatuInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultQmdjListTabAdapter;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AdultQmdjdListActivity extends AdultBaseActivity {
    /**
     * TAG
     */
    public static final String TAG = "AdultQmdjActivity";

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private List<AdultDjdStatuInfo> statusList = new ArrayList<>();
    private AdultQmdjListTabAdapter tabAdapter;

    /**
     * The order matters: each position after the first maps to a status flag one lower than its
     * index.
     */
    private String[] statusNames = {
            "全部",
            "等补苗",
            "可预订",
            "已预订",
            "已取消",
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_qmdjd_layout);
        initViews();
        initTabs();
        loadData();
    }

    private void initStatusList() {
        AdultDjdStatuInfo statuInfo;
        for (int i = 0; i < statusNames.length; i++) {
            statuInfo = new AdultDjdStatuInfo();
            // The first tab gets an empty flag. For the rest the flag is the index minus one, so
            // "可预订" at index 2 gets "1".
            if (i == 0) {
                statuInfo.setFlag_id("");
            } else {
                statuInfo.setFlag_id(String.valueOf(i - 1));
            }
            statuInfo.setFlag_name(statusNames[i]);
            statusList.add(statuInfo);
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        setupTitle(true, "缺苗登记单", false);
    }

    private void initTabs() {
        initStatusList();
        tabAdapter = new AdultQmdjListTabAdapter(this, getSupportFragmentManager(), statusList);
        viewPager.setAdapter(tabAdapter);
        // The limit equals the tab count, so all five pages stay alive once created instead of
        // being recreated when swiped away.
        viewPager.setOffscreenPageLimit(statusList.size());
        // Opens on index 1, the tab with flag "0", rather than on the all-statuses tab.
        viewPager.setCurrentItem(1, true);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }


    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        int what = msg.what;
    }


    private void loadData() {

    }

}
