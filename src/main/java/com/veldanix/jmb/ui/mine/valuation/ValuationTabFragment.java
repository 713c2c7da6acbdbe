/*
 * Shows one health evaluation across two or three pager tabs: detail, process and, only when
 * approval status is "1", unit. Only the person code and evaluation ID travel in the arguments.
 * initViews starts the load through PersonLogic, and the result comes back as a message to
 * handleStateMessage, which builds the tabs and fills the detail page. Later page changes push the
 * stored evalInfo into whichever child is selected and attached. The three child fragments live in
 * fields shared by setupTabs, the page listener and showProcessTab, so they must be the same
 * instances the child FragmentManager holds.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.mine.view.MessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ValuationTabFragment extends NetHandlerFragment {
    private SegmentTabLayout segmentTabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The children are created up front so the fields are never null, and onCreate replaces them
     * with restored instances after recreation.
     */
    private ValuationNxDetailFragment detailFragment = new ValuationNxDetailFragment();
    private ValuationProcessFragment processFragment = new ValuationProcessFragment();
    private ValuationUnitFragment unitFragment = new ValuationUnitFragment();
    private MessageFragmentAdapter adapter;

    private String personCode, evalId;

    private HealthEvaInfo evalInfo;
    /**
     * Nothing in this class changes it from 0, so both setupViewPager and onViewClick return to
     * the first tab.
     */
    private int initialTab = 0;
    private PersonLogic personLogic;


    /**
     * Dereferences evalInfo, so a null argument throws here; the full record is fetched again by
     * ID rather than passed in.
     */
    public static ValuationTabFragment newInstance(HealthEvaInfo evalInfo) {
        ValuationTabFragment fragment = new ValuationTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("evalID", evalInfo.getEvalID());
        bundle.putString("personCode", evalInfo.getPersonCode());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes this as the last argument, which is how onViewClick receives clicks such as the
        // loading view's retry.
        return inflateRootView(inflater, container, R.layout.fragment_valuation_tab_layout, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            personCode = getArguments().getString("personCode");
            evalId = getArguments().getString("evalID");
        }
        if (savedInstanceState != null) {
            // After recreation the child FragmentManager restores the old children itself;
            // adopting them keeps the adapter list and the isAdded checks pointing at the attached
            // instances rather than at new, never-added ones.
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof ValuationNxDetailFragment) {
                    detailFragment = (ValuationNxDetailFragment) f;
                } else if (f instanceof ValuationProcessFragment) {
                    processFragment = (ValuationProcessFragment) f;
                } else if (f instanceof ValuationUnitFragment) {
                    unitFragment = (ValuationUnitFragment) f;
                }
            }
        }
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        // Binding to the handler routes the load results to handleStateMessage, and binding to the
        // lifecycle ties the logic to this fragment; loadEvalDetail needs personLogic, so this
        // must run before initContentView.
        personLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public void initContentView() {
        this.initViews();
        this.bindListeners();
    }

    @Override
    public void requestData() {
        initData();
    }

    public void initData() {

    }

    private void initViews() {
        segmentTabLayout = rootView.findViewById(R.id.bind_segmentTabLayout);
        viewPager = rootView.findViewById(R.id.view_pager);
        this.loadEvalDetail();
    }

    private void setupViewPager() {
        adapter = new MessageFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count (2 or 3), so every child is created and kept, which lets
        // isAdded succeed for off-screen tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(initialTab, true);
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                segmentTabLayout.setCurrentTab(position);
                // Before the first successful load, a page change only syncs the segment bar.
                if (evalInfo == null) return;
                // Positions follow the order in setupTabs: 0 detail, 1 process, 2 unit; position 2
                // exists only when the unit tab was added.
                if (position == 0) {
                    if (detailFragment.isAdded()) {
                        detailFragment.fillData(evalInfo);
                    }
                } else if (position == 1) {
                    if (processFragment.isAdded()) {
                        processFragment.showProcessList(evalInfo.getEvalProcessList());
                    }
                } else if (position == 2) {
                    if (unitFragment.isAdded()) {
                        unitFragment.bindEvalInfo(evalInfo);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager fires onPageSelected, which refreshes that page's data from
                // evalInfo.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    /**
     * Rebuilds the fragments list from scratch on every successful load.
     */
    private void setupTabs(boolean isHasUnit) {
        // 放置Tab标签对应的Fragment
        fragments.clear();
        fragments.add(detailFragment);
        fragments.add(processFragment);

        if (isHasUnit) {
            fragments.add(unitFragment);
            tabTitles = new String[]{getString(R.string.title_valuation_detail),
                    getString(R.string.title_valuation_process),
                    getString(R.string.title_valuation_unit)};
        } else {
            tabTitles = new String[]{getString(R.string.title_valuation_detail),
                    getString(R.string.title_valuation_process)};
        }

        // For example, isHasUnit false gives two titles for the two fragments.
        segmentTabLayout.setTabData(tabTitles);

        this.setupViewPager();
    }

    public void showProcessTab() {
        if (processFragment != null && processFragment.isAdded()) {
            // Index 1 is the process page in both the two-tab and three-tab layouts.
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void loadEvalDetail() {
        personLogic.getHealthEvalDetail(personCode, evalId);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Only the loading view retries the request, but every click also returns the pager to
        // initialTab.
        if (v.getId() == R.id.loading_view) {
            this.loadEvalDetail();
        }
        viewPager.setCurrentItem(initialTab, true);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case R.id.getHealthEvalDetail_action_success:
                evalInfo = (HealthEvaInfo) msg.obj;
                if (evalInfo != null) {
                    // TextUtils.equals also accepts null, so a missing status gives the two-tab
                    // layout; "1" gives three tabs.
                    this.setupTabs(TextUtils.equals("1", evalInfo.getApprovalStatus()));
                    showContent();
                    // The first page is filled directly here, since setting the pager to page 0 is
                    // not relied on to report a page selection.
                    if (detailFragment.isAdded()) {
                        detailFragment.fillData(evalInfo);
                    }
                } else {
                    // A success message with no object is shown as the empty state instead of
                    // tabs.
                    showEmpty(getString(R.string.has_no_valuation_list));
                }
                break;
            case R.id.getHealthEvalDetail_action_failure:
                showFailure(getErrorMessage(msg.obj));
                break;
        }
    }
}
