package com.veldanix.jmb.framework.ui.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 顺序 view 弹出管理队列
 */
public class ShowQueue {
    private static ShowQueue instance;

    private LinkedList viewQueue;

    private Object lock = new Object();

    // Only whether the first caller was the main page is kept, not its context, so the singleton
    // does not hold a destroyed activity.
    private boolean fromMainPage;

    public static final String HAS_SHOWED = "has_showed";
    public static final String HAS_ADDED = "has_added";
    public static final String WAITING = "waiting";
    public static final int INVALID_POSITION = -1000;

    private Map<Integer, String> viewStates;

    private int currentIndex = 0;

    private QueueCallback callback;

    private ShowQueue(Context context) {
        this.viewStates = new HashMap<>();
        this.viewQueue = new LinkedList();

        this.fromMainPage = context instanceof MainPageUIActivity;

        // Slots 0 to 29 start as WAITING, so a position outside that range has no state until
        // addView sets one.
        for (int i = 0; i < 30; i++) {
            viewStates.put(i, WAITING);
        }

        // The worker thread starts here and stops at once if slot 0 is still WAITING, so views
        // added later are not shown unless startShowing is called again.
        startShowing();
    }

    /**
     * Lazy and unsynchronized; whether the first caller's context is the main page is kept for the
     * life of the singleton.
     */
    public static ShowQueue getInstance(Context context) {
        if (instance == null) {
            instance = new ShowQueue(context);
        }
        return instance;
    }

    public void setCallback(QueueCallback callback) {
        this.callback = callback;
    }

    public void addView(int position, Object o) {
        // Views are queued only when the singleton was created with a MainPageUIActivity; otherwise
        // the call is ignored.
        if (!fromMainPage) {
            return;
        }

        synchronized (lock) {
            if (position < 0) {
                // append at the end of the queue
                viewStates.put(viewQueue.size(), HAS_ADDED);
                viewQueue.add(viewQueue.size(), o);
            } else {
                viewStates.put(position, HAS_ADDED);
                // Empty entries fill any gap up to position, so each item stays at its slot's index.
                while (viewQueue.size() <= position) {
                    viewQueue.add(null);
                }
                viewQueue.set(position, o);
            }
        }
    }


    public void startShowing() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    synchronized (lock) {

                        // A WAITING slot means nothing is queued there yet, which ends the worker
                        // thread.
                        if (TextUtils.equals(viewStates.get(currentIndex), WAITING)) {
                            break;
                        }

                        final Object o = getView(currentIndex);
                        if (o == null) {
                            // The lock is released at the end of each pass, so this retries the
                            // same index without waiting.
                            continue;
                        }

                        // a shown view blocks the queue until advance() is called
                        if (o instanceof CommonDialog) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((CommonDialog) o).show();
                                }
                            });
                            viewStates.put(currentIndex, HAS_SHOWED);
                            try {
                                // Blocks until advance() increments currentIndex and calls notify.
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else if (o instanceof RelativeLayout) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((RelativeLayout) o).setVisibility(View.VISIBLE);
                                }
                            });
                            viewStates.put(currentIndex, HAS_SHOWED);
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else if (o instanceof Integer) {
                            viewStates.put(currentIndex, HAS_SHOWED);
                            currentIndex++;
                        }

                    }
                }
            }
        }).start();
    }

    public synchronized Object getView(int position) {
        // With a non-empty queue, an index at or beyond size throws instead of returning null.
        return viewQueue.size() > 0 ? viewQueue.get(position) : null;
    }

    /**
     * Call this after the current dialog or layout is dismissed, or the queue never goes on.
     */
    public void advance() {
        synchronized (lock) {
            currentIndex++;

            lock.notify();
        }
    }

    public interface QueueCallback {
        void onShow();
        boolean canShow();
        void onHide();
        void onComplete();
    }
}
