/*
 * Lists a child's height/weight records with pull-to-refresh and load-more. onActivityCreated
 * finds the views, builds the list through ListPageHelper and starts the first load with a
 * PageLoader. Each page request asks the host HeightWeightRecordActivity's logic for records after
 * a cursor id taken from the last loaded record. Responses come in through showRecords or
 * showError. removeItem drops a record locally and sets AppDroid flags so other screens reload it.
 */
package com.veldanix.jmb.ui.growthrecord.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.ui.growthrecord.HeightWeightRecordActivity;
import com.veldanix.jmb.ui.growthrecord.view.HeightWeightRecordAdapter;

import java.util.List;

/**
 * 身高体重记录 - 历史数据列表
 */
public class RecordDataFragment extends BasicFragment {

    public static final String TAG = "RecordDataFragment";

    private LinearLayout emptyView;
    private TextView emptyText;
    private ListPageHelper listHelper;

    private RecyclerViewSupportEmpty recyclerView;
    private HeightWeightRecordAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private PageLoader dataLoader;

    private String childCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_height_weight_data_layout, this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupList();
        setupExtras();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.record_growth_listView);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);
    }

    /**
     * 设置列表（包含刷新和加载更多）
     */
    private void setupList() {

        // child_code comes from the host activity's launch intent and is sent with every request.
        childCode = getActivity().getIntent().getStringExtra("child_code");

        // A zero finish duration makes the footer close as soon as a load finishes.
        footer.setFinishDuration(0);
        recyclerView.setNestedScrollingEnabled(false);

        listHelper = new ListPageHelper(hostActivity, recyclerView);
        listHelper.setOnRefreshListener(refreshListener);
        listHelper.setRefreshLayout(refreshLayout, true, loadMoreListener);

        adapter = new HeightWeightRecordAdapter(hostActivity, R.layout.fragment_item_height_weight_data_layout);
        listHelper.setAdapter(adapter, true);

        // Rows are separated by a vertical divider drawn with the growth item drawable.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(hostActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(hostActivity, R.drawable.bg_growth_item_decoratiom);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        emptyText.setText("您还没有给宝宝记录身高体重，快去记录一条，为宝宝的成长留下记录吧");
        emptyText.setTextSize(13);
        listHelper.setEmptyView(emptyView);

        // The loader works on the same adapter that was handed to listHelper, so both show one
        // list.
        dataLoader = new PageLoader<HWInfo>(adapter, pageCallback);

        refreshLayout.setEnableLoadMore(true);

        dataLoader.load(true);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            RecordDataFragment.this.refreshLayout.resetNoMoreData();
            dataLoader.load(true);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            dataLoader.load(false);
        }
    };

    private OnPageRequestListener pageCallback = new OnPageRequestListener() {
        @Override
        public void onRequestPage(int page, int size) {
            // Page 0 sends an empty id. Later pages send the growth_id of the last loaded record;
            // for example, after 10 records it sends the id of the record at index 9.
            if (page == 0) {
                requestRecords("");
            }else {
                List<HWInfo> hwInfos = (List<HWInfo>) dataLoader.getList();
                String hw_id = hwInfos.get(dataLoader.getList().size() - 1).getGrowth_id();
                requestRecords(hw_id);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when the heightWeightNeedsRefresh flag is set; showRecords and showError
        // clear the flag after each response.
        if (AppDroid.getInstance().heightWeightNeedsRefresh){
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The child code and cursor id are passed through, with a fixed empty second argument.
     */
    private void requestRecords(String hw_id) {
        ((HeightWeightRecordActivity) hostActivity).logic.getHeightWeightList(childCode, "", hw_id);
    }

    public void showRecords(List<HWInfo> recordList) {
        // Clearing the flag on every response stops onResume from refreshing again until something
        // sets it.
        AppDroid.getInstance().heightWeightNeedsRefresh = false;
        // An empty first page turns load-more off. An empty later page marks no more data. A
        // non-empty page re-enables load-more.
        if (recordList.size() == 0)  {
            if (dataLoader.isFirstPage())  {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.finishLoadMore();
        }

        refreshLayout.finishRefresh();

        dataLoader.onLoadFinished(recordList);
    }

    public void showError(String tip) {
        AppDroid.getInstance().heightWeightNeedsRefresh = false;
        // An empty or null message falls back to a default failure text.
        if (TextUtils.isEmpty(tip)) {
            tip = "获取数据失败";
        }
        // A failed first page is reported through the host activity's error tip. A failed later
        // page only shows a toast.
        if (dataLoader.isFirstPage()) {
            ((BasicActivity) hostActivity).showErrorTip(tip);
        } else {
            this.showToast(tip);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        dataLoader.onLoadFinished(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.loading_view == id) {
            // Retry is skipped while a load is already in flight, so repeated taps do not issue
            // duplicate requests.
            if (!dataLoader.isLoading()) {
                dataLoader.load(true);
            }
        }
    }

    /**
     * hwIndex must be a valid index into the loader's list. The removal is skipped only when the
     * list is empty.
     */
    public void removeItem(int hwIndex) {
        // Sets growthFileNeedsRefresh, and onDataChanged also sets growthFileNeedsReload, so both
        // flags are raised for the growth file screen.
        AppDroid.getInstance().growthFileNeedsRefresh = true;
        if (dataLoader.getList().size() > 0) {
            dataLoader.getList().remove(hwIndex);
            adapter.notifyItemRemoved(hwIndex);
            // Rows after the removed one shift position, so the remaining range is rebound to keep
            // each holder's index current.
            adapter.notifyItemRangeChanged(0, dataLoader.getList().size());
            onDataChanged();
            if (dataLoader.getList().size() == 0){
                // After the last record is removed, the loader is switched to its empty state.
                dataLoader.showEmpty();
            }
        }
    }

    /**
     * 身高体重记录变化后，让成长档案页返回时重新加载最新的身高体重
     */
    private void onDataChanged() {
        AppDroid.getInstance().growthFileNeedsReload = true;
    }

    private void setupExtras() {
    }
}
