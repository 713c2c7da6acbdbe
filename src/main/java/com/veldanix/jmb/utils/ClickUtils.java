/*
 * Wraps a click listener so that clicks arriving too soon after the last accepted one are dropped;
 * every entry point on Companion forwards to setThrottledClickListener.
 */
package com.veldanix.jmb.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：同一控件在间隔时间内的再次点击被忽略。
 * 方法放在 Companion 对象上（ClickUtils.Companion 和 ClickUtils.INSTANCE 是同一个对象）。
 */
public class ClickUtils {

    public static final Companion Companion = new Companion();

    public static final Companion INSTANCE = Companion;

    public static final class Companion {

        private Companion() {
        }

        /**
         * 给控件设置点击监听，intervalMillis 内只响应第一次点击。
         */
        public void setThrottledClickListener(View view, long intervalMillis, final View.OnClickListener listener) {
            if (view == null) {
                return;
            }
            // A null listener removes any click handling from the view instead of wrapping
            // nothing.
            if (listener == null) {
                view.setOnClickListener(null);
                return;
            }
            final long interval = intervalMillis;
            view.setOnClickListener(new View.OnClickListener() {
                // Each wrapped listener keeps its own time; -1 means nothing has been accepted
                // yet, so the first click always goes through.
                private long lastClick = -1;

                @Override
                public void onClick(View v) {
                    long now = SystemClock.elapsedRealtime();
                    // elapsedRealtime is not affected by changes to the wall clock. Example with
                    // interval 500: of clicks at 1000, 1300 and 1600, those at 1000 and 1600 run,
                    // because dropped clicks do not move lastClick.
                    if (lastClick >= 0 && now - lastClick < interval) {
                        return;
                    }
                    lastClick = now;
                    listener.onClick(v);
                }
            });
        }

        public void setOnThrottledClickListener(View view, long intervalMillis, View.OnClickListener listener) {
            setThrottledClickListener(view, intervalMillis, listener);
        }

        public void setOnThrottleClickListener(View view, long intervalMillis, View.OnClickListener listener) {
            setThrottledClickListener(view, intervalMillis, listener);
        }

        public void setSingleClickListener(View view, long intervalMillis, View.OnClickListener listener) {
            setThrottledClickListener(view, intervalMillis, listener);
        }
    }
}
