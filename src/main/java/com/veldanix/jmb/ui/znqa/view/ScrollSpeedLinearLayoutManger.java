package com.veldanix.jmb.ui.znqa.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition can be slowed down, so that scrolling to a new
 * chat message is easy to follow.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    private static final float DEFAULT_MILLISECONDS_PER_INCH = 25F;
    private static final float SLOW_MILLISECONDS_PER_INCH = 100F;

    private float millisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    /**
     * 使用较慢的滚动速度
     */
    public void applyScrollSpeed() {
        millisecondsPerInch = SLOW_MILLISECONDS_PER_INCH;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
