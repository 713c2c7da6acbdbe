/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which cannot be had here:
 * the 1.x load-more listener, receiving the 1.x RefreshLayout. It is a 2.x listener too, so the
 * served 2.x kernel calls it directly.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener extends com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {

    void onLoadMore(@NonNull RefreshLayout refreshLayout);

    @Override
    default void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // A layout that is only a 2.x RefreshLayout is dropped here, so the 1.x onLoadMore never
        // runs.
        if (refreshLayout instanceof RefreshLayout) {
            onLoadMore((RefreshLayout) refreshLayout);
        }
    }
}
