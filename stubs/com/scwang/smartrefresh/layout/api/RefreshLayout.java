/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which cannot be had here:
 * the 1.x name of the refresh layout interface. The served 2.x kernel
 * (com.scwang.smart.refresh.layout) does the work; this only adds the old name and the 1.x
 * listener setters, so that lambdas get the 1.x RefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {

    default RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener((com.scwang.smart.refresh.layout.listener.OnRefreshListener) listener);
        return this;
    }

    default RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        setOnLoadMoreListener((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) listener);
        return this;
    }
}
