/*
 * Passes an item click on to onValidItemClick only when more than CLICK_INTERVAL_MS has gone by
 * since the last click that was passed on.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.view.View;
import android.widget.AdapterView;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    public static final int CLICK_INTERVAL_MS = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime, so of clicks at t, t+600 and t+1100 ms, the
        // first and third pass.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onValidItemClick(view, position);
        }
        // 如果在1秒内连续点击，则忽略后续的点击
    }

    public abstract void onValidItemClick(View view, int position);
}
