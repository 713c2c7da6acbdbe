/*
 * Shows one content type as an auto-playing banner pager above a paged recycler list. initView
 * calls initRecyclerView, which wires refresh and load-more through a ListPageHelper, builds a
 * JzktTuijianListAdapter and loads the first list page. It then asks jzktLogic once for the
 * banners. List pages follow the same path as the plain list fragment: PageLoader calls
 * pageCallback, requestPage registers with the host and requests items, and onDataLoaded or
 * onLoadError close each load. Banners arrive through onBannersLoaded; auto-play starts when they
 * are shown and on each resume, and stops in onStop only for level 0 and timelineType 0.
 */
package com.veldanix.jmb.ui.jzkt.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.transformersviewpager.CyclePageTransformer;
import com.veldanix.jmb.ui.jzkt.transformersviewpager.LunboPagerAdapter;
import com.veldanix.jmb.ui.jzkt.transformersviewpager.SimpleViewPager;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class TypeContentWithViewPagerFragment extends NetHandlerFragment {
    public static final String TAG = "TypeContentFragment";
    private static final String ARG_TIMELINE_TYPE = "ARG_TIMELINE_TYPE";
    private static final String ARG_CLASS_INFO = "KtClassInfo";
    private static final String ARG_LEVEL = "level";

    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private SimpleViewPager viewPager;
    private RecyclerViewSupportEmpty recyclerView;
    private ListPageHelper recyclerHelper;
    private LinearLayout emptyView;
    private TextView emptyText;
    private LunboPagerAdapter pagerAdapter;
    private JzktTuijianListAdapter listAdapter;
    private JzktActivity activity;
    private int timelineType = 0;
    private int level = 0;
    private KtClassInfo classInfo;
    private PageLoader pageLoader;

    /**
     * classInfo comes only from these arguments, and initView and requestPage both read its type
     * id, so a fragment built any other way throws NullPointerException once its views are set up.
     */
    public static TypeContentWithViewPagerFragment newInstance(int level, int timelineType, KtClassInfo ktClassInfo) {

        Bundle args = new Bundle();
        args.putInt(ARG_LEVEL, level);
        args.putInt(ARG_TIMELINE_TYPE, timelineType);
        args.putSerializable(ARG_CLASS_INFO, ktClassInfo);
        TypeContentWithViewPagerFragment fragment = new TypeContentWithViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before initView, which uses it for the first page and for the
        // banner request.
        activity = (JzktActivity) hostActivity;
        Bundle args = getArguments();
        if (args != null) {
            timelineType = args.getInt(ARG_TIMELINE_TYPE, 0);
            level = args.getInt(ARG_LEVEL, 0);
            classInfo = (KtClassInfo) args.getSerializable(ARG_CLASS_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_jzkt_content_viewpager_list_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (JzktActivity) hostActivity;
    }

    @Override
    public void initView() {
        viewPager = rootView.findViewById(R.id.simpleViewPager);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        emptyText = rootView.findViewById(R.id.empty_tv);
        refreshLayout =rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);

        recyclerView.setNestedScrollingEnabled(false);
        initRecyclerView();
        // Banners are requested once here; pull-to-refresh reloads only the list, not the banners.
        activity.jzktLogic.requestBannerList(classInfo.getType_id());

    }

    /**
     * Height left for the content below the bars: displayHeight minus the status bar, 45dp nav and 0,
     * 48 or 96dp of filter rows by level (level 2 counts two rows).
     */
    private int computeViewPagerHeight() {
        int statusBarHeight = AppUtils.getStatusBarHeight(activity);
        int viewPagerHeight = 0;
        int nav_ll = 0;
        int filter_dropmenu_ll = 0;
        // A level outside 0 to 2 leaves both bar heights at 0, so only the status bar is
        // subtracted.
        if (level == 0) {
            nav_ll = AppUtils.dpToPx(activity, 45);
        } else if (level == 1) {
            nav_ll = AppUtils.dpToPx(activity, 45);
            filter_dropmenu_ll = AppUtils.dpToPx(activity, 48);
        } else if (level == 2) {
            nav_ll = AppUtils.dpToPx(activity, 45);
            filter_dropmenu_ll = AppUtils.dpToPx(activity, 48) * 2;
        }
        // With displayHeight 1920, status bar 60, nav 135 and one 144 filter row at level 1:
        // 1920-60-0-135-144 = 1581.
        return AppDroid.getInstance().displayHeight - statusBarHeight - viewPagerHeight - nav_ll - filter_dropmenu_ll;
    }

    private void showBanners(List<TypeContentInfo> datas) {

        // Each call builds a new adapter and transformer, replacing any earlier banner set rather
        // than adding to it.
        pagerAdapter = new LunboPagerAdapter(activity, datas, viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(new CyclePageTransformer(viewPager, activity));
        viewPager.startAutoPlay(true);
    }

    private void initRecyclerView() {
        // 0 closes the footer right after each load ends.
        footer.setFinishDuration(0);
        // The listener fields passed here are already set, because field initialisers run when the
        // fragment is constructed, before any lifecycle method.
        recyclerHelper = new ListPageHelper(getActivity(), recyclerView);
        recyclerHelper.setOnRefreshListener(refreshListener);
        recyclerHelper.setRefreshLayout(refreshLayout, true, loadMoreListener);

        // Created with a null list and the host activity as context, which the adapter's click
        // handling casts to JzktActivity.
        listAdapter = new JzktTuijianListAdapter(activity, null, new AdapterItemListener() {
            @Override
            public int getViewType(Object item, int position) {
                // "1" or "2" in image_css become types 1 and 2, an empty value becomes the
                // text-only type 3, and a non-numeric value throws NumberFormatException.
                String image_css = ((TypeContentInfo) item).getImage_css();
                if (!TextUtils.isEmpty(image_css)) {
                    return Integer.parseInt(image_css);
                } else {
                    return 3;
                }
            }

            @Override
            public int getLayoutRes(int itemType) {
                // Type 1 uses item1; types 2 and 3 share item2, which JzktTuijianListAdapter
                // reshapes: a one-line title with a scaled image for 2, the image hidden for 3.
                if (itemType == 1) {
                    return R.layout.fragment_jzkt_content_list_item1_layout;
                } else {
                    return R.layout.fragment_jzkt_content_list_item2_layout;
                }
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, AppUtils.dpToPx(activity, 10)));
        recyclerHelper.setAdapter(listAdapter, false);


        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                computeViewPagerHeight());

        emptyView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerHelper.setEmptyView(emptyView);

        // pageLoader drives listAdapter, so it is created after the adapter is set on the helper.
        pageLoader = new PageLoader(listAdapter, pageCallback);
        pageLoader.load(true);

    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Clears the no-more-data mark that onDataLoaded sets after an empty later page, so
            // load-more works again after the reload.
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
        // The type id keys both the host registration and the content request; registration
        // repeats on every page.
        String parent_id = classInfo.getType_id();
        activity.registerFragment(parent_id, this);
        activity.jzktLogic.requestTypeContent(classInfo.getType_id(), startPosition);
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
        // viewPager is null until initView runs, so auto-play only resumes once the views exist.
        if (viewPager != null) {
            viewPager.startAutoPlay(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Auto-play is paused on stop only for level 0 with timelineType 0; on other fragments the
        // pager keeps its auto-play state until onResume starts it again.
        if (this.level == 0 && timelineType == 0) {
            if (null != viewPager)
                viewPager.stopAutoPlay();
        }
    }

    public void onDataLoaded(List<TypeContentInfo> list) {
        hideLoading();
        // list must be non-null. An empty first page disables load-more; an empty later page keeps
        // it on but marks no more data; otherwise load-more finishes normally.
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
        // Refresh is finished on every path, so a pull never stays spinning.
        refreshLayout.finishRefresh();

        pageLoader.setData(list);
        // Unlike the plain list fragment, this always notifies after setData, whether or not the
        // page is empty.
        pageLoader.notifyDataChanged();
    }

    public void onLoadError(String message) {

        refreshLayout.finishLoadMore();
        // A first-page error goes to showLoadError and a later one to a toast; load-more and
        // refresh are ended on both paths.
        if (pageLoader.isFirstPage()) {
            showLoadError(message);
        } else {
            showToast(message);
        }
        refreshLayout.finishRefresh();
        pageLoader.setData(null);
    }

    public void onBannersLoaded(List<TypeContentInfo> list) {
        // Each banner list that arrives replaces the pager adapter and restarts auto-play.
        showBanners(list);
    }

    @Override
    public void requestData() {
    }
}
