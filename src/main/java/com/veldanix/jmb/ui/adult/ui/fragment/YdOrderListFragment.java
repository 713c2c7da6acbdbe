/*
 * Shows one tab of a paged order list, filtered by the int type given to newInstance. It has its
 * own AdultLogic, registered on the fragment's handler and lifecycle, and hands that logic to the
 * adapter. A PageLoader drives paging: pager.load calls pagerListener, which sends
 * queryPagedRecords. The result comes back in handleNetMessage, which updates the
 * SmartRefreshLayout's load-more state and then gives the items to pager.onDataLoaded. A
 * successful cancel triggers a reload from the first page.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.ui.AdultYdOrderActivity;
import com.veldanix.jmb.ui.adult.ui.view.OrderListAdapter;

import java.util.List;

public class YdOrderListFragment extends NetHandlerFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "YdOrderListFragment";

    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";

    /**
     * Stays 0 when no arguments were set; it is sent as a string in each page query.
     */
    private int type = 0;

    private AdultYdOrderActivity activity;

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;

    private OrderListAdapter adapter;

    private PageLoader pager;
    private ListView listView;
    private LinearLayout emptyView;

    private AdultLogic logic;

    public static YdOrderListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TIMELINE_TYPE_KEY, type);
        YdOrderListFragment fragment = new YdOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        logic = new AdultLogic();
        // Registering with the handler and lifecycle routes this logic's replies into
        // handleNetMessage.
        logic.register(getHandler(), getLifecycle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AdultYdOrderActivity) hostActivity;
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt(ARG_TIMELINE_TYPE_KEY, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateRootView(inflater, container,
                R.layout.fragment_adult_order_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void initViewsAndData() {
        initViews();
        resetState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        listView = rootView.findViewById(R.id.lv_adult_vaccine_list);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        // 影響嵌套顯示問題
        listView.setNestedScrollingEnabled(false);

        // 空頁面佈局
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                computeListHeight());
        // The empty view's height is the screen height minus the status bar, a 40dp title and the
        // navigation bar; at 2000px with 60, 120 and 100 that gives 1720px.
        emptyView.setLayoutParams(params);
        emptyView.setBackgroundColor(Color.parseColor("#F6F6F6"));

        setupRefresh();
    }


    private void setupAdapter() {
        adapter = new OrderListAdapter(hostActivity, R.layout.fragment_adult_save_order_list_item_layout);
        adapter.setLogic(logic);


        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void setupRefresh() {
        footer.setFinishDuration(0);
        // Only the load-more listener is passed to the host's setup; the refresh argument is null.
        activity.setupRefreshLayout(refreshLayout, null, loadMoreListener);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        // The footer does not follow the list once there is no more data, and load-more stays off
        // while the content does not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        // The adapter must exist before the PageLoader is built around it.
        setupAdapter();

        pager = new PageLoader<>(adapter, pagerListener);
    }

    private int computeListHeight() {

        int statuxBarH = DensityUtil2.getStatusBarHeight(activity);
        int titleH = DensityUtil2.dp2px(activity, 40);
        int navigationBarH = DensityUtil2.getNavigationBarHeight(activity.getWindow().getDecorView());
        int screenH = AppDroid.getInstance().screenHeight;

        return screenH - statuxBarH - titleH - navigationBarH;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                pager.load(true);

                break;
        }
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {

            // Clears the no-more-data state before reloading from the first page.
            YdOrderListFragment.this.refreshLayout.resetNoMoreData();
            pager.load(true);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // false asks the pager for the next page rather than a reload.
            pager.load(false);
        }
    };

    private OnPageCountListener pagerListener = new OnPageCountListener() {
        @Override
        public void onLoadPage(int page, int pageSize) {
            YdOrderListFragment.this.loadPage(page);
        }
    };

    public void loadPage(int page) {
        // The first argument is always null here, and type is sent as a string.
        logic.queryPagedRecords(null,String.valueOf(type), page);
    }

    @Override
    public void onRetry() {

        // A retry only loads when no page has been loaded yet.
        if (pager.isLoaded()) {
            return;
        }

        pager.load(true);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    // 從 ViewPager 切換回這個 Fragment，通過此方法加載或刷新資料

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // pager is null until initViewsAndData runs, and the hint can arrive earlier, so
            // loading waits until the pager exists and has nothing loaded.
            if (pager != null && !pager.isLoaded()) {
                startLoad(true);
            }
        }
    }

    @Override
    protected void handleNetMessage(Message msg) {
        super.handleNetMessage(msg);
        switch (msg.what) {
            // order list loaded
            case 2238:

                hideLoading();
                LogicResult result = (LogicResult)msg.obj;
                AdultModelBaseInfo info = (AdultModelBaseInfo) result.getData();
                List items = info.getData();

                // An empty first page turns load-more off, and an empty later page marks the end.
                // A non-empty page re-enables load-more and, on a refresh, clears any earlier end
                // mark.
                if (items.size() == 0) {
                    if (pager.isRefresh()) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    if (pager.isRefresh()) {
                        refreshLayout.resetNoMoreData();
                    }
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishRefresh();

                // pager.isRefresh() is read above, before onDataLoaded is called.
                pager.onDataLoaded(items);

                if (items.size() == 0) {
                    // An empty page forces a redraw so the list's empty view can show.
                    adapter.notifyDataSetChanged();
                }
                break;
            // order list failed
            case 2239:
                LogicResult re = (LogicResult) msg.obj;

                String message = "获取数据失败";
                if (re != null && !TextUtils.isEmpty(re.getMessage()) ) {
                    message = re.getMessage();
                }

                refreshLayout.finishLoadMore();
                // A failed refresh replaces the page with the error; a failed load-more only
                // toasts, so the loaded rows stay.
                if (pager.isRefresh()) {
                    showLoadError(message);
                } else {
                    showToast(message);
                }
                refreshLayout.finishRefresh();

                // null tells the pager that this load ended without items.
                pager.onDataLoaded(null);
                break;
            // cancel succeeded, reload the list
            case 2244:
                if (msg.obj != null) {
                    LogicResult re1 = (LogicResult) msg.obj;
                    showToast(re1.getMessage());
                    // A progress dialog is shown only while the loading view is hidden, then the
                    // list reloads from the first page.
                    if (loadingView.getVisibility() == View.GONE) {
                        showProgress("数据请求中，请稍等");
                    }
                    pager.load(true);
                }
                break;
            // cancel failed
            case 2245:
                showToast(msg.obj != null ? msg.obj.toString() : "取消失败");
                break;
        }
    }

    private void resetState() {


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
