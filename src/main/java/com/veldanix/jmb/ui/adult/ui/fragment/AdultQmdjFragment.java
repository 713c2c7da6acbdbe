/*
 * A paged list of registration entries for one flag, taken from the AdultDjdStatuInfo argument,
 * with pull-up load-more and a tap that opens AdultQmdjDetailActivity. newInstance stores the
 * arguments and onCreate reads them back. initViews builds the views, and initRefresh then creates
 * the adapter and a PageLoader. The loader's page callback goes through requestPage to
 * AdultLogic.queryFlagPage. Replies come back through the bound handler into handleNetMessage,
 * which settles the refresh footer state and passes each page, or null on failure, to
 * pageLoader.onDataLoaded. The host must be an AdultQmdjdListActivity, since it is cast to that
 * type and supplies setupRefreshLayout.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.paging.OnPageListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultBactDjList;
import com.veldanix.jmb.logic.adult.model.AdultDjdStatuInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjdListActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultQmdjListAdapter;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.utils.DensityUtils;

import java.util.List;

/**
 * Implements OnItemClickListener itself, so initListView can register this fragment as the list's
 * click handler.
 */
public class AdultQmdjFragment extends NetHandlerFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "AdultQmdjFragment";

    /**
     * These two Bundle keys are written in newInstance and read back under the same names in
     * onCreate.
     */
    private final static String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";

    private static final String ARG_DJD_STATU_INFO_KEY = "DjdStatuInfo";

    public AdultLogic logic;

    private MyListView listView;

    private LinearLayout emptyView;

    private int timelineType = 0;

    private SmartRefreshLayout refreshLayout;

    private ClassicsFooter footer;

    private AdultQmdjListAdapter adapter;

    private PageLoader pageLoader;

    /**
     * The host cast once to its concrete type; it serves as the Context for sizes, the adapter and
     * intents, and it wires up the refresh layout.
     */
    private AdultQmdjdListActivity activity;

    private AdultDjdStatuInfo djdStatuInfo;

    /**
     * construct
     *
     * @param timelineType timeline code
     */
    public static AdultQmdjFragment newInstance(int timelineType, AdultDjdStatuInfo djdStatuInfo) {
        // Values go into the arguments Bundle rather than fields, so the framework can restore
        // them when it re-creates the fragment; djdStatuInfo must therefore be Serializable.
        Bundle args = new Bundle();
        args.putInt(ARG_TIMELINE_TYPE_KEY, timelineType);
        args.putSerializable(ARG_DJD_STATU_INFO_KEY, djdStatuInfo);
        AdultQmdjFragment fragment = new AdultQmdjFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        logic = new AdultLogic();
        // Binding to this fragment's handler and lifecycle lets the logic's replies arrive as
        // messages in handleNetMessage.
        logic.bind(getHandler(), getLifecycle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ClassCastException is thrown here if the fragment is hosted by any other activity.
        activity = (AdultQmdjdListActivity) hostActivity;
        Bundle args = getArguments();
        // Without arguments, timelineType keeps 0 and djdStatuInfo stays null, and requestPage
        // dereferences djdStatuInfo.
        if (args != null) {
            timelineType = args.getInt(ARG_TIMELINE_TYPE_KEY, 0);
            djdStatuInfo = (AdultDjdStatuInfo) args.getSerializable(ARG_DJD_STATU_INFO_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_adult_qmdj_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AdultQmdjdListActivity) hostActivity;
    }

    @Override
    public void initView() {
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initViews() {

        listView = rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);

        listView.setNestedScrollingEnabled(false);
        // The empty view gets a fixed height from calcListHeight, so when the list has no rows it
        // covers the area below the title instead of collapsing to its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, calcListHeight());
        emptyView.setLayoutParams(params);
        emptyView.setBackgroundColor(Color.parseColor("#F0EFF5"));
        initRefresh();
    }

    /**
     * 根据屏幕高度计算
     */
    private int calcListHeight() {
        // Example: a 1920 px screen, a 72 px status bar and a 40 dp title that comes to 120 px on
        // a density-3 screen give 1920 - 72 - 120 = 1728 px.
        int statusBarHeight = DensityUtils.getStatusBarHeight(activity);
        int titleHeight = DensityUtils.dp2px(activity, 40.0F);
        return AppDroid.getInstance().screenHeight - statusBarHeight - titleHeight;
    }

    @Override
    public void requestData() {
        loadData();
    }

    public void loadData() {
        // Only the first request starts a load. Once the loader already holds rows, later calls
        // return here, and further pages come only from load-more.
        if (pageLoader.hasData()) {
            return;
        }
        pageLoader.load(true);
    }

    private void initListView() {
        // The adapter must exist before initRefresh builds the PageLoader around it, which is why
        // initRefresh calls this first.
        adapter = new AdultQmdjListAdapter(activity, R.layout.fragment_adult_qmdjd_list_item_layout);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's entry supplies the child code and register id, which are passed to the
        // detail screen as intent extras.
        AdultBactDjList bactDjInfo = (AdultBactDjList) adapter.getItem(position);
        Intent intent = new Intent(activity, AdultQmdjDetailActivity.class);
        intent.putExtra("child_code", bactDjInfo.getChildCode());
        intent.putExtra("registerId", bactDjInfo.getRegisterId());
        startActivity(intent);
    }

    private void requestPage(int page) {
        // The page index chosen by the PageLoader is sent unchanged, together with the flag id of
        // the status passed in at creation.
        logic.queryFlagPage(djdStatuInfo.getFlag_id(), page);
    }

    /**
     * 初始化刷新组件
     */
    private void initRefresh() {
        // A finish duration of 0 makes the footer close as soon as a load-more completes.
        footer.setFinishDuration(0);

        // Only the load-more listener is handed over; pull-to-refresh gets null here.
        activity.setupRefreshLayout(refreshLayout, null, loadMoreListener);
        initListView();
        // The PageLoader takes the adapter just created by initListView together with
        // pageListener, through which it asks for pages.
        pageLoader = new PageLoader<>(adapter, pageListener);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            AdultQmdjFragment.this.refreshLayout.resetNoMoreData();
            pageLoader.load(true);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // load(false) is the load-more path, while first loads and retries elsewhere call
            // load(true).
            pageLoader.load(false);
        }
    };

    /**
     * 分页监听
     */
    private OnPageListener pageListener = new OnPageListener() {
        @Override
        public void onLoadPage(int index, int pageSize) {
            // Only the page index is used; pageSize is not passed on to the query.
            requestPage(index);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // A tap on the loading view retries the first page, but only when nothing has loaded yet.
        if (id == R.id.loading_view) {
            if (pageLoader.hasData()) {
                return;
            }
            pageLoader.load(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            return;
        }

        // The null check is needed because the visibility hint can arrive before initViews has
        // created the loader. The loading indicator is shown only while no rows exist.
        if (pageLoader != null && !(pageLoader.hasData())) {
            showLoading(true);
        }

    }

    @Override
    protected void handleNetMessage(Message msg) {
        super.handleNetMessage(msg);
        switch (msg.what) {
            case 2510: {// 列表加载成功

                AdultModelBaseInfo model = (AdultModelBaseInfo) msg.obj;
                // The payload's data is cast to the entry list without a check.
                List<AdultBactDjList> list = (List<AdultBactDjList>) model.getData();

                showContent();

                // An empty first page disables load-more because there is nothing to page. An
                // empty later page keeps load-more on but marks the footer as having no more data.
                // A non-empty page simply ends the current load-more.
                if (list.size() == 0) {
                    if (pageLoader.isFirstPage()) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }

                // The refresh and load-more states are both closed before the data goes to the
                // loader, so the spinners stop whichever gesture started the request.
                refreshLayout.finishRefresh();

                pageLoader.onDataLoaded(list);
                // An empty page calls notifyDataSetChanged explicitly so the list and its empty
                // view are redrawn.
                if (list.size() == 0)
                    adapter.notifyDataSetChanged();
            }
            break;

            case 2511: {// 列表加载失败

                String failMsg;
                // The logic's own failure text is used when present; otherwise a fixed default
                // message is shown.
                if (msg.obj != null) {
                    failMsg = msg.obj.toString();
                } else {
                    failMsg = "获取数据失败";
                }

                refreshLayout.finishLoadMore();
                // On the first page the whole content area shows the error. On later pages only a
                // toast appears, and the rows already loaded stay visible.
                if (pageLoader.isFirstPage()) {
                    showError(failMsg);
                } else {
                    showToast(failMsg);
                }
                refreshLayout.finishRefresh();
                // Passing null tells the loader that the request ended without data.
                pageLoader.onDataLoaded(null);

            }
            break;

            default:
                break;
        }
    }
}
