/*
 * Shows one category's paged article list inside KdFragment's ViewPager, with native ads mixed in
 * as View objects. requestData resets paging and asks PageLoader for the first page; pageListener
 * turns page requests into MessageLogic calls with the category id, and dispatchMessage receives
 * the result (2306 success, 2307 failure). refreshData checks whether the ad count from
 * AdConfigManager has changed and rebuilds the ad placement if so, while onDataLoaded writes the
 * list into PageLoader, toggles load-more and switches between list and empty view. Each result
 * also stops the parent's pull-to-refresh spinner through hideParentLoading.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.advert.AdvertListener;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.city.logic.AdConfigManager;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.ui.main.home.JrkdActivity;
import com.veldanix.jmb.ui.main.home.view.HomeChildJrkdRecycleViewAdapter;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分类列表
 */
public class KdItemTypeFragment extends NetHandlerFragment {

    /**
     * Category this page lists; only its type id is sent with page requests, and while it is null
     * loadPage sends nothing.
     */
    public KdTypeInfo typeInfo; //每个分类信息

    private RecyclerViewSupportEmpty recyclerView;
    private NestedScrollView scrollView; //空布局
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private HomeChildJrkdRecycleViewAdapter adapter;
    private MessageLogic messageLogic;
    private List<JrkdInfo> jrkdList;
    private PageLoader pagingHelper;
    /**
     * Ad count as text from AdConfigManager; it starts as "-1", and an empty value or "0" means no
     * ads. onResume skips its refresh while it is still "-1".
     */
    private String highlightNum = "-1";
    private AdvertListener advertListener;
    /**
     * Also decides whether the page's own pull-to-refresh is enabled and whether initView reads a
     * starting ad count.
     */
    private boolean canRefresh; //是否刷新
    /**
     * Set when the last result left the list empty; while set, taps on the loading view are
     * ignored. Each server reply clears it.
     */
    private boolean listEmpty;

    public KdItemTypeFragment() {
        // Required empty public constructor
    }

    /**
     * KdTypeInfo travels in the Bundle as a Serializable, so the page can be recreated from its
     * arguments.
     */
    public static KdItemTypeFragment newInstance(int index, KdTypeInfo typeInfo, boolean canRefresh) {
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putSerializable("kdTypeInfo", typeInfo);
        args.putBoolean("canRefresh", canRefresh);
        KdItemTypeFragment fragment = new KdItemTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_kd_in_type, this);
    }

    @Override
    protected void initialize() {
        super.initialize();
        messageLogic = new MessageLogic();
        messageLogic.bindTo(getHandler(), getLifecycle());
    }

    @Override
    public void initView() {
        // Arguments are read before initViews because setupListeners uses canRefresh.
        if (getArguments() != null) {
            typeInfo = (KdTypeInfo) getArguments().getSerializable("kdTypeInfo");
            canRefresh = getArguments().getBoolean("canRefresh");
        }
        initViews();
        if (!canRefresh) {
            // Pages without their own refresh start with the detail ad count; other pages keep
            // "-1" until refreshData reads one.
            highlightNum = AdConfigManager.getInstance().getAdvertInfo(5).getHlDetailShow();
        }
    }

    /**
     * 根据typeInfo加载不同资讯
     */
    public void setTypeInfo(KdTypeInfo typeInfo) {
        // Switching the category reloads the list from the first page.
        this.typeInfo = typeInfo;
        requestData();
    }

    /**
     * 重新加载第一页
     */
    @Override
    public void requestData() {
        //正在加载时不重复请求
        if (pagingHelper.isLoading()) {
            // A load is already running and will deliver data, so only the parent's spinner is
            // closed.
            hideParentLoading();
            return;
        }
        // Ad placement, the no-more-data mark and load-more are reset before the restart;
        // load-more calls loadPage with false, this path with true.
        advertListener.resetAdPosition();
        refreshLayout.resetNoMoreData();
        refreshLayout.setEnableLoadMore(true);
        pagingHelper.loadPage(true);
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        scrollView = rootView.findViewById(R.id.sv_loading);
        setupListeners();
        WrapContentLinearLayoutManager managerwith = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(managerwith);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, AppUtils.dpToPx(getActivity(), 10.0F)));
        adapter = new HomeChildJrkdRecycleViewAdapter(activity, null, new AdapterItemListener() {
            @Override
            public int getViewType(Object data, int position) {
                // Ads sit in the list as View objects, and TYPE_AD selects the native ad
                // layout.
                if (data instanceof View) {
                    return HomeChildJrkdRecycleViewAdapter.TYPE_AD;
                }
                return HomeChildJrkdRecycleViewAdapter.TYPE_NORMAL;
            }

            @Override
            public int getLayoutRes(int viewType) {
                if (viewType == HomeChildJrkdRecycleViewAdapter.TYPE_AD) {
                    return R.layout.item_native_ad;
                }
                return R.layout.fragment_home_child_jrkd_list_item;
            }
        });
        recyclerView.setAdapter(adapter);
        // PageLoader gets the adapter and pageListener; setData, replaceData and getData below all
        // go through it.
        pagingHelper = new PageLoader<>(adapter, pageListener);
        // 原生广告
        advertListener = new AdvertListener(activity, null, adapter);
        // The adapter needs this listener to render TYPE_AD rows; refreshData replaces both
        // whenever the ad count changes.
        adapter.setAdvertListener(advertListener);
    }

    private void setupListeners() {
        refreshLayout.setEnableRefresh(canRefresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        // 加载更多监听
        footer.setFinishDuration(0);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        // Load-more stays off until requestData or a loaded page turns it on, so it cannot fire
        // before the first page.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pagingHelper is null until initView has run, so hints arriving before the views exist
        // are ignored, and a load in progress is not restarted.
        if (isVisibleToUser && pagingHelper != null) {
            if (!pagingHelper.isLoading()) {
                loadDataIfReady(true);
            }
        }
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            if (pagingHelper.isLoading()) {
                // A page is still loading: close the footer at once instead of queuing a second
                // request.
                KdItemTypeFragment.this.refreshLayout.finishLoadMore();
            } else {
                pagingHelper.loadPage(false);
            }
        }
    };

    private OnRefreshListener refreshListener = layout -> onRefreshRequested(layout);

    private void onRefreshRequested(RefreshLayout layout) {
        requestData();
    }

    private OnPageRequestListener pageListener = new OnPageRequestListener() {

        @Override
        public void getNextPage(int pageIndex, int itemCount) {
            KdItemTypeFragment.this.loadPage(pageIndex);
        }
    };

    private void loadPage(int index) {
        if (typeInfo == null) {
            return;
        }
        // The request carries the page index, a fixed "1" and the category's type id.
        messageLogic.loadMessagePageFiltered(index, "1", typeInfo.getTypeId());
    }

    @SuppressWarnings("unchecked")
    public void onDataLoaded(Object data) {
        // Every result, success or error, first stops the parent's spinner.
        hideParentLoading();
        if (data instanceof List<?>) {
            jrkdList = (List<JrkdInfo>) data;
            // Empty page: load-more is switched off while PageLoader still reports more pages;
            // otherwise the footer shows its no-more-data state.
            if (jrkdList.size() == 0) {
                if (pagingHelper.canLoadMore()) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableLoadMore(true);
            }
            refreshLayout.finishRefresh();
            if (activity != null && activity instanceof JrkdActivity) {
                ((JrkdActivity) activity).hideLoadingView();
            }

            boolean hasAd = false;
            // Ads are on unless the count is empty or "0". Example: "3" calls updateAdConfig(3, 3)
            // and mixes ads into the items; the count must be numeric text or parseInt throws.
            if (!TextUtils.isEmpty(highlightNum) && !TextUtils.equals("0", highlightNum)) {
                int adCount = Integer.parseInt(highlightNum);
                advertListener.updateAdConfig(adCount, adCount);
                hasAd = true;
            } else {
                hasAd = false;
            }
            if (hasAd && jrkdList.size() > 0) {
                //插入广告位
                List<Object> objects = advertListener.insertAds(jrkdList, pagingHelper.canLoadMore());
                // insertAds is also told whether more pages may follow; the merged list of items
                // and ad Views replaces PageLoader's data.
                pagingHelper.replaceData(objects);
            } else {
                pagingHelper.setData(jrkdList);
            }
            if (jrkdList.size() == 0) {
                // An empty page makes the base loading view visible so showEmpty has a visible
                // view to show its text in.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                showEmpty("暂无数据");
            }

        } else if (data instanceof String) {
            String text = (String) data;
            // Error text: the spinners stop and the message is shown only if a refresh or
            // load-more was running; the list is cleared in every case.
            if (refreshLayout.getState() == RefreshState.Loading || refreshLayout.getState() == RefreshState.Refreshing) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showMessage(text);
            }
            pagingHelper.setData(null);
        }
        //无数据，则切换空布局
        if (pagingHelper.getData() == null || pagingHelper.getData().size() == 0) {
            // The final switch between list and empty view uses what PageLoader now holds, not
            // only the page that just arrived.
            listEmpty = true;
            showEmpty("暂无数据");
            scrollView.setVisibility(View.VISIBLE);
        } else {
            hideLoadingView();
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏父loading
     */
    private void hideParentLoading() {
        // The parent's spinner is finished whether or not PageLoader reports more pages.
        if (getParentFragment() != null && getParentFragment() instanceof KdFragment) {
            KdFragment kdFragment = (KdFragment) getParentFragment();
            kdFragment.finishRefresh();
        }
    }

    @Override
    public void onResume() {
        if (advertListener != null) {
            // Ads are resumed before the base onResume runs.
            advertListener.resumeAds();
        }
        super.onResume();
        if (userVisible) {
            // Re-applies the ad count from cached data only for the visible page and only once a
            // count has been set.
            if (!TextUtils.equals("-1", highlightNum)) {
                refreshData(false, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loading_view) {
            // An empty list already shows its message, so retry on tap is only offered after a
            // failure.
            if (listEmpty) {
                return;
            }
            requestData();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // 列表数据
            case 2306:
                // Type names are cleared on each item, and the list goes through refreshData so a
                // changed ad count is applied to the new page.
                listEmpty = false;
                LogicResult result = (LogicResult) msg.obj;
                List<JrkdInfo> jrkdInfos = (List<JrkdInfo>) result.getPayload();
                if (jrkdInfos != null) {
                    for (JrkdInfo info : jrkdInfos) {
                        info.setTypeName(null);
                    }
                }
                refreshData(true, jrkdInfos);
                break;
            // 列表获取失败
            case 2307:
                listEmpty = false;
                // Failure: stop every spinner, clear the list and show the server text, or a fixed
                // fallback, in the empty view.
                hideParentLoading();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                pagingHelper.setData(null);
                String text = (String) msg.obj;
                if (TextUtils.isEmpty(text)) {
                    showEmpty("请求出错");
                } else {
                    showEmpty(text);
                }
                scrollView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void refreshData(boolean isNetRefresh, Object data) {
        //非网络刷新，并且正在刷新或加载更多，直接返回
        if (!isNetRefresh && (refreshLayout.getState() == RefreshState.Refreshing
                || refreshLayout.getState() == RefreshState.Loading)) {
            return;
        }
        //刷新广告
        boolean refresh = false;
        // Reads getHighlightNum, while initView read getHlDetailShow; any difference from the
        // stored count triggers an ad rebuild.
        String newHighlightNum = AdConfigManager.getInstance().getAdvertInfo(5).getHighlightNum();
        if (!TextUtils.equals(newHighlightNum, highlightNum)) {
            this.highlightNum = newHighlightNum;
            refresh = true;
        }
        if (refresh) {
            // A fresh AdvertListener restarts ad placement with the new count.
            advertListener = new AdvertListener(activity, null, adapter);
            adapter.setAdvertListener(advertListener);
            if (isNetRefresh) {
                onDataLoaded(data);
            } else {
                // Cache-only path: strip the ad Views from the current data, then reinsert ads
                // through onDataLoaded with only the JrkdInfo items, or write the stripped list
                // back if ads are now off. Example: count "3" to "0" with items A, ad, B gives A,
                // B through replaceData.
                List<Object> jrkdListTmp = pagingHelper.getData();
                if (jrkdListTmp == null || jrkdListTmp.size() == 0) {
                    // Nothing loaded yet: the new count is kept for the next network result.
                    return;
                }
                boolean hadAdNative = false;
                Iterator<Object> iterator = jrkdListTmp.iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (o instanceof View) {
                        iterator.remove();
                        hadAdNative = true;
                    }
                }
                boolean hasAd = false;
                if (TextUtils.isEmpty(newHighlightNum) || TextUtils.equals("0", newHighlightNum)) {
                    hasAd = false;
                } else {
                    hasAd = true;
                }
                if (hasAd) {
                    List<JrkdInfo> jrkdInfoList = new ArrayList<>();
                    for (int p1 = 0; p1 < jrkdListTmp.size(); p1++) {
                        Object o = jrkdListTmp.get(p1);
                        if (o instanceof JrkdInfo) {
                            jrkdInfoList.add((JrkdInfo) jrkdListTmp.get(p1));
                        }
                    }
                    onDataLoaded(jrkdInfoList);
                } else {
                    if (hadAdNative) {
                        pagingHelper.replaceData(jrkdListTmp);
                    }
                }
            }
        } else {
            // Count unchanged: only network results are shown, and a cache-only call does nothing.
            if (isNetRefresh) {
                onDataLoaded(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (advertListener != null) {
            // Ad resources are released before the base onDestroy runs.
            advertListener.destroyAds();
        }
        super.onDestroy();
    }
}
