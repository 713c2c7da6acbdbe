/*
 * Counts elapsed seconds in one shared instance. An RxJava interval ticks once a second, delivers
 * on the main thread and stores each value in seconds. start continues from the stored count,
 * pause cancels the subscription but keeps the count, and reset clears both so the next start
 * begins at zero.
 */
package com.veldanix.jmb.ui.main.knowledge;

import com.veldanix.jmb.framework.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SecondTimer {
    private long seconds = 0;

    private static SecondTimer instance;

    private Disposable disposable;

    public static SecondTimer getInstance() {
        if (instance == null) {
            instance = new SecondTimer();
        }
        return instance;
    }

    public void start() {
        // A live subscription means the timer is already running, so start returns without making
        // a second one.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        // The emission count is chosen so the last value, seconds + end - 1, is Long.MAX_VALUE - 1
        // and cannot overflow.
        long end = Long.MAX_VALUE - seconds;

        // There is no initial delay, so after a pause at 5 the first tick emits 5 again at once
        // and then 6 a second later.
        Observable.intervalRange(seconds, end, 0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                onTick(aLong);
            }

            public void onTick(Long aLong) {
                seconds = aLong;

                Logger.d("startTimer", "----" + aLong);

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public long getSeconds() {
        return seconds;
    }

    public void pause() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    public void reset() {
        this.seconds = 0;
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        // Clearing the field lets the next start pass its guard and subscribe anew.
        disposable = null;
    }
}
