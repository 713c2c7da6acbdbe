/*
 * Lists the user's past feedback in pages, with pull to refresh and load more. A refresh, a resume
 * or a tap on the loading view calls refreshList, which starts a load on the page loader unless
 * one is already running. The loader calls back onPageRequest, which sends the start value and the
 * saved city code to the feedback logic. Replies arrive in handleStateMessage, which passes the
 * rows to the loader and updates the load more state of the refresh layout. feedBackLogic is
 * created in initView and must exist before the first page is requested.
 */
package com.veldanix.jmb.ui.feedback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.feedback.model.FeedBackInfo;
import com.veldanix.jmb.ui.feedback.view.FeedBackRecordAdapter;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.List;

public class MineFeedbackRecordActivity extends BasicActivity {

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private RecyclerViewSupportEmpty recordList;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private FeedBackLogic feedBackLogic;
    private String cityCode;
    private ListPageHelper pageHelper;
    private PageLoader pagingController;
    private FeedBackRecordAdapter feedBackAdapter;

    /**
     * Clears the no-more-data state first, so load more works again after the end of the list was
     * reached.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            MineFeedbackRecordActivity.this.refreshLayout.resetNoMoreData();
            refreshList();
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Uses the same loader as refreshList but passes false instead of true, and does not
            // check whether a load is already running.
            pagingController.load(false);
        }
    };

    private OnPageRequestListener pageRequestListener = new OnPageRequestListener() {
        @Override
        public void onPageRequest(int start, int pageSize) {
            // Only the start page is sent; the page size is ignored.
            requestPage(String.valueOf(start));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback_record_list);
        findViews();
        initData();
        initEmptyHook();
    }

    private void findViews(){
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        footer = findViewById(R.id.classicsFooter);
        recordList = findViewById(R.id.record_listView);
        emptyLayout = findViewById(R.id.ll_empty_view);
        emptyText = findViewById(R.id.empty_tv);
    }

    private void initData(){
        setTitleBar(true, "历史反馈", false);
        // The list is requested for the city selected in preferences.
        cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        setupViews();
    }

    private void setupViews(){
        // A zero finish duration closes the footer as soon as loading ends.
        footer.setFinishDuration(0);
        recordList.setNestedScrollingEnabled(false);
        pageHelper = new ListPageHelper(this, recordList);
        pageHelper.setOnRefreshListener(refreshListener);
        pageHelper.setRefreshLayout(refreshLayout, true, loadMoreListener);
        feedBackAdapter = new FeedBackRecordAdapter(this, R.layout.activity_feedback_record_item_layout);
        pageHelper.setAdapter(feedBackAdapter, false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_collection_item_decoration));
        recordList.addItemDecoration(decoration);
        emptyText.setText("暂无数据");
        emptyText.setTextSize(14f);
        pageHelper.setEmptyView(emptyLayout);
        // The loader receives rows through the adapter and sends requests through
        // pageRequestListener.
        pagingController = new PageLoader<>(feedBackAdapter, pageRequestListener);
        refreshLayout.setEnableLoadMore(true);
    }

    private void requestPage(String start) {
        // The result comes back as a handler message to handleStateMessage.
        feedBackLogic.getFeedbackList(cityCode, start);
    }
    
    private void initEmptyHook() {
    }

    private void refreshList() {
        // Returns early while a load is running, so a refresh during a pending page does not send
        // a second request.
        if (pagingController.isLoading()) {
            return;
        }
        pagingController.load(true);
    }

    @Override
    protected void initView() {
        feedBackLogic = new FeedBackLogic();
        feedBackLogic.init(getHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the list through refreshList.
        refreshList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            refreshList();
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2566:
                // The message object is taken as the list of records for the requested page.
                List<FeedBackInfo> lists = (List<FeedBackInfo>) msg.obj;
                // An empty first page turns off load more, ends the refresh and returns early. An
                // empty later page marks the end of the list instead.
                if (lists.size() == 0) {
                    if (pagingController.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                        showErrorTip("暂无数据");
                        refreshLayout.finishRefresh();
                        // The early return skips closeLoadingView and the onDataLoaded call below,
                        // so the empty list reaches the loader only once.
                        pagingController.onDataLoaded(lists);
                        pagingController.setNoMoreData(true);
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // A non-empty page keeps load more enabled and only closes the footer, so the
                    // user can ask for another page.
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }
                closeLoadingView();
                refreshLayout.finishRefresh();
                pagingController.onDataLoaded(lists);
                break;
            case 2567:
                // Because errTip starts non-empty, the first check always passes and the message
                // object is used; when that message is empty or null, the default text is used
                // again.
                String errTip = "数据获取失败";
                if (!TextUtils.isEmpty(errTip)) {
                    errTip = (String) msg.obj;
                }
                if (TextUtils.isEmpty(errTip)) {
                    errTip = "数据获取失败";
                }
                showErrorTip(errTip);
                // Both indicators are finished because the failed request may have come from
                // either a refresh or a load more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pagingController.setNoMoreData(true);
                break;
        }
    }
}
