/*
 * Shows a paged list of collection entries with pull-to-refresh, load-more, keyword search and a
 * delete dialog. Refresh and load-more go through PageLoader, whose page callback calls loadPage,
 * and loadPage asks CollectionLogic for one page. Results come back as handler messages in
 * dispatchMessage, which passes the page to PageLoader and updates the refresh layout, search bar
 * and empty text. The searching flag and keyword are shared state: loadPage reads the input box
 * only while searching, and clearing the box turns searching off and reloads the full list.
 * Deletes also go through CollectionLogic, and their result message triggers another refresh.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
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
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.collection.logic.CollectionLogic;
import com.veldanix.jmb.logic.collection.model.CollectionInfo;
import com.veldanix.jmb.ui.main.home.JrkdActivity;
import com.veldanix.jmb.ui.mine.view.ClearableEditText;
import com.veldanix.jmb.ui.mine.view.MineCollectionAdapter;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Is its own adapter delete listener, so row delete taps arrive in cancelCollection.
 */
public class MineCollectionActivity extends BasicActivity implements MineCollectionAdapter.CancelCollectionListener {

    private RecyclerViewSupportEmpty recordList;
    private MineCollectionAdapter adapter;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ClearableEditText searchInput;
    private TextView searchButton;
    private SmartRefreshLayout refreshLayout;
    private ListPageHelper listHelper;
    private CollectionLogic collectionLogic;
    /**
     * Keeps the paging state (loading flag, first-page check, accumulated data) for the adapter
     * and turns refresh and load-more requests into onPageRequest calls.
     */
    private PageLoader pageManager;
    /**
     * Holds only the page from the latest message, not the whole list; the accumulated rows are
     * read from pageManager.getData().
     */
    private List<CollectionInfo> items = new ArrayList<>();
    /**
     * Stays empty unless a search ran, so plain refreshes send an empty keyword.
     */
    private String keyword = "";
    private LinearLayout searchView;
    /**
     * Filled from SharedPrefsDbUtil's selected city code and passed as the first argument of every
     * list and delete request.
     */
    private String userId;

    /**
     * True from a search button tap until the input is emptied; it changes the empty text, keeps
     * the search bar visible and makes empty_tv clicks do nothing.
     */
    private boolean searching = false;
    private ClassicsFooter footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collection_list_layout);
        // initViews() must run before bindListeners(), because the listeners are attached to views
        // that initViews() looks up.
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTitleBar(true, "我的收藏", false);
        searchInput = findViewById(R.id.tv_collection_key);
        searchButton = findViewById(R.id.btn_search_collect);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        footer = findViewById(R.id.classicsFooter);
        recordList = findViewById(R.id.record_listView);
        emptyView = findViewById(R.id.ll_empty_view);
        emptyText = findViewById(R.id.empty_tv);
        searchView = findViewById(R.id.rl_search_view);
        setupRecyclerView();
        // userId is read only here, so a changed stored value is not picked up until the activity
        // is created again.
        userId = SharedPrefsDbUtil.getInstance().getSelectedCityCode();


    }

    private void setupRecyclerView() {
        // A zero finish duration makes the footer drop its finished state at once instead of
        // lingering after each load.
        footer.setFinishDuration(0);
        recordList.setNestedScrollingEnabled(false);
        listHelper = new ListPageHelper(this, recordList);
        listHelper.setOnRefreshListener(refreshListener);
        listHelper.bindRefreshLayout(refreshLayout, true, loadMoreListener);
        adapter = new MineCollectionAdapter(this, R.layout.layout_collection_list_item, this);
        listHelper.setAdapter(adapter, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_collection_item_decoration));
        recordList.addItemDecoration(dividerItemDecoration);
        listHelper.setEmptyView(emptyView);

        // Built after the adapter, because the loader takes the adapter that received listHelper's
        // setup.
        pageManager = new PageLoader<>(adapter, pageListener);

        refreshLayout.setEnableLoadMore(true);

        // The cast requires emptyView's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        lp.topMargin = 0;
        emptyView.setLayoutParams(lp);
    }

    private void updateEmptyText() {
        if (searching) {
            emptyText.setText("暂无数据");
        } else {
            // Index trace for the spans below: indices 7 to 10 are the three link characters and
            // the space, and 11 to 15 are the five characters of "[emo]", so the text must keep
            // this exact length and layout.
            SpannableString spannableString = new SpannableString("暂无收藏内容，追热点 [emo]");

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#218DF9"));
            spannableString.setSpan(colorSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ImageSpan span = new ImageSpan(this, R.drawable.icon_gokd);
            // The ImageSpan replaces the "[emo]" placeholder with the drawable; tapping the text
            // opens JrkdActivity in onClick.
            spannableString.setSpan(span, 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            emptyText.setText(spannableString);
        }
        emptyText.setTextSize(18);
    }


    private void loadPage(int pageIndex) {
        // The default loading indicator is shown only when pageManager does not report a load in
        // progress.
        if (!pageManager.isLoading()) {
            showDefaultLoading();
        }
        // When searching, the keyword is read from the box on every page, so a refresh or
        // load-more after editing the text uses the new text even without pressing search.
        if (searching) {
            keyword = StringUtils.formatKeyword(searchInput.getText().toString());
        }

        // Only the page index is sent; pageSize from onPageRequest is not passed on.
        collectionLogic.getCollectionList(userId, String.valueOf(pageIndex), keyword);

    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout layout) {
            hideKeyboard();
            // Clears the footer's no-more-data state left by an earlier empty page, so load-more
            // works again after the refresh.
            refreshLayout.resetNoMoreData();
            requestRefresh();
        }
    };

    private void requestRefresh() {
        // Skips the request while a load is running, so overlapping refreshes from onResume, the
        // text watcher or a delete collapse into the one in flight.
        if (pageManager.isLoading()) {
            return;
        }
        pageManager.requestPage(true);
    }


    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            hideKeyboard();
            pageManager.requestPage(false);
        }
    };


    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        @Override
        public void onPageRequest(int pageIndex, int pageSize) {
            MineCollectionActivity.this.loadPage(pageIndex);
        }
    };

    private void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box leaves search mode: the keyword resets and the full list
                // reloads.
                if (s.toString().length() == 0) {
                    searchButton.setVisibility(View.GONE);
                    searching = false;
                    keyword = "";
                    searchInput.clearFocus();
                    hideKeyboard();
                    requestRefresh();
                } else {
                    // Any non-empty text keeps focus on the box and shows the search button; the
                    // search itself runs only on the button tap.
                    searchInput.requestFocus();
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        searchButton.setOnClickListener(this);
        emptyText.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the foreground, for example after
        // coming back from JrkdActivity or after a delete; skipped if a load is running.
        requestRefresh();
    }

    @Override
    protected void initView() {
        // loadPage and the delete dialog both use collectionLogic, so this must have run before
        // the first page request; its results return through getHandler() to dispatchMessage.
        collectionLogic = new CollectionLogic();
        collectionLogic.setHandler(getHandler());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_collect:
                searching = true;
                showLoading(getString(R.string.common_loading_tips));
                // Calls loadPage(0) directly rather than through pageManager, and the reply is
                // still handled by the same 2556 branch in dispatchMessage.
                loadPage(0);
                hideKeyboard();
                break;
            case R.id.loading_view:
                requestRefresh();
                break;
            case R.id.empty_tv:
                // In search mode the empty text is plain, so the tap is ignored.
                if (searching) return;
                startActivity(new Intent(this, JrkdActivity.class));
                break;
        }
        // Runs after the cases above, including for ids not handled here.
        super.onClick(view);

    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Success reply carrying one page as a List of CollectionInfo, possibly null or empty.
            case 2556:
                closeLoadingView();
                hideLoading();
                List<CollectionInfo> temp = (List<CollectionInfo>) msg.obj;
                items = temp;

                if (items == null || items.size() == 0) {
                    // An empty first page disables load-more and ends loading; an empty later page
                    // keeps load-more enabled but shows the no-more-data footer.
                    if (pageManager.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                        pageManager.finishLoading(true);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishRefresh();
                pageManager.onDataLoaded(items);
                // The search bar is hidden only when the whole list is empty and no search is
                // active, so an empty search result still shows the box for clearing.
                if ((pageManager.getData() == null || pageManager.getData().size() == 0) && !searching) {
                    searchView.setVisibility(View.GONE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }
                updateEmptyText();
                break;
            case 2557:
                // Falls back to a default text when the message carries no object.
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                pageManager.finishLoading(true);
                break;
            case 2560:
                // Expects msg.obj to be a LogicResult; it shows its message and then refreshes the
                // list so the deleted entry disappears.
                showToast(((LogicResult) msg.obj).getMessage());
                loadingView.setVisibility(View.VISIBLE);
                requestRefresh();
                break;
            case 2561:
                hideLoading();
                // Shows the carried text, or a default when it is null or empty.
                showToast(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()) ? msg.obj.toString() : "删除失败");
                break;
        }
    }

    @Override
    public void cancelCollection(View view) {
        if (view.getTag() != null) {
            // Expects the tapped view's tag to be the row's CollectionInfo; a null tag is ignored.
            CollectionInfo item = (CollectionInfo) view.getTag();
            showCancelDialog("是否确认删除？", userId, item.getAspectId());
        }
    }

    private CommonDialog deleteDialog = null;

    private void showCancelDialog(String content, String userId, String aspectId) {
        // A non-null deleteDialog means one is open, so repeated taps do not stack dialogs; the
        // dismiss listener below clears the field.
        if (deleteDialog != null) {
            return;
        }
        deleteDialog = new CommonDialog(this, R.style.adult_dialog);
        deleteDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView title = deleteDialog.findViewById(R.id.tv_error_title);
        TextView cancel = deleteDialog.findViewById(R.id.tv_cancel);
        View view_land = deleteDialog.findViewById(R.id.view_land);
        TextView confirm = deleteDialog.findViewById(R.id.tv_relogin);

        title.setText(content);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading("删除中...");
                // Sends the delete with the constant "2"; the outcome arrives as message 2560 or
                // 2561 in dispatchMessage.
                collectionLogic.cancelCollection(userId, aspectId, "2");

                deleteDialog.dismiss();
            }
        });

        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                deleteDialog = null;
            }
        });
        deleteDialog.show();

    }
}
