/*
 * Shows a paged, pull-to-refresh list of vaccine question items for the vaccine the host activity
 * has selected. initView looks up the views and calls initAdapter, which wraps the adapter in a
 * PageLoader and requests the first page at once. PageLoader reports each page index to
 * pageListener, which asks the host's vaccineLogic for that page of vaccineCode. The reply comes
 * back through onSuccess or onFailure, which set the refresh and load-more indicators and pass the
 * result to pageLoader.setData. initView must run before any of this, because it sets activity,
 * the views and pageLoader.
 */
package com.veldanix.jmb.ui.main.elm.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.elm.view.ElmListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VaccineFQAFragment extends NetHandlerFragment {
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private ElmListAdapter adapter;
    private MyListView listView;
    /**
     * Host activity cast once in initView; loadPage reads vaccineLogic and vaccineCode from it for
     * every request.
     */
    private NewElmTgActivity activity;

    public static final String TAG = "VaccineFQAFragment";

    private PageLoader pageLoader;

    private TextView emptyView;
    /**
     * Holds only the most recent reply's page; each onSuccess replaces it instead of appending.
     */
    private List<ElmVaccineInfo> vaccineInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_jzkt_content_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        //获取Activity对象
        activity = (NewElmTgActivity) hostActivity;
        // The cast above throws ClassCastException if the fragment is hosted by any other activity
        // type.
        listView = rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.empty_tv);

        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        //禁用 listView 的嵌套滑动
        listView.setNestedScrollingEnabled(false);
        initAdapter();
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        // A finish duration of 0 ends the footer's finish phase straight away when a load
        // completes.
        footer.setFinishDuration(0);
        ((NewElmTgActivity) getActivity()).initRefreshLayout(refreshLayout, refreshListener, loadMoreListener);
        // Starts with no data; every row has view type 0 and uses the same item layout.
        adapter = new ElmListAdapter(activity,
                null,
                new AdapterItemListener<ElmVaccineInfo>() {
                    @Override
                    public int getViewType(ElmVaccineInfo item, int position) {
                        return 0;
                    }
                    @Override
                    public int getLayoutRes(int type) {
                        return R.layout.fragment_vaccine_fqa_list_item_layout;
                    }
                });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        pageLoader = new PageLoader<>(adapter, pageListener);
        // Passing true requests the first page, so the list begins loading as soon as the views
        // exist.
        pageLoader.load(true);
    }/**
     * 监听 RefreshLayout 的 OnRefreshListener
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Clears any earlier no-more-data state, so load-more works again after a pull-down.
            VaccineFQAFragment.this.refreshLayout.resetNoMoreData();
            pageLoader.load(true);
        }
    };

    /**
     * 监听 RefreshLayout 的 OnLoadMoreListener
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Passing false asks PageLoader for the page after the last one loaded.
            pageLoader.load(false);
        }
    };

    /**
     * 监听页数改变的回调
     */
    private OnPageCountListener pageListener = new OnPageCountListener() {
        @Override
        public void onPageChanged(int pageIndex, int pageCount) {
            VaccineFQAFragment.this.loadPage(String.valueOf(pageIndex));
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // Retry asks for page "0" directly, without going through pageLoader.
                loadPage("0");
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadPage(String index) {
        // Returns nothing; the result is handled in onSuccess or onFailure.
        activity.vaccineLogic.loadFqaList(activity.vaccineCode, index);
    }

    @Override
    public void onSuccess(Message msg) {
        super.onSuccess(msg);
        // A reply without a payload changes nothing, not even the refresh indicator.
        if (msg.obj != null) {
            vaccineInfos= (List<ElmVaccineInfo>) msg.obj;
            // An empty first page turns load-more off; an empty later page marks the footer as
            // having no more data. For example, an empty page 3 shows no-more-data while pages 1
            // and 2 stay in the list.
            if(vaccineInfos == null|| vaccineInfos.size()==0){
                if (pageLoader.isFirstPage()) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }else {
                // A non-empty page turns load-more back on and ends any load-more still running.
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
            refreshLayout.finishRefresh();
            pageLoader.setData(vaccineInfos);
        }
    }

    @Override
    public void onFailure(Message msg) {
        super.onFailure(msg);
        String errorMsg;
        if (msg.obj != null) {
            errorMsg = msg.obj.toString();
        } else {
            errorMsg = "获取数据失败";
        }
        // A first-page failure puts the message in the empty view; a later-page failure only shows
        // a toast, so the rows already loaded stay visible.
        if (pageLoader.isFirstPage()) {
            emptyView.setText(errorMsg);
            listView.setEmptyView(emptyView);
        } else {
            showToast(errorMsg);
        }
        pageLoader.setData(null);
        // Both indicators are finished on any failure, so neither keeps spinning.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRetry() {

    }

    private void initData() {
    }
}
