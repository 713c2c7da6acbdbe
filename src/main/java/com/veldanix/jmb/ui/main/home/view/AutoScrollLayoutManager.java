/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a slower scroll. Each call builds a new
 * LinearSmoothScroller that asks this manager for the scroll direction and spends 50/density ms
 * per pixel, then starts it toward the requested position.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 类描述: 实现智能滚动布局管理器
 */

public class AutoScrollLayoutManager extends LinearLayoutManager {

    public AutoScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's direction toward targetPosition, which the scroller
                // needs while that item still has no view.
                return AutoScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // At density 2 this is 25 ms per pixel, so covering 100 px takes about 2.5 s.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                //返回滑动一个pixel需要多少毫秒，调整这里使滚动变慢
                return 50f / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
