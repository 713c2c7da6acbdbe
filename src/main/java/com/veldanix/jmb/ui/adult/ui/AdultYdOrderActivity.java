/*
 * Shows reservation orders under five tabs: SelectTabAdapter supplies pages for the
 * "YdOrderListFragment" name to the ViewPager, and MyTabLayout carries the titles. Pager swipes
 * select the matching tab through TabLayoutOnPageChangeListener, and tab taps move the pager
 * through onTabSelected, so both stay on the same index. Below Android P, tab spacing is adjusted
 * by applyTabSpacing; from P on, the indicator is sized to the tab content.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.MyTabLayout;
import com.veldanix.jmb.ui.adult.ui.view.SelectTabAdapter;

import java.util.Arrays;
import java.util.List;

/*
 * 预订订单
 */
public class AdultYdOrderActivity extends AdultBaseActivity implements ViewPager.OnPageChangeListener {
    private SelectTabAdapter tabAdapter;
    private ViewPager viewPager;
    private MyTabLayout tabLayout;

    /**
     * The order of these titles sets the index each title maps to, and a tap on a title shows the
     * pager page at that same index.
     */
    private String[] tabTitles = {"全部", "未签到", "已签到","已取消","已过期"};
    private AdultLogic logic;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.attach(getHandler(),getLifecycle());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_ydorder_layout);
        bindViews();
        initViews();
        bindListeners();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout =  findViewById(R.id.mine_tab_layout);

    }

    private void initViews() {
        setTitleBar(true, "预订订单", false);

        tabAdapter = new SelectTabAdapter(this, getSupportFragmentManager(), "YdOrderListFragment");
        viewPager.setAdapter(tabAdapter);


        List<String> headerList = Arrays.asList(tabTitles);
        // Titles are passed as a list in the order of the array.
        tabLayout.setTitle(headerList);


        // Below API 28 the layout's own applyTabSpacing is used; from API 28 the indicator is
        // sized to the tab content rather than the full tab width.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            tabLayout.applyTabSpacing(tabLayout);
        } else {
            tabLayout.setTabIndicatorFullWidth(false);
        }
    }


    /**
     * TabLayoutOnPageChangeListener takes a TabLayout, so MyTabLayout is one; wiring both
     * directions keeps the tab index and page index equal.
     */
    private void bindListeners() {
        //ViewPager滑动，Tab跟随
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //Tab点击，ViewPager跟随
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Uses the tab's position as the page index, so the tab order must match the
                // adapter's page order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Clicks are handled only by the base class, and the page-change callbacks below are empty.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

}
