/*
 * Gathers list setup so the calls can come in any order. The empty view and refresh listener are
 * kept in fields and applied again once the adapter or the refresh layout arrives. The
 * RecyclerView comes from the constructor, and without one setAdapter does nothing. Refresh is
 * enabled only when a refresh listener exists, and load-more only when both its flag and its
 * listener are given.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 列表辅助类：给 RecyclerView 设置纵向布局、适配器和空视图，并把下拉刷新、上拉加载绑定到 SmartRefreshLayout。
 */
public class RecyclerHelper {

    protected final Context context;
    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;
    protected OnRefreshListener refreshListener;
    protected View emptyView;

    public RecyclerHelper(Context context) {
        this(context, null);
    }

    public RecyclerHelper(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * 设置适配器，未设置布局管理器时使用纵向 LinearLayoutManager
     *
     * @param fixedSize 列表项尺寸是否固定（RecyclerView.setHasFixedSize）
     */
    public void setAdapter(RecyclerView.Adapter adapter, boolean fixedSize) {
        if (recyclerView == null) {
            return;
        }
        // An existing layout manager, for example one set in XML, is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setHasFixedSize(fixedSize);
        recyclerView.setAdapter(adapter);
        // Reapplies a stored empty view so that it is checked against the adapter just set.
        if (emptyView != null) {
            setEmptyView(emptyView);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Only RecyclerViewSupportEmpty can show an empty view. For a plain RecyclerView the view
        // is only remembered.
        if (recyclerView instanceof RecyclerViewSupportEmpty) {
            ((RecyclerViewSupportEmpty) recyclerView).setEmptyView(emptyView);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        // If no refresh layout is bound yet, setRefreshLayout applies this listener later.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(listener != null);
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * 绑定刷新布局
     *
     * @param loadMoreEnabled  是否允许上拉加载
     * @param loadMoreListener 上拉加载回调，可为 null
     */
    public void setRefreshLayout(SmartRefreshLayout refreshLayout, boolean loadMoreEnabled,
                                 OnLoadMoreListener loadMoreListener) {
        this.refreshLayout = refreshLayout;
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnableRefresh(refreshListener != null);
        // A null listener only disables the feature and does not remove a listener already set on
        // the layout. The same is true for a null load-more listener.
        if (refreshListener != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        refreshLayout.setEnableLoadMore(loadMoreEnabled && loadMoreListener != null);
        if (loadMoreListener != null) {
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
    }

    public void bindRefreshLayout(SmartRefreshLayout refreshLayout, boolean loadMoreEnabled,
                                  OnLoadMoreListener loadMoreListener) {
        // bindRefreshLayout and bindLoadMore are aliases of this call and behave identically.
        setRefreshLayout(refreshLayout, loadMoreEnabled, loadMoreListener);
    }

    public void bindLoadMore(SmartRefreshLayout refreshLayout, boolean loadMoreEnabled,
                             OnLoadMoreListener loadMoreListener) {
        setRefreshLayout(refreshLayout, loadMoreEnabled, loadMoreListener);
    }
}
