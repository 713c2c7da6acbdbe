/*
 * Builds a tabbed category screen: it asks FeedBackLogic for the category list for the selected
 * city, and dispatchMessage either turns the reply into tabs or shows a tappable hint. Each
 * category becomes a KdItemTypeFragment page in a ViewPager backed by
 * KdDynamicFragmentStatePagerAdapter. A pull-to-refresh is passed to the current page, and the
 * spinner stops when that page calls finishRefresh. The tabsShown flag, derived from the
 * loading/content state, decides whether a pull-to-refresh reaches a page at all. A one-row grid
 * of city buttons is read from CityBtnsLoader, and CityLogic is asked to reload it when the city
 * changes or the local cache is empty.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.city.db.CityBtnsLoader;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.home.view.KdDynamicFragmentStatePagerAdapter;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.GridViewPager;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemClickListener;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemLongClickListener;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

public class KdFragment extends BasicFragment implements View.OnClickListener {
    public static final String TAG = "KdFragment";

    private MainPageUIActivity mainActivity;
    private FeedBackLogic feedBackLogic;
    private CustomViewPager viewPager;
    private View statusBar, tabLine;
    private TabLayout tabLayout;
    private GridViewPager btnGridViewPager;
    private LinearLayout statusBarView;
    private SmartRefreshLayout refreshLayout;
    private KdDynamicFragmentStatePagerAdapter pagerAdapter;
    private CityLogic cityLogic;
    /**
     * City code the button grid was last built or requested for; refreshCityButtons compares it
     * with the stored selection to detect a city switch.
     */
    private String cityCode;
    /**
     * Last non-empty category list from the server, kept unfiltered so refreshTabs can rebuild the
     * tabs after the login state changes.
     */
    private List<KdTypeInfo> kdTypeList = new ArrayList<>();
    private NestedScrollView scrollView;
    /**
     * True only while the tab content is showing; while false, a pull-to-refresh ends after 500 ms
     * without asking any page for data.
     */
    private boolean tabsShown; //隐藏显示空布局

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_kd_layout, this);
    }

    @Override
    protected void initialize() {
        super.initialize();
        feedBackLogic = new FeedBackLogic();
        feedBackLogic.bindTo(getHandler(), getLifecycle());
        cityLogic = new CityLogic();
        cityLogic.bindTo(getHandler(), getLifecycle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainPageUIActivity, whose setupStatusBar and
        // openFunction this fragment calls.
        mainActivity = (MainPageUIActivity) getActivity();
        // Views must be bound before initData, because setupRefresh and loadFeedBack use
        // refreshLayout and the loading views.
        initViews();
        initData();
        initEvents();
        mainActivity.setupStatusBar(statusBarView, statusBar, AppUtils.getStatusBarHeight(activity));
    }

    private void initViews() {
        statusBarView = rootView.findViewById(R.id.ll_status_bar_view);
        statusBar = rootView.findViewById(R.id.status_bar);
        btnGridViewPager = rootView.findViewById(R.id.kd_btn_gridViewPager);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        tabLayout = rootView.findViewById(R.id.kdTabLayout);
        viewPager = rootView.findViewById(R.id.kdViewPager);
        tabLine = rootView.findViewById(R.id.view_tab_line);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
    }

    private void initEvents() {
    }

    private void initData() {
        // Seeds the city that refreshCityButtons compares against, so the first onResume only asks
        // the server when the local button cache is empty.
        cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        setupRefresh();
        loadFeedBack();
    }

    /**
     * 分类页卡与内容
     */
    private void setupTabs(List<KdTypeInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Works on a copy, so removing the first tab for a logged-out user leaves the caller's
        // list, and therefore kdTypeList, whole.
        List<KdTypeInfo> kdTypes = new ArrayList<>();
        kdTypes.addAll(list);
        //未登录，并且第一个分类id为"0"，则移除该分类
        if (!AppDroid.getInstance().isLoggedIn() && kdTypes.size() > 0) {
            // Example: for a logged-out user the type ids "0","5","7" become "5","7"; for a
            // logged-in user the list is kept as it is.
            if (TextUtils.equals("0", kdTypes.get(0).getTypeId())) {
                kdTypes.remove(0);
            }
        }
        // The adapter is created only once; later calls swap its type list so the ViewPager keeps
        // the same adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new KdDynamicFragmentStatePagerAdapter(getChildFragmentManager(), kdTypes);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        } else {
            pagerAdapter.setKdTypes(kdTypes);
        }
        // Keeps every category page alive, so switching tabs does not recreate pages or lose their
        // loaded lists.
        viewPager.setOffscreenPageLimit(kdTypes.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The newly selected page re-applies its ad settings from its cached data; passing
                // false means no network request.
                KdItemTypeFragment fragment = pagerAdapter.getFragmentAt(position);
                if (fragment != null) {
                    fragment.refreshData(false, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 刷新
     */
    private void setupRefresh() {
        // 下拉刷新
        refreshLayout.setEnableLoadMore(false);// 禁用加载更多
        // Load-more is disabled at this level, so only pull-to-refresh is routed here.
        refreshLayout.setOnRefreshListener(layout -> onRefreshRequested(layout));
    }

    /**
     * 刷新请求
     */
    private void onRefreshRequested(RefreshLayout layout) {
        // While the loading or hint view is showing there is no page to ask, so the spinner is
        // simply closed after 500 ms.
        if (!tabsShown) {
            refreshLayout.finishRefresh(500);
            return;
        }
        // The page's requestData ends in hideParentLoading, which calls finishRefresh here;
        // without a current page the spinner is closed directly.
        KdItemTypeFragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.requestData();
        } else {
            refreshLayout.finishRefresh(500);
        }
    }

    public void finishRefresh() {
        // The null check covers calls from child pages that arrive before initViews has run.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 获取分类
     */
    private void loadFeedBack() {
        // Reads the selection again rather than the cityCode field, so a city chosen elsewhere is
        // used; dispatchMessage handles the reply under 2562 and its failure under 2563.
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        showLoadingLayout();
        feedBackLogic.getProblemTypes("0", cityCode);
    }

    /**
     * loading
     */
    private void showLoadingLayout() {
        // Hides the tabs and shows the loading area; tabsShown is recomputed from the result.
        setLoadingState(false);
        showLoading();
    }

    /**
     * 隐藏loading
     */
    private void showFullContent() {
        setLoadingState(true);
        hideLoadingView();
    }

    /**
     * 显示空布局
     */
    private void showHintMessage(SpannableString str) {
        setLoadingState(false);
        showEmpty(str);
    }

    /**
     * loading时隐藏的内容
     */
    private void setLoadingState(boolean isContentVisible) {
        // Content visible means the tabs show and the scrollable loading/empty area is gone;
        // otherwise the reverse, with the tab bar INVISIBLE so it keeps its space.
        if (isContentVisible) {
            tabLine.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            tabLine.setVisibility(View.GONE);
            tabLayout.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
        // isShown() is also false while any ancestor is hidden or the view is detached. Calling
        // this while the fragment is hidden therefore sets tabsShown to true.
        if (scrollView.isShown()) {
            tabsShown = false;
        } else {
            tabsShown = true;
        }
    }

    /**
     * 刷新城市按钮
     */
    private void refreshCityButtons() {
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        List<CityBtnsInfo> btns = CityBtnsLoader.getInstance().queryButtons(cityCode, "3");
        // Asks the server when the cache has no type "3" buttons for this city or the city differs
        // from the last one; the field is updated at once so the next onResume sees the same city.
        if (btns == null || btns.size() == 0 || !TextUtils.equals(this.cityCode, cityCode)) {
            cityLogic.loadCityType(cityCode, "1");
            this.cityCode = cityCode;
        } else {
            loadGridButtons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the tabs against the login state, then the button grid against the selected
        // city.
        refreshTabs();
        refreshCityButtons();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On becoming visible the current page first re-applies its ad layout from cached
            // data.
            int currentItem = viewPager.getCurrentItem();
            if (pagerAdapter != null) {
                KdItemTypeFragment fragment = pagerAdapter.getFragmentAt(currentItem);
                if (fragment != null) {
                    fragment.refreshData(false, null);
                }
            }
            // Only when both flags are set is the category list reloaded and a pull-to-refresh
            // started after 500 ms; tabsShown is forced true so that refresh reaches the current
            // page instead of ending early.
            if (AppDroid.getInstance().kdCityChanged && AppDroid.getInstance().cityChanged) {
                if (AppDroid.getInstance().cityChanged) {
                    AppDroid.getInstance().kdCityChanged = false;
                    AppDroid.getInstance().cityChanged = false;
                }
                tabsShown = true;
                loadFeedBack();
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh(500);
                }

            } else {
                refreshTabs();
            }
        }
    }

    /**
     * 刷新分类列表
     */
    private void refreshTabs() {
        if (pagerAdapter != null) {
            // isVisible is false while the fragment is hidden, so a hidden tab bar is never
            // rebuilt.
            if (isVisible()) {
                List<KdTypeInfo> kdTypeInfos = pagerAdapter.getKdTypes();
                if (kdTypeInfos != null && kdTypeInfos.size() > 0) {
                    // Needs both a shown tab list and a cached server list; either being empty
                    // leaves the tabs as they are.
                    if (kdTypeList.size() > 0) {
                        //登录了，并且当前的第一个分类id不是"0"，而缓存的是"0"，重新设置分类
                        if (AppDroid.getInstance().isLoggedIn()) {
                            // Example: tabs built while logged out show "5","7" from a cached
                            // "0","5","7"; after login the first shown id is "5" and the cached
                            // one "0", so setupTabs restores the "0" tab.
                            if (!TextUtils.equals("0", kdTypeInfos.get(0).getTypeId())
                                    && TextUtils.equals("0", kdTypeList.get(0).getTypeId())) {
                                setupTabs(kdTypeList);
                            }
                        } else {
                            // Logged out but the first tab is still "0": rebuilding from the cache
                            // drops it.
                            if (TextUtils.equals("0", kdTypeInfos.get(0).getTypeId())) {
                                setupTabs(kdTypeList);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            // Tapping the loading or hint view retries the category request.
            loadFeedBack();
        }
    }

    /**
     * 按钮列表
     */
    private void bindGridButtons(List<CityBtnsInfo> btns) {
        btnGridViewPager.setRowCount(1, true);
        // One row with four buttons per page.
        btnGridViewPager.setPageSize(4)
                .setOnItemClickListener(new OnGridItemClickListener() {
                    @Override
                    public void onGridItemClick(int pageNumber, int position, CityBtnsInfo item) {
                        // The button id must be decimal text, since Integer.parseInt throws
                        // NumberFormatException otherwise.
                        int idNum = Integer.parseInt(item.getId());
                        mainActivity.openFunction(idNum, item.getUrl(), item.getName(), false, null);
                    }
                }).setOnItemLongClickListener(new OnGridItemLongClickListener() {
            @Override
            public void onGridItemLongClick(int pageNumber, int position, CityBtnsInfo item) {
            }
        }).setCityBtns(btns);
        btnGridViewPager.setCurrentItem(0);
    }

    /**
     * 加载按钮
     */
    public void loadGridButtons() {
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        List<CityBtnsInfo> btns = CityBtnsLoader.getInstance().queryButtons(cityCode, "3");
        // With no buttons for this city the grid is hidden instead of showing an empty row.
        if (btns == null || btns.size() == 0) {
            btnGridViewPager.setVisibility(View.GONE);
        } else {
            btnGridViewPager.setVisibility(View.VISIBLE);
            bindGridButtons(btns);
        }
    }

    /**
     * 构建提示 AAA, 请刷新 图标
     */
    private SpannableString buildHintText(String hint) {
        // Example: with hint "暂无内容" showTxt has 6 chars and the full text 14; chars 6 to 10 ("请刷新
        // ") are coloured blue and the last 4, the "#图标#" placeholder, are drawn as the refresh
        // icon.
        String showTxt = hint + ", ";
        String completeTxt = showTxt + "请刷新 #图标#";
        SpannableString spannableString = new SpannableString(completeTxt);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#218DF9")),
                showTxt.length(), showTxt.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(getActivity(), R.drawable.ic_kd_refresh), completeTxt.length() - 4,
                completeTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // 分类列表
            case 2562:
                List<KdTypeInfo> kdTypeInfos = (List<KdTypeInfo>) msg.obj;
                if (kdTypeInfos == null || kdTypeInfos.size() == 0) {
                    // Empty result: setupTabs turns null into an empty tab list, and the tappable
                    // hint replaces the tabs.
                    setupTabs(null);
                    showHintMessage(buildHintText("暂无内容"));
                } else {
                    // Stored unfiltered for refreshTabs; showFullContent reveals the tab bar
                    // before setupTabs fills it.
                    kdTypeList = kdTypeInfos;
                    showFullContent();
                    setupTabs(kdTypeInfos);
                }
                break;
            // 分类列表获取失败
            case 2563:
                String text = (String) msg.obj;
                // Failure clears the tabs and shows the server's text, or a fixed fallback when
                // that text is null or empty.
                setupTabs(null);
                if (!TextUtils.isEmpty(text)) {
                    showHintMessage(buildHintText(text));
                } else {
                    showHintMessage(buildHintText("获取数据失败"));
                }
                break;
            // 城市按钮
            case 2178:
                // City buttons were reloaded; read them again from CityBtnsLoader and rebuild the
                // grid.
                loadGridButtons();
                break;
        }
    }
}
