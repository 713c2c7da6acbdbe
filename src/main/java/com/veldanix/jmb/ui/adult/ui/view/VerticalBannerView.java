/*
 * Shows one tip view at a time from a VaccineBannerAdapter. Once started, it moves to the next tip
 * every INTERVAL by reposting a single Runnable on its own message queue. Data changes send it
 * back to the first tip. start() does nothing unless the adapter holds at least two tips, and
 * stop() or detaching removes the pending post.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 竖直滚动的提醒条：每次显示适配器中的一条，start 后每 3 秒换下一条，stop 停止。
 */
public class VerticalBannerView extends FrameLayout implements VaccineBannerAdapter.OnDataChangedListener {

    /**
     * Delay between tips, in milliseconds.
     */
    private static final long INTERVAL = 3000;

    private VaccineBannerAdapter adapter;
    private int position;
    private boolean started;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // If the list became empty while scrolling, the runnable ends without reposting
            // itself, so scrolling stops.
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            // Wraps around: with 3 tips the order is 0, 1, 2, 0.
            position = (position + 1) % adapter.getCount();
            showCurrent();
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this view for data changes and shows the first tip right away.
     */
    public void setAdapter(VaccineBannerAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        position = 0;
        showCurrent();
    }

    private void showCurrent() {
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            addView(adapter.getView(this, position));
        }
    }

    /** 开始滚动（多于一条时） */
    public void start() {
        // Removes any pending post first, so calling start twice never runs two chains at once.
        stop();
        if (adapter != null && adapter.getCount() > 1) {
            started = true;
            postDelayed(nextRunnable, INTERVAL);
        }
    }

    /** 停止滚动 */
    public void stop() {
        started = false;
        removeCallbacks(nextRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending post so the runnable does not run after the view leaves the window.
        removeCallbacks(nextRunnable);
    }
}
