/*
 * Shows paged reservation records for a recipient. The personCode from the arguments is sent with
 * every request, and the host JzyydActivity's search text is added on first pages. loadData goes
 * through pageLoader, whose listener calls loadPage, which decides the load-more mode and calls
 * RecipientLogic. Results come back through handleNetMessage into handleData, which fills
 * pageLoader and picks the empty-state tip. hasSearch is shared across these steps, and it is
 * cleared together with the pager state in onStop.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.mine.view.RvReservationRecordAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class JzyydFragment extends NetHandlerFragment {
    public static final String TAG = "JzyydFragment";

    private JzyydActivity activity;
    private RecyclerViewSupportEmpty recyclerView;

    private LinearLayout emptyView;
    private RvReservationRecordAdapter adapter;
    private ListPageHelper listHelper;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private PageLoader pageLoader;
    private SpaceItemDecoration itemDecoration;
    /**
     * Filled from the arguments, where newInstance stores its name parameter under "personCode".
     * It is passed as the first argument of every RecipientLogic.loadPage call.
     */
    private String personCode;
    private TextView emptyText;
    private RecipientLogic recipientLogic;
    /**
     * Becomes true once a search-driven load happens and stays true until onStop. It chooses which
     * empty-list tip handleData shows.
     */
    private boolean hasSearch = false;

    public static JzyydFragment newInstance(int id, String name) {
        Bundle args = new Bundle();
        args.putString("personCode", name);
        JzyydFragment fragment = new JzyydFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is JzyydActivity, whose getSearchText supplies the search value.
        activity = (JzyydActivity) hostActivity;
        if (getArguments() != null) {
            // Falls back to an empty string when the key is absent.
            personCode = getArguments().getString("personCode","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, R.layout.fragment_jzyyd_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initLogic() {
        super.initLogic();
        recipientLogic = new RecipientLogic();
        recipientLogic.register(getNetHandler(), getLifecycle());
    }

    @Override
    public void initPage() {
        initViews();
        // resetEmptyView also builds the recycler view and pageLoader, so it must run before
        // loadData can be called.
        resetEmptyView();
        initListeners();
    }


    @Override
    public void requestData() {
        loadData();
    }

    public void loadData() {
        // Overlapping triggers from onResume and the loading-view tap are dropped while a page is
        // loading.
        if (pageLoader.isLoading()) {
            return;
        }
        pageLoader.requestData(true);
    }

    /**
     * 从所在页面获取搜索参数
     */
    private String getPersonCode() {
        // The host is read on every call, so a change to its search text applies to the next
        // request.
        return ((JzyydActivity) hostActivity).getSearchText();
    }

    /**
     * 是否有接种人参数
     *
     * @return 是否有接种人参数
     */
    private boolean hasPersonCode() {
        return !TextUtils.isEmpty(getPersonCode());
    }


    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        recyclerView = rootView.findViewById(R.id.record_listView);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);
    }

    private void resetEmptyView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The decoration is created once and removed before it is added, so repeated calls to
        // initRecyclerView do not stack the 10dp spacing.
        if (itemDecoration == null) {
            itemDecoration = new SpaceItemDecoration(0, AppUtils.dpToPx(activity, 10.0F));
        }
        recyclerView.removeItemDecoration(itemDecoration);
        footer.setFinishDuration(0);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        listHelper = new ListPageHelper(hostActivity, recyclerView);
        // 预约记录不加载refreshListener
        listHelper.setOnRefreshListener(null);
        // 搜索时隐藏加载更多
        listHelper.bindRefreshLayout(refreshLayout, false, hasPersonCode() ? null : loadMoreListener);
        adapter = new RvReservationRecordAdapter(activity, R.layout.appointment_record_item);
        listHelper.setAdapter(adapter, false);
        recyclerView.addItemDecoration(itemDecoration);// 设置分割线样式
        pageLoader = new PageLoader(adapter, pageListener);
        refreshLayout.setEnableLoadMore(true);
    }

    private void initListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private OnLoadMoreListener loadMoreListener = refreshLayout -> pageLoader.requestData(false);

    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        @Override
        public void onRequest(int currentPage, int currentPosition) {
            // The page sent to the backend is the loader's page plus one. For example, currentPage
            // 0 goes out as page 1.
            JzyydFragment.this.loadPage(currentPage + 1, false);
        }
    };

    public void loadData(int pagIndex, boolean b) {
        // Passes straight to loadPage with the same index and flag.
        loadPage(pagIndex, b);
    }

    public void loadPage(int pagIndex, boolean b) {
        // The loading animation shows only for first-page loads, so load-more pages keep the list
        // visible.
        if (pageLoader.isFirstPage()) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                showLoading(); // 每次搜索显示Loading动画
            }
        }
        if (!hasSearch) {
            hasSearch = b;
        }
        beforeRequest();
        String personCode = getPersonCode();
        // Restarting (b true or first page) with old rows clears them and resets the pager and the
        // footer. For example, a new search drops the previous results before requesting.
        if ((b || pageLoader.isFirstPage()) && pageLoader.getData() != null && pageLoader.getData().size() > 0) {
            pageLoader.getData().clear();
            pageLoader.resetState(true);
            refreshLayout.resetNoMoreData(); // 重置加载状态
            refreshLayout.closeHeaderOrFooter();
        }
        if (b) {
            setLoadingText(getString(R.string.app_name));
            // With b true, no request is sent here. loadData restarts the pager, whose listener
            // calls loadPage again with b false, unless a load is already running.
            loadData();
            return;
        } else if (hasPersonCode() && pageLoader.isFirstPage()) {
            // 加载第一页时不加载更多，搜索时隐藏加载更多
            refreshLayout.setOnLoadMoreListener(null);
            // With search text, only the first page is fetched and pull-up is disabled, and
            // hasSearch records the search for the empty tip.
            refreshLayout.setEnableLoadMore(false);
            hasSearch = true;
        } else {
            // 非搜索模式下加载更多
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
            // Without search text, load-more is re-enabled and bound again, since an earlier
            // search may have cleared it.
            refreshLayout.setEnableLoadMore(true);
        }

        String vaccineCode = "";
        // 第一页或重新搜索时携带搜索参数
        if (pageLoader.isFirstPage() || b) {
            // Only first-page or restarted requests carry the search text. Later pages send an
            // empty string.
            vaccineCode = personCode;
        }
        // this.personCode is the argument value, while the local personCode holds the host's
        // search text.
        recipientLogic.loadPage(this.personCode, pagIndex, vaccineCode);
    }

    @Override
    protected void handleNetMessage(Message msg) {
        super.handleNetMessage(msg);
        switch (msg.what) {
            case 2048: // 请求成功
                // A success message carries a LogicResult, whose tag and result are handed to
                // handleData.
                LogicResult data = (LogicResult) msg.obj;
                String tag = data.getTag();
                Object result = data.getResult();
                handleData(result, tag);
                break;
            case 2049: // 请求失败
                refreshLayout.finishRefresh(false); // 停止下拉刷新
                refreshLayout.finishLoadMore(false); // 停止上拉加载更多
                pageLoader.onLoadFailed(false); // 结束加载状态，下次重新请求该页
                // The message shown comes from the failure payload through the base class's
                // getErrorMessage.
                showTip(getErrorMessage(msg.obj));
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 当前页不可见时重置搜索标志
        hasSearch = false;
        // Leaving the screen resets the pager and footer, so the loadData in the next onResume
        // starts from a clean first page.
        pageLoader.resetState(true);
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.resetNoMoreData(); // 重置加载状态
    }

    /**
     * 处理预约记录数据
     */
    private void handleData(Object result, String tag) {
        if (TextUtils.equals("hasSearch", tag)) {

        }
        // The result is cast to AdultModelBaseInfo, and its getData list is the page of records.
        AdultModelBaseInfo appointmentResponseList=(AdultModelBaseInfo) result;
        List list = appointmentResponseList.getData();
        if (list.size() == 0) {
            // 空数据
            if (pageLoader.isFirstPage()) { // 第一次加载不显示加载更多
                refreshLayout.setEnableLoadMore(false); // 第一加载数据为空时不显示加载更多
                refreshLayout.finishRefresh(); // 停止下拉刷新
                pageLoader.setPageData(list);
                // The adapter is refreshed explicitly so that rows from an earlier search
                // disappear when the first page comes back empty.
                adapter.notifyDataSetChanged();
                if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // Without a prior search, the tip says the patient has no appointments. After a
                // search, it shows the generic empty tip.
                showTip(!hasSearch ? getString(R.string.patient_has_no_appointment) : getString(R.string.common_empty_tip));
                return;
            } else {
                refreshLayout.setEnableLoadMore(true); // 上拉没有数据则允许加载更多
                // An empty later page marks the end of the list, so pull-up stops requesting more.
                refreshLayout.finishLoadMoreWithNoMoreData(); // 无更多数据，不在触发加载更多事件
            }
        } else {
            refreshLayout.finishLoadMore(); // 停止上拉加载更多
        }
        refreshLayout.finishRefresh(); // 停止下拉刷新
        pageLoader.setPageData(list);
        showContent();
    }
}
