// Stand-in for the BeiZi ads SDK (com.beizi.fusion), which cannot be had or run here.
// No ad is shown: right after creation the listener hears onAdFailedToLoad, so the app goes on.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class SplashAd {

    /** Error code reported when there is no ad to show. */
    public static final int ERROR_NO_AD = 3;

    public interface SplashClickEyeListener {
        void isSupportSplashClickEye(boolean isSupport);

        void onSplashClickEyeAnimationFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean canceled;

    public SplashAd(Context context, View adContainer, String adUnitId, AdListener listener, long timeout) {
        this.listener = listener;
        // Posted so that the caller finishes its own setup before it hears the answer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled && SplashAd.this.listener != null) {
                    SplashAd.this.listener.onAdFailedToLoad(ERROR_NO_AD);
                }
            }
        });
    }

    public void setSplashClickEyeListener(SplashClickEyeListener listener) {
    }

    public void cancel(Context context) {
        canceled = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
