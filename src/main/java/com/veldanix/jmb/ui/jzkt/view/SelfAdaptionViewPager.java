/*
 * Sizes the pager's height to one registered page. Pages are kept in pageViews by position,
 * resetHeight selects a position and requests layout, and onMeasure measures that page's view to
 * fix the pager's height.
 */
package com.veldanix.jmb.ui.jzkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager whose height follows the page it shows: each page registers its root view with
 * bindPage(view, position), and resetHeight(position) re-measures the pager to that page's height.
 * Finger swiping can be switched off with setScrollble(false).
 */
public class SelfAdaptionViewPager extends CustomViewPager {

    /**
     * Binding the same position again replaces the earlier view.
     */
    private final Map<Integer, View> pageViews = new HashMap<>();
    private int currentHeight = 0;
    private int currentPosition = 0;

    public SelfAdaptionViewPager(Context context) {
        super(context);
    }

    public SelfAdaptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        setScroll(scrollble);
    }

    /**
     * 记录某一页的根布局，用于按页面高度自适应
     */
    public void bindPage(View view, int position) {
        pageViews.put(position, view);
    }

    /**
     * 切换到 position 页时按该页内容重新计算高度（该页内容变化时也随之重新计算）
     */
    public void resetHeight(int position) {
        currentPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent is respected; the page height only replaces
        // wrap_content or AT_MOST specs.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View view = pageViews.get(currentPosition);
            if (view != null) {
                // Measuring with an UNSPECIFIED height yields the page's natural height, e.g.
                // 640px, which becomes an EXACTLY 640px spec. With no view bound the last height
                // is reused, and while that is 0 the normal measure runs.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                currentHeight = view.getMeasuredHeight();
            }
            if (currentHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
