/*
 * Searches common problems by keyword and city code and shows the results as a paged list with
 * pull-to-refresh and load-more. The keyword and city code come from the launching intent, and the
 * first page is requested at once; the search button later replaces the keyword and starts again
 * from page one. PageLoader turns each page request into requestPage, which calls the feedback
 * logic. dispatchMessage feeds the returned list or error back into PageLoader and the refresh
 * layout. The searching flag is set on each request and cleared on any reply, and the button is
 * ignored while it is set.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.veldanix.jmb.ui.feedback.view.ProblemSearchAdapter;
import com.veldanix.jmb.ui.mine.view.ClearableEditText;

import java.util.List;

/**
 * @method 常见问题列表模块
 */

public class CommonProblemSearchActivity extends BasicActivity {
    private LinearLayout emptyViewLayout;
    private RecyclerViewSupportEmpty recordListView;
    private TextView emptyTextView;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter classicsFooter;
    private ListPageHelper listHelper;
    private RelativeLayout loadingView2;

    private String cityCode;
    private ProblemSearchAdapter problemAdapter;
    private PageLoader pageLoader;

    // 搜索相关
    private String searchKeyword;
    private ClearableEditText searchEditText;
    private TextView searchButton;
    /**
     * True from requestPage until dispatchMessage receives any message; while it is true,
     * onSearchClick ignores the button.
     */
    private boolean searching;

    // 业务逻辑
    private FeedBackLogic feedBackLogic;

    /**
     * Pull-to-refresh first clears the no-more-data state left by an earlier empty page, so
     * load-more works again after the refresh.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            CommonProblemSearchActivity.this.refreshLayout.resetNoMoreData();
            loadFirstPage();
        }
    };

    /**
     * Load-more passes false to PageLoader, whereas loadFirstPage passes true.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            pageLoader.load(false);
        }
    };

    /**
     * PageLoader calls this with the page number to fetch; pageSize is not forwarded, so the
     * request carries only the page, as a string.
     */
    private OnPageRequestListener pageClickListener = new OnPageRequestListener() {
        @Override
        public void onRequestPage(int page, int pageSize) {
            CommonProblemSearchActivity.this.requestPage(page);
        }
    };

    /**
     * Creates the logic object that requestPage calls and attaches this activity's handler to it.
     */
    @Override
    protected void initView() {
        feedBackLogic = new FeedBackLogic();
        feedBackLogic.attachHandler(getHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem_search);

        // Order matters: readIntentExtras writes into searchEditText and loads page one through
        // pageLoader, and both are created in initViews; the space filter from bindListeners is
        // installed only afterwards, so it does not touch the keyword set from the intent.
        initViews();
        readIntentExtras();
        bindListeners();
    }

    private void initViews() {
        setTitleBar(true, "搜索", false);

        searchEditText = (ClearableEditText) findViewById(R.id.edt_search);
        searchButton = (TextView) findViewById(R.id.tv_search);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        classicsFooter = (ClassicsFooter) findViewById(R.id.classicsFooter);
        recordListView = (RecyclerViewSupportEmpty) findViewById(R.id.record_listView);

        emptyViewLayout = (LinearLayout) findViewById(R.id.ll_empty_view);
        emptyTextView = (TextView) findViewById(R.id.empty_tv);

        loadingView2 = (RelativeLayout) findViewById(R.id.loading_view);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // A finish duration of 0 removes the footer's pause after a load completes.
        classicsFooter.setFinishDuration(0);
        recordListView.setNestedScrollingEnabled(false);
        listHelper = new ListPageHelper(this, recordListView);
        listHelper.setOnRefreshListener(refreshListener);
        listHelper.bindRefreshLayout(refreshLayout, true, loadMoreListener);

        problemAdapter = new ProblemSearchAdapter(this, R.layout.item_common_problem_search);
        listHelper.setAdapter(problemAdapter, false);
        DividerItemDecoration dividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_collection_item_decoration));
        recordListView.addItemDecoration(dividerItem);

        emptyTextView.setText("暂无数据");
        emptyTextView.setTextSize(14);
        listHelper.setEmptyView(emptyViewLayout);

        // The PageLoader shares the adapter with the list helper and calls pageClickListener
        // whenever a page must be fetched.
        pageLoader = new PageLoader(problemAdapter, pageClickListener);
        refreshLayout.setEnableLoadMore(true);
    }

    private void readIntentExtras() {
        searchKeyword = getIntent().getStringExtra("searchStr");
        cityCode = getIntent().getStringExtra("city_code");

        searchEditText.setText(searchKeyword);
        loadFirstPage();
    }

    private void bindListeners() {
        InputFilter inputFilter = (charSequence, i, i1, spanned, i2, i3) ->
                filterSpaces(charSequence, i, i1, spanned, i2, i3);

        searchEditText.setFilters(new InputFilter[]{inputFilter});

        searchButton.setOnClickListener(v -> CommonProblemSearchActivity.this.onSearchClick(v));
    }

    /**
     * InputFilter contract: returning "" drops the inserted text and returning null keeps it
     * unchanged. Only an insertion equal to the one-space string is dropped, so other text passes
     * through, and onSearchClick still strips spaces itself.
     */
    private static CharSequence filterSpaces(CharSequence charSequence,
                                             int i,
                                             int i1,
                                             Spanned spanned,
                                             int i2,
                                             int i3) {
        if (" ".equals(charSequence)) {
            return "";
        }
        return null;
    }

    private void onSearchClick(View view) {
        if (searching) {
            return;
        }

        // Example: " water  leak " becomes "waterleak"; input made only of spaces becomes empty
        // and is rejected below.
        String s = searchEditText.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(s)) {
            showLoading("请输入搜索关键字");
            loadingView2.setVisibility(View.VISIBLE);
            showErrorTip("请输入搜索关键字");
            return;
        }

        hideKeyboard();
        searchEditText.clearFocus();

        // A new keyword restarts paging from page one, unless a load is still running, in which
        // case loadFirstPage ignores the call.
        searchKeyword = s;
        loadFirstPage();
    }

    @Override
    public void onClick(View view) {
        // Taps on loading_view are consumed here, so the base class's click handling does not run
        // for that view.
        if (view.getId() == R.id.loading_view) {
            return;
        }
        super.onClick(view);
    }

    /**
     * Skips the request while PageLoader reports a load in progress, so repeated refreshes or
     * searches don't start overlapping page-one requests.
     */
    public void loadFirstPage() {
        if (pageLoader.isLoading()) {
            return;
        }

        pageLoader.load(true);
    }

    private void requestPage(int page) {
        searching = true;
        // The page number is sent as a string; the keyword is null if the intent carried no
        // searchStr and the button was never used.
        feedBackLogic.searchProblems(searchKeyword, cityCode, String.valueOf(page));
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Cleared for every message, before the switch, so a reply of any kind re-enables the
        // search button.
        searching = false;

        switch (msg.what) {
            case 2580:
                List list = (List) msg.obj;
                // An empty first page disables load-more and shows the empty tip. It returns
                // before closeLoadingView. An empty later page marks the end of the data.
                if (list.size() == 0) {
                    if (pageLoader.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.finishRefresh();
                        pageLoader.onLoadSuccess(list);

                        if (loadingView != null
                                && loadingView.getVisibility() != View.VISIBLE) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        showErrorTip("暂无数据");
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // A non-empty page keeps load-more on. For example, page 1 with results lets
                    // the user fetch page 2, and a later empty page ends with the no-more-data
                    // footer until the next refresh.
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }

                closeLoadingView();
                refreshLayout.finishRefresh();
                pageLoader.onLoadSuccess(list);
                break;

            case 2581:
                String defaultMsg = "数据获取失败";
                // Because defaultMsg is a non-empty literal, this always takes msg.obj; the next
                // check puts the default back when that value is null or empty.
                String errorMsg = !TextUtils.isEmpty(defaultMsg)
                        ? (String) msg.obj : defaultMsg;
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = defaultMsg;
                }
                showErrorTip(errorMsg);
                // Both spinners are finished because the failed request may have been a refresh or
                // a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pageLoader.onLoadFailed(true);
                break;

            default:
                break;
        }
    }
}
