/*
 * Finishes the activity after a period with no activity. The constructor starts the countdown,
 * each onActivity call restarts it, and shutdown cancels it. All work runs on the main looper.
 */
package com.veldanix.cid_ocr_library.cid.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 拍摄页面长时间（5 分钟）没有识别活动时关闭页面。
 */
public final class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms; the L suffix makes the product a long.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** 有识别活动，重新计时 */
    public void onActivity() {
        // Removing the old callback first means at most one finish is ever pending.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishRunnable);
    }
}
