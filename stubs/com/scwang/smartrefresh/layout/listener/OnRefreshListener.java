/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which cannot be had here:
 * the 1.x refresh listener, receiving the 1.x RefreshLayout. It is a 2.x listener too, so the served
 * 2.x kernel calls it directly.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener extends com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);

    @Override
    default void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // A 2.x layout not also a 1.x RefreshLayout gets no callback.
        if (refreshLayout instanceof RefreshLayout) {
            onRefresh((RefreshLayout) refreshLayout);
        }
    }
}
