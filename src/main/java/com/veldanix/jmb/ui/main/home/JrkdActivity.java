/*
 * Shows a paged, pull-to-refresh list of items and opens the detail screen for a tapped item.
 * Paging is driven by `PageLoader`. The refresh listener calls `pager.load(true)` and the
 * load-more listener calls `pager.load(false)`. `PageLoader` then calls back into `onPageRequest`,
 * which asks `MessageLogic` for that page. `MessageLogic` answers through the activity's handler:
 * message 2306 carries a page and message 2307 carries a failure. `handleMessage` adjusts the
 * footer state and returns the list to `pager.onPageLoaded`. `logic` is only created in
 * `initLogic`, so that must have run before the first page request reaches `requestDetail`.
 */
package com.veldanix.jmb.ui.main.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.home.view.HomeGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class JrkdActivity extends BasicActivity {

    public static final String TAG = "JrkdActivity";

    private TextView emptyView;
    private MyListView listView;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;

    private MessageLogic logic;
    /**
     * Paging state shared by the listeners, the retry click and `handleMessage`, which reads
     * `isFirstPage` and `isLoading` from it.
     */
    private PageLoader pager;

    private HomeGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrkd_layout);
        initViews();
        setupViews();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
        listView = (MyListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        footer = (ClassicsFooter) findViewById(R.id.classicsFooter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setupViews() {
        setTitleBar(true, "今日看点", false);

        listView.setNestedScrollingEnabled(false);

        setupRefresh();
    }

    private void requestDetail(int page) {
        // The page index is forwarded unchanged, with a fixed second argument of "1". The result
        // comes back asynchronously as message 2306 or 2307.
        logic.loadMessagePage(page, "1");
    }

    private void setupRefresh() {
        // With a zero finish duration the footer leaves its finished state without a pause.
        footer.setFinishDuration(0);
        setupRefreshLayout(refreshLayout, refreshListener, loadMoreListener);

        // The adapter must exist before `PageLoader` is built, because the pager is handed the
        // adapter and feeds it the lists passed to `onPageLoaded`.
        setupAdapter();

        pager = new PageLoader(adapter, pagerListener);
        // The initial load starts from the first page; the refresh and retry paths reuse this same
        // first-page call.
        pager.load(true);
    }

    private void setupAdapter() {
        adapter = new HomeGridAdapter(this, null, R.layout.fragment_home_child_jrkd_list_item);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item `i` is cast to `JrkdInfo` because every list put into the adapter through
                // the pager is a `List<JrkdInfo>` from `handleMessage`.
                JrkdInfo jrkdInfo = (JrkdInfo) adapter.getItem(i);
                Intent intent = new Intent(JrkdActivity.this, JrkdDetailActivity.class);
                intent.putExtra("aspectId", jrkdInfo.getAspectId());
                startActivity(intent);
            }
        });
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Clears the no-more-data state left by `finishLoadMoreWithNoMoreData`, so that after
            // a refresh the footer can load further pages again.
            refreshLayout.resetNoMoreData();
            pager.load(true);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            pager.load(false);
        }
    };

    private OnPageCountListener pagerListener = new OnPageCountListener() {
        @Override
        public void onPageRequest(int pageIndex, int pageCount) {
            // Only `pageIndex` is used; `pageCount` is ignored.
            requestDetail(pageIndex);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // Stops the retry view from starting a second first-page load while a request is
                // still pending.
                if (!pager.isLoading()) {
                    pager.load(true);
                }
                break;
        }
    }

    @Override
    protected void initLogic() {
        logic = new MessageLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    public void loadData() {
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 分页数据获取成功
            case 2306:
                hideLoadingView();
                LogicResult pageResult = (LogicResult) msg.obj;
                List<JrkdInfo> list = (List<JrkdInfo>) pageResult.getData();
                // A null page is treated as an empty list, so this branch always passes a non-null
                // list to the pager.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // An empty first page turns load-more off, because there is nothing to page
                // through. An empty later page (for example page 3 after pages 1 and 2 had items)
                // keeps load-more on but marks the end so the footer shows no more data.
                if (list.size() == 0) {
                    if (pager.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }
                // Both the refresh and the load-more indicators are finished, whichever one
                // started the request.
                refreshLayout.finishRefresh();
                pager.onPageLoaded(list);
                break;
            // 分页数据获取失败
            case 2307: {
                String failMsg;
                if (msg.obj != null) {
                    failMsg = msg.obj.toString();
                } else {
                    failMsg = "获取数据失败";
                }
                refreshLayout.finishLoadMore();
                // A failure on the first page shows the error view, and tapping it retries through
                // `onClick`. A failure on a later page only shows a toast, so the items already
                // shown stay visible.
                if (pager.isFirstPage()) {
                    showLoadingError(failMsg);
                } else {
                    showToast(failMsg);
                }
                refreshLayout.finishRefresh();
                // `null` marks the failed page, unlike the success branch, which always passes a
                // list.
                pager.onPageLoaded(null);
            }
            break;
        }
    }
}
