/*
 * A two-page inoculation-point screen with distance and area pages under text tabs, whose header
 * depends on local mode. When AppDroid reports local mode with a non-null local config, the title
 * bar is hidden and the status bar gets zero height. Otherwise the title is shown and the
 * status-bar height is reserved through MainPageUIActivity.setupStatusBar. The title and padding
 * are refreshed again when the fragment becomes visible or is unhidden. The area page reloads its
 * stations on those events and whenever it is selected. The distance page reloads only on unhide,
 * and only in local mode with a config.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;
import com.veldanix.jmb.ui.inoculationpoint.fragment.NewAreaFragment;
import com.veldanix.jmb.ui.inoculationpoint.fragment.NewDistanceFragment;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewInoculationPointFragment extends BasicFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "NewInoculationPointFragment";

    private TextView tvLeftView;
    private View leftView;
    private TextView tvRightView;
    private View rightView;

    private ViewPager viewPager;

    private TextView tvDigitalService;

    private OutpatientFragmentAdapter adapter;
    public final int tabDistance = 0;
    public final int tabArea = 1;
    private int currentPosition = 0;

    public NewDistanceFragment distanceFragment = new NewDistanceFragment();
    public NewAreaFragment areaFragment = new NewAreaFragment();
    /**
     * This stays null until initViews runs; setUserVisibleHint checks it because the hint can
     * arrive before the views exist.
     */
    private LinearLayout titleView;
    private LinearLayout statusBarContainer;
    private View statusBar;

    private List<Fragment> fragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_new_inoculation_point_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        initListeners();
        // This has to follow initViews, since it needs statusBarContainer and statusBar already
        // found.
        updateStatusBarPadding();
    }

    /**
     * Takes the height DensityUtil2 reports, forces it to 0 in local mode with a config, and hands
     * it with both container views to the host. The host must be a MainPageUIActivity for the cast
     * to succeed.
     */
    private void updateStatusBarPadding() {
        int statusHight = DensityUtil2.getStatusBarHeight(hostActivity);
        if (AppDroid.getInstance().isLocalMode()
                && AppDroid.getInstance().getLocalConfig() != null){
            //本地化模式下不预留状态栏高度
            statusHight = 0;
        }
        ((MainPageUIActivity) hostActivity).setupStatusBar(statusBarContainer,statusBar,statusHight);

    }

    private void initViews() {

        statusBarContainer = rootView.findViewById(R.id.ll_status_bar_view);
        statusBar = rootView.findViewById(R.id.status_bar);

        titleView = rootView.findViewById(R.id.ll_common_title_view);

        tvLeftView = rootView.findViewById(R.id.tv_left_view);
        leftView = rootView.findViewById(R.id.left_view);
        tvRightView = rootView.findViewById(R.id.tv_right_view);
        rightView = rootView.findViewById(R.id.right_view);
        viewPager = rootView.findViewById(R.id.view_pager);
        tvDigitalService = rootView.findViewById(R.id.tv_digital_outpatient_service);
    }

    private void initData() {
        // On a first creation areaFragment has not been added to the pager yet, so the isAdded
        // check inside skips the station load.
        refreshTitleVisibility();

        fragments.add(distanceFragment);
        fragments.add(areaFragment);

        adapter = new OutpatientFragmentAdapter(this, fragments);

        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(fragments.size());

        // The page listener is attached afterwards, so updateTabStyle does not run for the initial
        // page here.
        viewPager.setCurrentItem(currentPosition, true);
    }

    private void initListeners() {
        tvLeftView.setOnClickListener(this);
        tvRightView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        tvDigitalService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The digital-service case keeps currentPosition, so the setCurrentItem below reselects
        // the current page and fires no page change.
        switch (v.getId()) {
            case R.id.tv_left_view:
                currentPosition = tabDistance;
                break;
            case R.id.tv_right_view:
                currentPosition = tabArea;
                break;
            case R.id.tv_digital_outpatient_service:
                startActivity(new Intent(hostActivity, OutpatientServiceDescriptionActivity.class));
                break;
            default:
                break;
        }

        viewPager.setCurrentItem(currentPosition, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 切换Fragment
        currentPosition = position;
        updateTabStyle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The selected tab gets black text and the gradient drawable under it; the other tab gets grey
     * text and no background. Only selecting the area page triggers a load, and the isAdded guard
     * skips it while that child is not attached.
     */
    private void updateTabStyle() {
        if (currentPosition == tabDistance) {
            tvLeftView.setTextColor(getResources().getColor(R.color.black));
            tvRightView.setTextColor(Color.parseColor("#858585"));
            leftView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
            rightView.setBackground(null);
        } else if (currentPosition == tabArea) {
            tvLeftView.setTextColor(Color.parseColor("#858585"));
            tvRightView.setTextColor(getResources().getColor(R.color.black));
            leftView.setBackground(null);
            rightView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
            if (areaFragment != null && areaFragment.isAdded()) {
                areaFragment.loadStations();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs on both hide and show, so the padding follows any change of local mode.
        updateStatusBarPadding();
        if (!hidden && currentPosition == tabArea) {
            areaFragment.loadStations();
        } else if (!hidden && currentPosition == tabDistance) {
            // The condition reduces to local mode with a non-null local config; outside that case
            // the distance page is not reloaded here.
            if(AppDroid.getInstance().isLocalMode()
                    && (!AppDroid.getInstance().isLocalMode() || AppDroid.getInstance().getLocalConfig() != null)){
                distanceFragment.loadTypeTabs();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null titleView means onActivityCreated has not run yet, and refreshing would touch
        // views that are not found.
        if (isVisibleToUser && titleView != null) {
            refreshTitleVisibility();
            updateStatusBarPadding();
        }
    }

    /**
     * 判断是否需要显示标题栏
     */
    public void refreshTitleVisibility(){
        // This uses the same test as updateStatusBarPadding, so a hidden title always goes with a
        // zero-height status bar.
        if (AppDroid.getInstance().isLocalMode()
                && AppDroid.getInstance().getLocalConfig() != null){
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            setTitle(false, "接种门诊", false);
        }
        // Calling this from setUserVisibleHint reloads the area stations each time the fragment
        // becomes visible, once the child is attached.
        if (areaFragment != null && areaFragment.isAdded()) {
            areaFragment.loadStations();
        }
    }
}
