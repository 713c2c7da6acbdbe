/*
 * Shows one guide category's content as a paged list inside GrowthGuideActivity. initView sizes
 * the empty view from the tab depth, then setupRefresh wires pull-to-refresh and load-more to a
 * PageLoader. Each page request goes through loadPage, which registers this fragment with the
 * activity under the category's type id and asks the activity's jzktLogic for that page. Responses
 * come in through the public showList and showError, which settle the refresh layout before
 * passing the list, or null, to the PageLoader. Tapping an item opens a reader or knowledge
 * screen, chosen by its content type.
 */
package com.veldanix.jmb.ui.growthrecord.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.ui.growthrecord.GrowthGuideActivity;
import com.veldanix.jmb.ui.growthrecord.view.RecommendAdapter;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class GrowthGuideTypeContentFragment extends NetHandlerFragment {

    /**
     * newInstance writes these argument keys and onCreate reads them back.
     */
    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";
    private static final String KT_CLASS_INFO_KEY = "KtClassInfo";
    private static final String LEVEL_KEY = "level";

    /**
     * Assigned from hostActivity in both onCreate and onActivityCreated. The cast means a non-null
     * host of any other type throws ClassCastException.
     */
    private GrowthGuideActivity activity;


    private LinearLayout emptyView;
    private TextView emptyText;
    private MyListView listView;
    private RecommendAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private PageLoader dataLoader;


    /**
     * These defaults stay in place when no arguments are set. classInfo then stays null, and
     * loadPage dereferences it, so the fragment must be built through newInstance.
     */
    private int timelineType = 0;
    private int level = 0;
    private KtClassInfo classInfo;
    public static final String FRAGMENT_TAG = "TypeContentFragment";

    /**
     * A pull clears the footer's no-more-data state, so load-more works again after an earlier end
     * of list, then reloads from the first page.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // The class-qualified this is needed because the callback parameter shadows the field
            // of the same name.
            GrowthGuideTypeContentFragment.this.refreshLayout.resetNoMoreData();
            dataLoader.load(true);
        }
    };

    /**
     * Load-more asks the PageLoader for the page after the last one it has.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
           dataLoader.load(false);
        }
    };


    /**
     * 数据加载回调
     */
    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        // The PageLoader calls this with the page to fetch. The size is ignored, because the
        // request carries only the page number.
        @Override
        public void onRequestPage(int page, int size) {
            GrowthGuideTypeContentFragment.this.loadPage(page);
        }
    };

    /**
     * Parameter order is level, timeline type, class info. This differs from
     * GrowthGuideTypeFragment.newInstance, so check the order at call sites.
     */
    public static GrowthGuideTypeContentFragment newInstance(int level, int timeLineType, KtClassInfo classInfo) {
        Bundle args = new Bundle();

        args.putInt(LEVEL_KEY, level);
        args.putInt(ARG_TIMELINE_TYPE_KEY, timeLineType);
        args.putSerializable(KT_CLASS_INFO_KEY, classInfo);

        GrowthGuideTypeContentFragment fragment = new GrowthGuideTypeContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GrowthGuideActivity) hostActivity;
        Bundle args = getArguments();
        if (args != null) {
            timelineType = args.getInt(ARG_TIMELINE_TYPE_KEY, 0);
            level = args.getInt(LEVEL_KEY, 0);
            classInfo = (KtClassInfo) args.getSerializable(KT_CLASS_INFO_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_growth_type_content_list_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reassigned here so the field holds hostActivity as it stands once the activity is
        // created.
        activity = (GrowthGuideActivity) hostActivity;
    }

    @Override
    public void initView() {
        listView = rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);



        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);

        // Nested scrolling is off so the list does not pass scroll events to an enclosing
        // scrolling parent.
        listView.setNestedScrollingEnabled(false);
        // The empty view gets an explicit height from computeListHeight, which depends on how many
        // tab rows sit above this level.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, computeListHeight());


        emptyView.setLayoutParams(params);

        // Must run after the views above are found, because setupRefresh uses footer,
        // refreshLayout and, through setupAdapter, listView.
        setupRefresh();
    }

    /**
     * Height is displayHeight minus the status bar and the tab rows stacked above this level. With
     * 45dp = 135px and 48dp = 144px, level 2 takes off 135 + 2 × 144 = 423px. Any level other than
     * 0, 1 or 2 takes off only the status bar.
     */
    private int computeListHeight() {
        int systemHeight = AppUtils.getStatusBarHeight(activity);

        int level1Height = 0;
        int level2Height = 0;
        int level3Height = 0;
        if (level == 0) {
            level3Height = AppUtils.dpToPx(activity, 45);
        } else if (level == 1) {
            level2Height = AppUtils.dpToPx(activity, 45) + AppUtils.dpToPx(activity, 48);
        } else if (level == 2) {

            level1Height = AppUtils.dpToPx(activity, 45) + AppUtils.dpToPx(activity, 48) * 2;
        }

        // Example: a displayHeight of 1920, a status bar of 72 and level 1 at density 3 gives 1920
        // - 72 - (135 + 144) = 1569.
        int height = AppDroid.getInstance().displayHeight - systemHeight -  level3Height - level1Height - level2Height;

        return height;
    }

    private void setupAdapter() {

        adapter = new RecommendAdapter(activity, R.layout.fragment_growth_type_content_list_item_layout);


        listView.setAdapter(adapter);
        // With an empty view set, the list shows emptyView in its place whenever the adapter has
        // no items.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeContentInfo item = adapter.getItem(position);

                openItemDetail(item);

            }
        });

    }


    /**
     * 打开内容详情
     */
    private void openItemDetail(TypeContentInfo typeContentInfo) {
        Intent intent = new Intent();
        // Items without an item id are ignored and no screen opens.
        if (TextUtils.isEmpty(typeContentInfo.getItem_id())) {
            return;
        }

        // A content type of "2" opens TbsReadFileActivity. Any other value, including null, opens
        // KnowledgeActivity.
        if ("2".equals(typeContentInfo.getContent_type())) {
            intent.setClass(activity, TbsReadFileActivity.class);
        } else {
            intent.setClass(activity, KnowledgeActivity.class);
        }

        intent.putExtra("isNeedShare", true);
        intent.putExtra("image_url", typeContentInfo.getImage_url());
        intent.putExtra("title", typeContentInfo.getTitle());
        // The category name comes from the activity's currently selected class, so
        // selectedTabPosition must be a valid index into classInfos.
        intent.putExtra("content", activity.classInfos.get(activity.selectedTabPosition).getName());
        intent.putExtra("intent_url", typeContentInfo.getContent_url());
        // The "title" extra is written a second time here, so the receiving screen gets this fixed
        // label. The article title still travels as share_title.
        intent.putExtra("title", "内容详情");
        intent.putExtra("share_title", typeContentInfo.getTitle());
        intent.putExtra("from_growth_model", true);
        startActivity(intent);

    }

    /**
     * 加载数据
     */
    private void loadPage(int page) {

        String typeId = classInfo.getType_id();


        // Runs before every page request, including refreshes, so the activity always holds this
        // fragment under the current type id.
        activity.registerFragment(typeId, this  );
        // The page number comes straight from the PageLoader. The third argument is always "1".
        activity.jzktLogic.requestTypeContent(classInfo.getType_id(), page, "1");
    }

    /**
     * 设置分页(包含刷新和加载更多)
     */
    private void setupRefresh() {
        // A zero finish duration makes the footer close as soon as a load finishes.
        footer.setFinishDuration(0);

        activity.setupRefreshLayout(refreshLayout, refreshListener, loadMoreListener);

        // The adapter must exist before the PageLoader is built, because the loader is given it.
        setupAdapter();

        dataLoader = new PageLoader<TypeContentInfo>(adapter, pageListener);
        // This first load(true) triggers the first onRequestPage. requestData does not start a
        // load, because initData is empty.
        dataLoader.load(true);

    }
    @Override
    public void requestData() {
        initData();
    }

    public void initData() {

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A click on the loading/error view retries from the first page.
        if (view.getId() == R.id.loading_view) {
                dataLoader.load(true);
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

    public void showList(List<TypeContentInfo> list) {
        hideLoading();
        // An empty first page turns load-more off entirely. An empty later page keeps it on but
        // shows that no more data exists. A non-empty page re-enables it. The list must not be
        // null.
        if (list.size() == 0) {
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

        dataLoader.onLoadFinished(list);
        // An empty result gets an extra notifyDataSetChanged so the list updates and can switch to
        // its empty view.
        if (list.size()==0)  {
            adapter.notifyDataSetChanged();
        }

    }

    public void showError(String error) {

        refreshLayout.finishLoadMore();

        // A failed first page replaces the content with the load-error view. A failed later page
        // only shows a toast and keeps the rows already loaded.
        if (dataLoader.isFirstPage()) {
            showLoadError(error);
        } else {
            showToast(error);
        }

        refreshLayout.finishRefresh();

        // Passing null tells the PageLoader that the request ended without data.
        dataLoader.onLoadFinished(null);

    }

}
