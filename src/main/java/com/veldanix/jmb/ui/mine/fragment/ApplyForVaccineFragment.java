/*
 * Lists a person's vaccine application records in pages, loading more from the footer without
 * pull-to-refresh. PageLoader connects the pieces: refreshData and the footer listener call its
 * load method, its page listener calls loadPage, and loadPage sends
 * RecipientLogic.loadApplicationPage. The reply arrives in handleMessage and is appended by
 * handleListData. The host list activity supplies a search text, which is sent only with the first
 * page and turns load-more off when it is non-empty. onStop resets paging so that onResume reloads
 * from the start.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineListActivity;
import com.veldanix.jmb.ui.mine.view.RvElmInfoAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class ApplyForVaccineFragment extends NetHandlerFragment {
    public static final String TAG = "ApplyForVaccineFragment";
    private RecipientLogic recipientLogic;

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private RecyclerViewSupportEmpty recyclerView;
    private LinearLayout emptyView;//空数据占位视图
    private ListPageHelper refreshHelper;
    private RvElmInfoAdapter recordAdapter;

    /**
     * Holds the current page state and the rows shown by recordAdapter; loadPage clears it and
     * handleListData appends to it.
     */
    private PageLoader pagingController;
    /**
     * Set only in onCreate from hostActivity; the cast requires the host to be
     * ApplyForVaccineListActivity.
     */
    private ApplyForVaccineListActivity activity;

    /**
     * Kept across calls so initRecyclerView can remove the same instance before adding it again.
     */
    private SpaceItemDecoration itemDecoration;
    /**
     * Person whose applications are requested; this is not the search text returned by
     * getPersonCode.
     */
    private String personCode;

    public static ApplyForVaccineFragment newInstance(int timelineType,String personCode){
        Bundle args = new Bundle();
        // Stored with putSerializable and read back with getString in onCreate, which works
        // because the value is a String.
        args.putSerializable("personCode",personCode);
        ApplyForVaccineFragment fragment = new ApplyForVaccineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Latched until onStop. For an empty first page it selects the generic empty tip instead of
     * the no-application text.
     */
    private boolean filtered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ApplyForVaccineListActivity) hostActivity;
        Bundle arg = getArguments();
        if (arg != null) {
            personCode= arg.getString("personCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_jzyyd_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        initViews();
    }

    public void initViews() {
        // Views are looked up first, because initEmptyView and initRecyclerView use them.
        bindViews();
        initEmptyView();
        initPlaceholder();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        recipientLogic = new RecipientLogic();
        // The logic object posts its results to this fragment's handler, where handleMessage reads
        // them.
        recipientLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public void requestData() {
        refreshData();
    }

    public void refreshData() {
        // Ignores the call while a load is running, so resume and retry taps cannot overlap
        // requests.
        if (pagingController.isLoading()){
            return;
        }
        pagingController.load(true);
    }

    private void initPlaceholder() {

    }

    private void bindViews(){
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        recyclerView = rootView.findViewById(R.id.record_listView);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
    }

    private void initEmptyView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        initRecyclerView();
    }

    private void initRecyclerView() {
        if (itemDecoration == null){
            itemDecoration = new SpaceItemDecoration(0, AppUtils.dpToPx(activity,10));
        }
        // Removing first keeps a repeated call from adding the spacing decoration twice.
        recyclerView.removeItemDecoration(itemDecoration);
        footer.setFinishDuration(0);
        recyclerView.setNestedScrollingEnabled(false);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        refreshHelper = new ListPageHelper(hostActivity,recyclerView);
        //禁用下拉刷新
        refreshHelper.setOnRefreshListener(null);
        // The footer listener is bound only when there is no search text; loadPage adjusts this on
        // each later request.
        refreshHelper.bindRefreshLayout(refreshLayout, false, !hasPersonCode() ? loadMoreListener : null);
        recordAdapter = new RvElmInfoAdapter(activity, R.layout.application_record_item);
        refreshHelper.setAdapter(recordAdapter, false);
        recyclerView.addItemDecoration(itemDecoration);

        pagingController = new PageLoader(recordAdapter, pageListener);
        refreshLayout.setEnableLoadMore(true);
    }

    private String getPersonCode() {
        // Returns the host's search text, not the personCode field.
        return ((ApplyForVaccineListActivity)hostActivity).getSearchText();
    }

    private boolean hasPersonCode() {
        return !TextUtils.isEmpty(getPersonCode());
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            pagingController.load(false);
        }
    };
    //上拉获取新数据
    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        @Override
        public void onPageRequest(int page, int size) {
            // Turns the loader's page index into a 1-based request, for example index 0 into page
            // 1, always as a non-reload.
            ApplyForVaccineFragment.this.loadPage(page+1,false);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.loading_view:
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     *
     * @param page  下一页/第一页
     * @param isFirstPage 是否重新加载
     */
    public void loadPage(int page, boolean isFirstPage) {
        // The full loading view appears only while the first page is requested.
        if (pagingController.isFirstPage() && loadingView.getVisibility() != View.VISIBLE){
            showLoading();
        }
        // Can only raise filtered; pageListener passes false, so only a direct call with true sets
        // it here.
        if (!filtered){
            filtered = isFirstPage;
        }
        onStartLoad();
        String searchText= getPersonCode();

        // When loading from the first page again, old rows are dropped and the footer's
        // no-more-data flag is reset, so the new results do not pile onto the old list.
        if ((isFirstPage || pagingController.isFirstPage()) && pagingController.getData() != null && pagingController.getData().size() > 0){
            //重新刷新，重置上次项
            pagingController.getData().clear();
            pagingController.setFirstPage(true);
            refreshLayout.resetNoMoreData();
            refreshLayout.closeHeaderOrFooter();
        }

        // A direct reload shows progress and goes back through refreshData, which does nothing if
        // a load is in progress.
        if (isFirstPage){
            showProgress(getString(R.string.app_name));
            refreshData();
        }else {
            // A search shows one page only: load-more is disabled and filtered is set. Otherwise
            // the footer listener is bound again.
            if (hasPersonCode() && pagingController.isFirstPage()){
                //禁用上拉加载
                refreshLayout.setOnLoadMoreListener(null);
                refreshLayout.setEnableLoadMore(false);
                filtered = true;
            }else {
                refreshLayout.setOnLoadMoreListener(loadMoreListener);
                refreshLayout.setEnableLoadMore(true);
            }
            // The search text goes only with the first page. For example, with a search for "abc",
            // page 1 sends "abc" and page 2 sends "".
            searchText = (pagingController.isFirstPage() || isFirstPage) ? searchText : "";
            recipientLogic.loadApplicationPage(personCode,page,searchText);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case R.id.getApplicationListUrl_action_success:
                // The success payload's data must be an AdultModelBaseInfo for handleListData.
                LogicResult successResult = (LogicResult) msg.obj;
                String failType = successResult.getExtra();
                Object data = successResult.getData();
                handleListData(data,failType);
                break;
            case R.id.getApplicationListUrl_action_failure:
                // On failure both animations finish as failed, the loader is told, and the error
                // view shows the message.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                pagingController.onLoadFailed(false);
                String error = getErrorMessage(msg.obj);
                showError(error);
                break;
        }
    }

    /**
     * 处理服务端获取列表数据
     * @param object
     * @param failType
     */
    private void handleListData(Object object,String failType) {
        boolean hasSearch = TextUtils.equals("hasSearch",failType);
        AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) object;
        List data = baseInfo.getData();
        // Empty first page: show the error view with the text chosen by filtered and stop there.
        // Empty later page: mark the end of the list. Non-empty page: end the load-more animation.
        if (data.size() == 0){
            if (pagingController.isFirstPage()){
                //加载第一页就空返回
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.finishRefresh();
                // Appending the empty result and notifying keeps the adapter matching the loader
                // after loadPage cleared it.
                pagingController.appendData(data);
                recordAdapter.notifyDataSetChanged();
                //显示空数据占位视图
                if (loadingView !=null && loadingView.getVisibility() != View.VISIBLE){
                    loadingView.setVisibility(View.VISIBLE);
                }
                String errorMsg = !filtered ? getString(R.string.patient_has_no_apply) : getString(R.string.common_empty_tip);
                showError(errorMsg);
                return;
            }else {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }else {
            refreshLayout.finishLoadMore();
        }

        // Shared ending for a page with rows or an empty later page.
        refreshLayout.finishRefresh();
        pagingController.appendData(data);
        showContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Clears the filter and returns to the first page so the reload in the next onResume
        // starts fresh.
        filtered = false;
        pagingController.setFirstPage(true);
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.resetNoMoreData();
    }
}
