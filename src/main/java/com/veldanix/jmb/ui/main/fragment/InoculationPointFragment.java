/*
 * Hosts a two-page ViewPager of distance-based and area-based listings under a pair of text tabs.
 * It keeps the tab highlight, the digital-service link and each page's data load in step with the
 * selected page. Tab clicks, swipes and re-showing the fragment all go through currentPosition,
 * which onPageSelected updates before updateTabs restyles the tabs and asks the matching child
 * fragment to reload. When hosted by SelectJzmzActivity, it shows a message view instead of its
 * title and bottom bars and reports each page change back to that activity. Setup runs in
 * onActivityCreated in the order views, data, listeners, because each step uses fields the
 * previous one fills.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;
import com.veldanix.jmb.ui.inoculationpoint.fragment.AreaFragment;
import com.veldanix.jmb.ui.inoculationpoint.fragment.DistanceFragment;
import com.veldanix.jmb.ui.main.elm.activity.SelectJzmzActivity;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class InoculationPointFragment extends BasicFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "InoculationPointFragment";

    private TextView tvMessage;

    private TextView tvLeftView;
    private View leftView;
    private TextView tvRightView;
    private View rightView;

    private ViewPager viewPager;

    private TextView tvDigitalService;

    private OutpatientFragmentAdapter adapter;
    /**
     * These page indexes match the order in which initData adds the child fragments to the list:
     * distance at 0, area at 1.
     */
    public final int tabDistance = 0;
    public final int tabArea = 1;
    /**
     * This is the selected page index; initData opens on it, and onClick and onPageSelected
     * overwrite it.
     */
    private int currentPosition = 0;

    /**
     * Both children are created with this fragment, so the fields are never null when updateTabs
     * or onHiddenChanged call into them.
     */
    public DistanceFragment distanceFragment = new DistanceFragment();
    public AreaFragment areaFragment = new AreaFragment();

    private List<Fragment> fragments = new ArrayList<>();

    private SelectJzmzActivity activity;

    /**
     * rootView must already be inflated when this runs, or the lookups below fail.
     */
    public void showMessageHideBars() {
        tvMessage.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_bottom_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_title_view).setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_inoculation_point_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        initListeners();

    }

    private void initViews() {
        tvMessage = rootView.findViewById(R.id.tv_message);

        tvLeftView = rootView.findViewById(R.id.tv_left_view);
        leftView = rootView.findViewById(R.id.left_view);
        tvRightView = rootView.findViewById(R.id.tv_right_view);
        rightView = rootView.findViewById(R.id.right_view);
        viewPager = rootView.findViewById(R.id.view_pager);
        tvDigitalService = rootView.findViewById(R.id.tv_digital_outpatient_service);
    }

    private void initData() {
        // activity stays null for any other host, so updateTabs skips the setMapButtonVisible callback.
        if (hostActivity instanceof SelectJzmzActivity) {
            activity = (SelectJzmzActivity) hostActivity;
            showMessageHideBars();
        }

        setTitle(false, "接种门诊", false);

        fragments.add(distanceFragment);
        fragments.add(areaFragment);

        adapter = new OutpatientFragmentAdapter(this, fragments);

        viewPager.setAdapter(adapter);

        // A limit equal to the page count, 2 here, keeps both child fragments alive off screen, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The page listener is attached only later in initListeners, so this call triggers no
        // updateTabs. The lines below therefore paint the distance tab as selected by hand.
        viewPager.setCurrentItem(currentPosition, true);

        tvLeftView.setTextColor(Color.parseColor("#3DB8E7"));
        leftView.setBackgroundColor(Color.parseColor("#4CBAE2"));
        tvRightView.setTextColor(getResources().getColor(R.color.black));
        rightView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void initListeners() {
        tvLeftView.setOnClickListener(this);
        tvRightView.setOnClickListener(this);
        // setOnPageChangeListener replaces any listener set earlier instead of adding a second
        // one.
        viewPager.setOnPageChangeListener(this);
        tvDigitalService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The digital-service case and unknown ids leave currentPosition unchanged, so the
        // setCurrentItem below just reselects the current page.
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

        // Reselecting the page already shown does not fire onPageSelected, so the tabs restyle and
        // reload only when the page actually changes.
        viewPager.setCurrentItem(currentPosition, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 切换Fragment
        currentPosition = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Restyles the two tabs for currentPosition, reloads the shown page's data, and shows the
     * digital-service link only on the distance page. An index other than 0 or 1 would skip both
     * branches but would still be passed to the host activity.
     */
    private void updateTabs() {
        if (currentPosition == tabDistance) {
            tvLeftView.setTextColor(Color.parseColor("#3DB8E7"));
            leftView.setBackgroundColor(Color.parseColor("#4CBAE2"));
            tvRightView.setTextColor(getResources().getColor(R.color.black));
            rightView.setBackgroundColor(getResources().getColor(R.color.transparent));
            distanceFragment.loadPoints();
            tvDigitalService.setVisibility(View.VISIBLE);
        } else if (currentPosition == tabArea) {
            tvLeftView.setTextColor(getResources().getColor(R.color.black));
            leftView.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvRightView.setTextColor(Color.parseColor("#3DB8E7"));
            rightView.setBackgroundColor(Color.parseColor("#4CBAE2"));
            areaFragment.loadStations();
            tvDigitalService.setVisibility(View.GONE);
        }
        // activity is set only when the host is SelectJzmzActivity, so other hosts get no
        // callback.
        if (activity != null) {
            activity.setMapButtonVisible(currentPosition);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the visible page's data is reloaded; the tabs are
        // not restyled here.
        if (!hidden && currentPosition == tabArea) {
            areaFragment.loadStations();
        } else if (!hidden && currentPosition == tabDistance) {
            distanceFragment.loadPoints();
        }
    }
}
