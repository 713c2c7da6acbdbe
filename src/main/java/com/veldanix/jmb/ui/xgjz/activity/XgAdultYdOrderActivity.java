/*
 * Shows a paged order list inside a SmartRefreshLayout. A PageLoader wraps the adapter and asks
 * pageCallback for pages; the callback issues adultLogic.queryCommonList, and the result codes in
 * handleMessage feed the rows back to the loader and settle the refresh footer. A new load starts
 * on every onResume and on clicks of the loading view. The adapter also holds the AdultLogic, and
 * two more result codes show toasts, one of them also reloading the list.
 */
package com.veldanix.jmb.ui.xgjz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.xgjz.view.XgYdOrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class XgAdultYdOrderActivity extends AdultBaseActivity implements AdapterView.OnItemClickListener {

    private AdultLogic adultLogic;
    private ListView listView;
    private LinearLayout emptyView;

    private XgYdOrderAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private PageLoader loadHelper;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xg_yd_order_list);
        initViews();
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.lv_adult_vaccine_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        footer = (ClassicsFooter) findViewById(R.id.classicsFooter);

        //空视图高度取屏幕剩余高度
        int paddingTop = DensityUtil2.getStatusBarHeight(this);
        int titleH = DensityUtil2.dp2px(this, 40.0F);
        // The empty view fills the space left under the bars. For example, a 1920 px screen minus
        // 60 for the status bar, 120 for 40 dp at density 3 and 132 for the title view gives 1608
        // px.
        int otherH = AppDroid.getInstance().screenHeight - paddingTop - titleH - DensityUtil2.getViewHeight(getTitleView());

        RelativeLayout.LayoutParams emptyViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, otherH);
        emptyView.setLayoutParams(emptyViewParams);
        emptyView.setBackgroundColor(Color.parseColor("#F6F6F6"));

        initTitle(true, "新冠预约单", false);

        initRefresh();
    }

    private void initAdapter(){
        adapter = new XgYdOrderAdapter(this, R.layout.xg_yd_order_list_item_layout);
        adapter.setAdultLogic(adultLogic);
        // The ListView shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadHelper.load(false);
        }
    };

    private OnPageCountListener pageCallback = new OnPageCountListener() {
        @Override
        public void onLoadPage(int page, int total) {
            onRefreshPage(page);
        }
    };

    private void initRefresh() {
        // A zero finish duration hides the footer as soon as loading ends.
        footer.setFinishDuration(0);
        initRefreshLayout(refreshLayout, null, null);
        // The footer does not follow the list when no more data remains, and load-more is off
        // while the rows do not fill the screen.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The adapter must exist before the PageLoader, which takes it in its constructor.
        initAdapter();
        loadHelper = new PageLoader(adapter, pageCallback);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // A retry from the loading view starts a new load only if none is running.
                if (!loadHelper.isLoading()) {
                    loadHelper.load(true);
                }
                break;
        }
    }

    public void onRefreshPage(int pageNum) {
        // The page number is not passed on; queryCommonList is called without arguments.
        adultLogic.queryCommonList();
    }

    public void refreshData() {
        if (loadHelper.isLoading()) return;
        loadHelper.load(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate starts no request, so this also makes the first load, and every return to the
        // screen reloads.
        refreshData();
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what){
            case 2542:
                hideLoadingView();
                AdultModelBaseInfo resultInfo = (AdultModelBaseInfo) message.obj;
                List orderList = resultInfo.getData();
                // A null data list is treated as an empty page.
                if (orderList == null) orderList = new ArrayList<>();

                if (orderList.size() == 0) {
                    // An empty first page turns load-more off entirely. An empty later page keeps
                    // load-more on but marks that no more data remains.
                    if (loadHelper.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }

                refreshLayout.finishRefresh();
                // The footer and header are settled before the rows go to the loader.
                loadHelper.onDataLoaded(orderList);
                if (orderList.size() == 0) {
                    // Only empty results force this refresh, so the list and its empty view
                    // redraw.
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2543:
                // This default text is used when the result is null or carries no message.
                String errMsg = "获取数据失败";
                LogicResult result = (LogicResult) message.obj;
                if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    errMsg = result.getMessage();
                }
                refreshLayout.finishLoadMore();
                if (loadHelper.isFirstPage()) {//首次加载失败
                    showLoadFailed(errMsg);
                } else {
                    showToast(errMsg);
                }
                refreshLayout.finishRefresh();
                // The loader gets null for the failed request after the refresh states are closed.
                loadHelper.onDataLoaded(null);
                break;
            case 2537:
                // Shows the returned text, or a default text when none came back.
                if (null != message.obj) {
                    showToast(message.obj.toString());
                } else {
                    showToast("取消失败");
                }
                break;
            case 2536:
                // The list reloads only when a message came back; a null object does nothing.
                if (null != message.obj) {
                    showToast((String) message.obj);
                    refreshData();
                }
                break;
        }
    }

}
