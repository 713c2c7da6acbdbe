/*
 * Puts the three detail pages in a pager kept in step with a segment tab bar: a tab tap moves the
 * pager, and a page change updates the tab and currentTab. Each time this fragment's view is set
 * up, and on every page change or retry tap, loadData asks the host InoculationPointDetialActivity
 * to fetch the station detail. It uses the host's own logic and stationCode. initContent and
 * onDataError close or replace the loading view once an outcome is known.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.inoculationpoint.view.ViewPagerCompat;
import com.veldanix.jmb.ui.main.fragment.detailfragment.InfoFragment1;
import com.veldanix.jmb.ui.main.fragment.detailfragment.KnowledgeFragment;
import com.veldanix.jmb.ui.main.fragment.detailfragment.ProcessFragment;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊详情页的内容：门诊信息、接种流程、接种须知三个分页。门诊详情由宿主
 * InoculationPointDetialActivity 请求，结果交给当前分页。
 */
public class InoculationDetailFragment extends BasicFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "InoculationDetailFragment";

    private static final String[] TAB_TITLES = {"门诊信息", "接种流程", "接种须知"};

    /**
     * Index of the page shown. A value set before onActivityCreated chooses the starting page, and
     * onPageSelected keeps it current afterwards.
     */
    public int currentTab = 0;

    /**
     * The three page fragments are created with this fragment and added to the pager in
     * onActivityCreated.
     */
    public InfoFragment1 firstTabFragment = new InfoFragment1();
    public ProcessFragment secondTabFragment = new ProcessFragment();
    public KnowledgeFragment thirdTabFragment = new KnowledgeFragment();

    private ViewPagerCompat viewPager;
    private SegmentTabLayout tabLayout;
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_inoculation_detail_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.department_segmentTabLayout);

        fragments.add(firstTabFragment);
        fragments.add(secondTabFragment);
        fragments.add(thirdTabFragment);
        viewPager.setAdapter(new OutpatientFragmentAdapter(this, fragments));
        // The limit equals the page count, so all three pages stay alive and switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);

        tabLayout.setTabData(TAB_TITLES);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab to pager only; pager to tab is done in onPageSelected, which keeps the two
                // in step.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // loadData is also called directly, because setCurrentItem on the page already shown does
        // not trigger onPageSelected.
        viewPager.setCurrentItem(currentTab);
        loadData();
    }

    /**
     * 请求门诊详情；结果（2044/2045）由宿主页面交给当前分页。
     */
    public void loadData() {
        // Nothing is requested unless the host is InoculationPointDetialActivity and this
        // fragment's view exists.
        if (activity instanceof InoculationPointDetialActivity && rootView != null) {
            InoculationPointDetialActivity host = (InoculationPointDetialActivity) activity;
            host.logic.fetchStationDetail(host.stationCode);
        }
    }

    /**
     * 详情已到：收起加载提示
     */
    public void initContent() {
        // Called once the detail has arrived; only the loading view is removed here.
        hideLoadingView();
    }

    public void onDataError(String message) {
        // The message replaces the loading view as the empty or error state.
        showEmpty(message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the loading view retries the detail request.
        if (v.getId() == R.id.loading_view) {
            loadData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every page change sends a new detail request, not just the first visit to a page.
        currentTab = position;
        tabLayout.setCurrentTab(position);
        loadData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
