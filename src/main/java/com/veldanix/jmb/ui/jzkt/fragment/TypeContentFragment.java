/*
 * Lists the items of one content type, the KtClassInfo given to newInstance, in a MyListView
 * inside a SmartRefreshLayout, paged through a PageLoader. initView calls initData, which wires
 * refresh and load-more through the host JzktActivity, builds the adapter and loads the first
 * page. PageLoader asks for each page through pageCallback; requestPage registers this fragment
 * with the host and asks jzktLogic for items from the start position. Results arrive through
 * onDataLoaded or onLoadError, which settle the refresh layout and hand the list to pageLoader.
 * Tapping a row records the click and opens its detail screen.
 */
package com.veldanix.jmb.ui.jzkt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class TypeContentFragment extends NetHandlerFragment {
    public static final String TAG = "TypeContentFragment";
    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings for the
     * values to round-trip through the Bundle.
     */
    private static final String ARG_TIMELINE_TYPE = "ARG_TIMELINE_TYPE";
    private static final String ARG_CLASS_INFO = "KtClassInfo";
    private static final String ARG_LEVEL = "level";

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private MyListView listView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private TypeContentAdapter contentAdapter;
    private JzktActivity activity;
    private int timelineType = 0;
    private int level = 0;
    private KtClassInfo classInfo;
    private PageLoader pageLoader;

    /**
     * This is the only code that fills the arguments; a fragment created any other way keeps
     * classInfo null, and requestPage then throws NullPointerException.
     */
    public static TypeContentFragment newInstance(int level, int timelineType, KtClassInfo ktClassInfo) {

        Bundle args = new Bundle();
        args.putInt(ARG_LEVEL, level);
        args.putInt(ARG_TIMELINE_TYPE, timelineType);
        args.putSerializable(ARG_CLASS_INFO, ktClassInfo);
        TypeContentFragment fragment = new TypeContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData and every page request go through activity, so it must be set before initView
        // runs.
        activity = (JzktActivity) hostActivity;
        Bundle args = getArguments();
        if (args != null) {
            timelineType = args.getInt(ARG_TIMELINE_TYPE, 0);
            level = args.getInt(ARG_LEVEL, 0);
            // Missing arguments leave timelineType and level at 0 and classInfo null.
            classInfo = (KtClassInfo) args.getSerializable(ARG_CLASS_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_jzkt_content_list_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (JzktActivity) hostActivity;
    }

    @Override
    public void initView() {
        listView = rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);

        listView.setNestedScrollingEnabled(false);
        initData();

    }

    private int computeListHeight() {
        int statusBarHeight = AppUtils.getStatusBarHeight(activity);
        int nav_ll = 0;
        int filter_dropmenu_ll = 0;
        if (level == 0) {
            nav_ll = AppUtils.dpToPx(activity, 45);
        } else if (level == 1) {
            nav_ll = AppUtils.dpToPx(activity, 45);
            filter_dropmenu_ll = AppUtils.dpToPx(activity, 48);
        } else if (level == 2) {
            nav_ll = AppUtils.dpToPx(activity, 45);
            filter_dropmenu_ll = AppUtils.dpToPx(activity, 48);
        }
        int displayHeight = AppDroid.getInstance().displayHeight;
        int viewHeight = AppUtils.getViewHeight(listView);
        return viewHeight;
    }

    private void initAdapter() {

        // The adapter starts with a null list; rows arrive later through pageLoader.setData.
        contentAdapter = new TypeContentAdapter(activity, null, new AdapterItemListener() {
            @Override
            public int getViewType(Object item, int position) {
                // The view type is image_css as an int ("1" gives 1, "2" gives 2); an empty value
                // gives 3, and a non-numeric one makes Integer.parseInt throw
                // NumberFormatException.
                String image_css = ((TypeContentInfo) item).getImage_css();
                if (!TextUtils.isEmpty(image_css)) {
                    return Integer.parseInt(image_css);
                } else {
                    return 3;
                }
            }

            @Override
            public int getLayoutRes(int itemType) {
                // Only type 1 uses the item1 layout; types 2 and 3 both use item2.
                if (itemType == 1) {
                    return R.layout.fragment_jzkt_content_list_item1_layout;
                } else {
                    return R.layout.fragment_jzkt_content_list_item2_layout;
                }
            }
        });
        listView.setAdapter(contentAdapter);
        // The ListView shows emptyView in place of rows whenever the adapter is empty.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeContentInfo typeContentInfo = (TypeContentInfo) contentAdapter.getItem(position);
                openContent(typeContentInfo);
            }
        });
    }


    /**
     * 开启进入详情内容
     */
    private void openContent(TypeContentInfo typeContentInfo) {
        // A blank item id ends the tap with no click recorded and no screen opened.
        if (TextUtils.isEmpty(typeContentInfo.getItem_id())) {
            return;
        }
        activity.jzktLogic.recordItemClick(typeContentInfo.getItem_id());
        Intent intent = new Intent();
        // Content type "2" opens the file reader; any other value, null included, opens
        // KnowledgeActivity.
        if ("2".equals(typeContentInfo.getContent_type())) {
            intent.setClass(activity, TbsReadFileActivity.class);
        } else {
            intent.setClass(activity, KnowledgeActivity.class);
        }
        intent.putExtra("isNeedShare", true);
        intent.putExtra("image_url", typeContentInfo.getImage_url());
        intent.putExtra("title", typeContentInfo.getTitle());
        // Needs a valid selectedTabPosition in the host's ktClassList or get throws.
        intent.putExtra("content", activity.ktClassList.get(activity.selectedTabPosition).getName());
        intent.putExtra("intent_url", typeContentInfo.getContent_url());
        intent.putExtra("title", typeContentInfo.getTitle());
        startActivity(intent);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Clears the no-more-data state that onDataLoaded sets after an empty later page, so
            // load-more works again once the list restarts from the first page.
            refreshLayout.resetNoMoreData();
            pageLoader.load(true);
        }
    };
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            pageLoader.load(false);
        }
    };
    private OnPageRequestListener pageCallback = new OnPageRequestListener() {
        @Override
        public void onRequestPage(int startPosition, int pageSize) {
            requestPage(startPosition);
        }
    };

    private void requestPage(int startPosition) {
        // The type id keys both the registration with the host and the content request, and the
        // fragment registers again before every page.
        String parent_id = classInfo.getType_id();
        activity.registerFragment(parent_id, this);
        activity.jzktLogic.requestTypeContent(classInfo.getType_id(), startPosition);
    }

    private void initData() {
        // A finish duration of 0 closes the footer as soon as a load ends, without holding its
        // result on screen.
        footer.setFinishDuration(0);
        activity.setupRefreshLayout(refreshLayout, refreshListener, loadMoreListener);
        initAdapter();
        // PageLoader is built only after the adapter exists, since it drives that adapter and
        // calls pageCallback for each page.
        pageLoader = new PageLoader(contentAdapter, pageCallback);
        pageLoader.load(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.loading_view) {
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

    public void onDataLoaded(List<TypeContentInfo> list) {
        hideLoading();
        // list must be non-null, or size() throws. Empty first page: load-more is turned off since
        // there is nothing to page. Empty later page: load-more stays on but shows no more data.
        // Non-empty page: load-more is finished normally.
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
        // finishRefresh runs on every path so a pull-to-refresh never stays spinning, whichever
        // kind of load this was.
        refreshLayout.finishRefresh();

        pageLoader.setData(list);
        // An empty page still notifies the adapter so the ListView redraws and can show emptyView.
        if (list.size() == 0) {
            contentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A first-page error goes to showLoadError and a later one to a toast; both the load-more and
     * refresh animations are ended either way.
     */
    public void onLoadError(String message) {
        refreshLayout.finishLoadMore();
        if (pageLoader.isFirstPage()) {
            showLoadError(message);
        } else {
            showToast(message);
        }
        refreshLayout.finishRefresh();
        pageLoader.setData(null);
    }

    @Override
    public void requestData() {
    }
}
