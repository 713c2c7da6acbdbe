/*
 * Shows guidance content as tabs over a pager, built from the class list that jzktLogic loads for
 * type "1". The list result arrives in handleMessage: a non-empty list builds the adapter, pager
 * and custom tab views, while an empty list or a failure shows an error tip, and tapping the
 * loading view retries. Page fragments register under a key in fragmentMap, and later list and
 * banner results are routed back by matching LogicResult.getTitle to that key. Results whose key
 * has no registered fragment of a handled type are dropped. Two listeners keep tab selection and
 * the pager page in step.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.jzkt.logic.JzktLogic;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.growthrecord.fragment.GrowthGuideTypeContentFragment;
import com.veldanix.jmb.ui.growthrecord.view.GrowthGuideTypeFragmentAdapter;
import com.veldanix.jmb.ui.jzkt.fragment.TypeContentWithViewPagerFragment;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowthGuideActivity extends BasicActivity {

    public static final String TAG = "GrowthGuideActivity";

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    public JzktLogic jzktLogic;
    /**
     * Holds the last class list result as received, including an empty or null one.
     */
    public List<KtClassInfo> classInfos;
    /**
     * Written only by the tab click listeners set up in setupTabViews; page changes inside the
     * pager do not update it.
     */
    public int selectedTabPosition;
    private GrowthGuideTypeFragmentAdapter pagerAdapter;
    /**
     * Keys are whatever each fragment registers under; registering the same key again replaces the
     * earlier fragment.
     */
    private Map<String,Fragment> fragmentMap = new HashMap<>();

    /**
     * Fragments register under a key. Results are later routed to them by that key through
     * getRegisteredFragment.
     */
    public void registerFragment(String key,Fragment fragment){
        fragmentMap.put(key,fragment);
    }
    /**
     * Returns null for a key that was never registered, so the instanceof checks in handleMessage
     * fail and the result is ignored.
     */
    public Fragment getRegisteredFragment(String key){
        return fragmentMap.get(key);
    }

    @Override
    protected void initLogic() {
        jzktLogic = new JzktLogic();
        jzktLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_guide_layout);
        initViews();
        initData();
        onSetupDone();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
    }

    private void initData() {
        setTitleBar(true, "成长指导", false);
        loadClassList();
    }

    private void loadClassList() {
        // The class list is always requested with type "1"; its answer is handled in the 2270 and
        // 2271 cases.
        jzktLogic.loadKtClassesByType(("1"));
    }

    private void setupPager(List<com.veldanix.jmb.logic.jzkt.model.KtClassInfo> data) {
        viewPager.setScroll(false);
        pagerAdapter = new GrowthGuideTypeFragmentAdapter(getSupportFragmentManager(),this);
        pagerAdapter.setData(data);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive instead of
        // destroying it when it goes off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0, true);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after it, in setupTabListeners, or they would be lost.
        tabLayout.setupWithViewPager(viewPager);
        setupTabListeners();

    }

    private void setupTabListeners() {
        setupTabViews();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tabs without a custom view only switch the page; for the rest, the highlight
                // background is set on select and cleared on unselect.
                if (tab.getCustomView() == null) {
                    return;
                }
                RelativeLayout imgContainer = tab.getCustomView().findViewById(R.id.rl_img_container);
                imgContainer.setBackgroundResource(R.drawable.bg_growth_guide_type_tab);
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                RelativeLayout imgContainer = tab.getCustomView().findViewById(R.id.rl_img_container);
                imgContainer.setBackground(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with the page. The loop with onTabSelected stops because
                // selecting the tab or page that is already current does not fire the selected
                // callback again.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //设置tab栏的布局与文字
    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i, 0));
                if (tab.getCustomView() != null) {
                    // The click listener goes on the tab's parent view, which is tagged with its
                    // index, so a tap records that index in selectedTabPosition.
                    View parent = (View) tab.getCustomView().getParent();
                    parent.setTag(i);
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            selectedTabPosition = index;
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2270:
                // Here msg.obj is cast straight to AdultModelBaseInfo, whereas the routed cases
                // below unwrap a LogicResult first.
                classInfos = ((AdultModelBaseInfo) msg.obj).getData();
                if (classInfos != null && classInfos.size() > 0) {
                    closeLoadingView();
                    setupPager(classInfos);
                } else {
                    showErrorTip("获取数据失败");
                }
                break;
            case 2271:
                String errorMsg = "获取数据失败";
                if (msg.obj != null) {
                    errorMsg = msg.obj.toString();
                }
                showErrorTip(errorMsg);
                break;
            case 2268:
            case 2269:
                // Banner results go only to a TypeContentWithViewPagerFragment registered under
                // the result's title; any other fragment type, or no fragment, gets nothing.
                LogicResult result3 = (LogicResult) msg.obj;
                String code3 = result3.getTitle();
                if (getRegisteredFragment(code3) instanceof TypeContentWithViewPagerFragment){
                    ((TypeContentWithViewPagerFragment) getRegisteredFragment(code3)).onBannersLoaded(((AdultModelBaseInfo) result3.getPayload()).getData());
                }
                break;
            case 2272:
            case 2273:
                LogicResult result = (LogicResult) msg.obj;
                // A request that got no answer (a server error or a timeout) has no result to route.
                if (result == null) {
                    break;
                }
                String code2 = result.getTitle();
                Fragment fragment2 = getRegisteredFragment(code2);
                // Both fragment types get the payload data when the result is valid and an error
                // text otherwise; the response message is used when non-empty, else the fixed
                // fallback text.
                if (fragment2 instanceof GrowthGuideTypeContentFragment) {
                    GrowthGuideTypeContentFragment typeFragment = (GrowthGuideTypeContentFragment) fragment2;
                    String errorMsg2 = "获取数据失败";
                    if (result.isValid()) {
                        typeFragment.showList(((AdultModelBaseInfo) result.getPayload()).getData());
                    } else {
                        String errorMsg4 = result.getResponseMessage();
                        if (!TextUtils.isEmpty(errorMsg4)) {
                            errorMsg2 = errorMsg4;
                        }
                        typeFragment.showError(errorMsg2);
                    }
                } else if (fragment2 instanceof TypeContentWithViewPagerFragment) {
                    TypeContentWithViewPagerFragment typeFragment = (TypeContentWithViewPagerFragment) fragment2;
                    if (result.isValid()) {
                        typeFragment.onDataLoaded(((AdultModelBaseInfo) result.getPayload()).getData());
                    } else {
                        String errorMsg3 = result.getResponseMessage();
                        if (TextUtils.isEmpty(errorMsg3)) {
                            errorMsg3 = "获取数据失败";
                        }
                        typeFragment.onLoadError(errorMsg3);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading view requests the class list again.
            case R.id.loading_view:
                loadClassList();
                break;
            default:
                break;
        }
    }

    private void onSetupDone() {

    }
}
