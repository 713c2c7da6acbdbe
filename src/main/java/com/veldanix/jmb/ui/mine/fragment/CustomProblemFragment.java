/*
 * Shows a paged list of common problems for one category passed in the arguments, optionally
 * narrowed by the second-level child categories shown in a horizontal strip. onCreate picks
 * currentTypeId, and initPage builds the views and the PageLoader, so it must run before any
 * loadData call. Refresh, load-more, resume and visibility changes all go through pageLoader,
 * whose listener calls requestPage to query FeedBackLogic with currentTypeId and the host's
 * cityCode. Responses reach handleNetMessage, which ends the refresh and load-more states and
 * hands the list to pageLoader. typeChangedWhileLoading links onSecondTypeSelected and
 * handleNetMessage so that a category change made during a request is applied once that request
 * answers.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.ui.CommonProblemActivity;
import com.veldanix.jmb.ui.mine.view.CustomProblemAdapter;
import com.veldanix.jmb.ui.mine.view.SecondTypeAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题自定义分类Fragment
 */
public class CustomProblemFragment extends NetHandlerFragment {
    public static final String TAG = "CustomProblemFragment";

    /**
     * Key shared by newInstance, which writes the category, and onCreate, which reads it back.
     */
    private static final String ARG_KD_TYPE = "KD_TYPE";
    private KdTypeInfo kdTypeInfo;

    private CommonProblemActivity activity;

    private RecyclerView secondTypeRecyclerView;
    private RecyclerViewSupportEmpty recyclerView;

    private LinearLayout emptyView;
    private TextView emptyText;
    private CustomProblemAdapter adapter;
    private ListPageHelper listHelper;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private PageLoader pageLoader;

    private FeedBackLogic feedBackLogic;
    private SecondTypeAdapter secondTypeAdapter;
    /**
     * Set only by onSecondTypeSelected while pageLoader is busy, and cleared by the next success
     * or failure message in handleNetMessage.
     */
    private boolean typeChangedWhileLoading; // 加载中切换了二级分类


    public static CustomProblemFragment newInstance(KdTypeInfo kdTypeInfo) {
        Bundle args = new Bundle();
        // The category travels as a Serializable, so onCreate gets back a deserialized KdTypeInfo.
        args.putSerializable(ARG_KD_TYPE, kdTypeInfo);
        CustomProblemFragment fragment = new CustomProblemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same list instance is handed to SecondTypeAdapter in initSecondTypeList, so the children
     * added in onCreate are what the strip shows.
     */
    private List<KdTypeInfo> childTypes = new ArrayList<>();
    private String currentTypeId; // 当前选中的二级分类ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be CommonProblemActivity, whose cityCode is read on every
        // requestPage.
        activity = (CommonProblemActivity) hostActivity;
        if (getArguments() != null) {
            kdTypeInfo = (KdTypeInfo) getArguments().getSerializable(ARG_KD_TYPE);
        }
        // Without an argument, childTypes stays empty and currentTypeId stays null, and later
        // requests carry that null.
        if (kdTypeInfo == null) {
            return;
        }
        // 初始化二级分类数据
        if (kdTypeInfo.getChildType() != null && kdTypeInfo.getChildType().size() > 0) {
            // For example, a category with children A and B starts on A's id, while a category
            // with no children queries its own id.
            childTypes.addAll(kdTypeInfo.getChildType());
            currentTypeId = childTypes.get(0).getTypeId();
        } else {
            currentTypeId = kdTypeInfo.getTypeId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, R.layout.fragment_common_problem_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initLogic() {
        super.initLogic();
        feedBackLogic = new FeedBackLogic();
        // Registering with the net handler and lifecycle routes the query results to
        // handleNetMessage.
        feedBackLogic.register(getNetHandler(), getLifecycle());
    }

    @Override
    public void initPage() {
        // initViews must come first because it creates pageLoader, which loadData and the
        // listeners dereference.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void requestData() {
        loadData();
    }

    public void loadData() {
        // Calls from onResume, pull-to-refresh and category taps can overlap, so a request already
        // in flight makes later calls no-ops.
        if (pageLoader.isLoading()) {
            return;
        }
        pageLoader.requestData(true);
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        recyclerView = rootView.findViewById(R.id.record_listView);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);
        secondTypeRecyclerView = rootView.findViewById(R.id.rv_second_type);
        // 初始化二级分类列表
        initSecondTypeList();
        initRecyclerView();
    }

    private void initData() {

    }

    private void initRecyclerView() {
        // A zero finish duration lets the footer close without delay, so the next load-more can
        // start at once.
        footer.setFinishDuration(0);
        recyclerView.setNestedScrollingEnabled(false);
        listHelper = new ListPageHelper(activity, recyclerView);
        listHelper.setOnRefreshListener(refreshListener);
        // The pull-up gesture is routed to loadMoreListener, which asks pageLoader for the next
        // page.
        listHelper.bindRefreshLayout(refreshLayout, true, loadMoreListener);
        adapter = new CustomProblemAdapter(activity, R.layout.activity_custom_problem_item_layout);
        listHelper.setAdapter(adapter, false);
        DividerItemDecoration dv = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dv.setDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_collection_item_decoration));
        recyclerView.addItemDecoration(dv);// 设置分割线样式
        emptyText.setText("暂无数据");
        emptyText.setTextSize(14);
        listHelper.setEmptyView(emptyView);
        // pageLoader owns paging. It calls pageListener.onRequest with the page to fetch, and
        // handleNetMessage returns each page to it through setPageData.
        pageLoader = new PageLoader(adapter, pageListener);
        refreshLayout.setEnableLoadMore(true);
    }

    private void initSecondTypeList() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        secondTypeRecyclerView.setLayoutManager(layoutManager);
        secondTypeAdapter = new SecondTypeAdapter(getActivity(), childTypes, R.layout.item_problem_second_type);
        secondTypeAdapter.setItemClickListener((item, position) -> onSecondTypeSelected(item, position));
        secondTypeRecyclerView.setAdapter(secondTypeAdapter);
        // 根据是否有数据设置Padding
        if (childTypes == null || childTypes.size() == 0) {
            secondTypeRecyclerView.setPadding(0, 0, 0, 0);
        } else {
            secondTypeRecyclerView.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 10.0F));
        }
        
    }

    /**
     * 选中二级分类
     */
    private void onSecondTypeSelected(KdTypeInfo kdTypeInfo, int position) {
        // Changing the type reloads from the first page. If a request is still loading, the
        // reload is issued once that response arrives, and the stale response is discarded.
        currentTypeId = kdTypeInfo.getTypeId();
        // Clearing the no-more-data mark lets the new category page again even if the previous one
        // ran out.
        refreshLayout.resetNoMoreData(); // 重置加载状态
        // A response for the old category is still pending, so the reload is left to
        // handleNetMessage instead of being skipped by loadData's guard.
        if (pageLoader.isLoading()) {
            typeChangedWhileLoading = true;
            return;
        }
        // 刷新列表
        loadData();
    }


    private void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page unless a request is already running.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                reload(true);
                break;
        }
    }

    private OnRefreshListener refreshListener = refreshLayout -> {
        // The lambda parameter hides the field, so this is needed to reach the fragment's layout.
        this.refreshLayout.resetNoMoreData(); // 重置加载状态
        // 下拉刷新时重新加载列表
        loadData();
    };
    private OnLoadMoreListener loadMoreListener = refreshLayout -> pageLoader.requestData(false);
    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        @Override
        public void onRequest(int currentPage, int currentPosition) {
            requestPage(currentPage);
        }
    };

    private void requestPage(int page) {
        // currentTypeId is passed as both the first and the last argument, and the page number is
        // sent as a string.
        feedBackLogic.queryCommonProblems(currentTypeId, activity.cityCode, String.valueOf(page), currentTypeId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 可见时隐藏空布局并重新加载
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
                if (loadingView != null) {
                    showLoading();
                }
            }
            reload(true);
        }
    }

    @Override
    protected void handleNetMessage(Message msg) {
        super.handleNetMessage(msg);
        // Any success or failure that arrives after a category change is discarded. For example,
        // if B is tapped while A's page 1 loads, A's reply resets the pager and page 1 of B is
        // requested.
        if (typeChangedWhileLoading && (msg.what == 2568 || msg.what == 2569)) {
            typeChangedWhileLoading = false;
            pageLoader.resetState(true);
            loadData();
            return;
        }
        switch (msg.what) {
            case 2568: // 请求成功

                // A success message carries the page as a raw List in msg.obj.
                List list = (List) msg.obj;
                if (list.size() == 0) {
                    // 空数据
                    if (pageLoader.isFirstPage()) { // 第一次加载不显示加载更多
                        refreshLayout.setEnableLoadMore(false); // 第一加载数据为空时不显示加载更多
                        refreshLayout.finishRefresh(); // 停止下拉刷新
                        pageLoader.setPageData(list);
                        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        showTip("暂无数据");
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(true); // 上拉没有数据则允许加载更多
                        // An empty later page marks the end, so the footer stops firing load-more
                        // until resetNoMoreData is called.
                        refreshLayout.finishLoadMoreWithNoMoreData(); // 无更多数据，不在触发加载更多事件
                    }
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore(); // 停止上拉加载更多
                }
                showContent();
                refreshLayout.finishRefresh(); // 停止下拉刷新
                pageLoader.setPageData(list);
                break;
            case 2569: // 请求失败
                String errMsg;
                if (!TextUtils.isEmpty("数据获取失败")) {
                    errMsg = (String) msg.obj;
                } else {
                    errMsg = "数据获取失败";
                }
                // Falls back to the default text when the message in msg.obj is empty.
                showTip(!TextUtils.isEmpty(errMsg) ? errMsg : "数据获取失败");
                refreshLayout.finishRefresh(); // 停止下拉刷新
                refreshLayout.finishLoadMore(); // 停止上拉加载更多
                // After a failure, pageLoader is reset the same way as in the discarded-response
                // branch, before any retry.
                pageLoader.resetState(true);
                break;
        }
    }
}
