/*
 * Runs a task off the main thread, following the android.os.AsyncTask model. executeOnExecutor
 * runs onPreExecute on the calling thread, runs doInBackground on the executor, then posts to the
 * main looper either onPostExecute or, when cancelled or failed, onCancelled(result). Each
 * callback group delegates down its chain (for example doInBackground to downloadApk to
 * downloadGif). A task instance can run only once, and status goes PENDING, RUNNING, FINISHED.
 */
package com.veldanix.jmb.framework.asyncquery;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务基类，用法同 android.os.AsyncTask：后台线程执行 doInBackground，
 * 进度与结果回到主线程（主 Looper）上回调。
 * <p>
 * 各子类覆写的回调名不一：onPreExecute/onStart，
 * doInBackground/downloadApk/downloadGif，onPostExecute/onResultReady，
 * onCancelled/resetState。每组中前一个的默认实现调用后一个，所以子类覆写其中任意一个即可。
 */
public abstract class AsyncTaskX<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Numbers threads from 1 and makes them daemons, so idle pool threads never keep the process
     * alive.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTaskX #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * 并行执行任务的线程池
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // Four core threads, sixteen at most, with idle threads (core ones included) stopping
        // after 30 seconds. Because the queue is unbounded, extra tasks wait in it instead of
        // starting threads beyond the core four.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 16, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    /**
     * A new Handler on the main looper for each post; every callback after onPreExecute runs on
     * the main thread.
     */
    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Written by the main thread in postFinish and read in executeOnExecutor, hence volatile.
     */
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set only while doInBackground runs, so cancel(true) interrupts only a task that is running.
     */
    private volatile Thread worker;

    protected void onPreExecute() {
        onStart();
    }

    protected void onStart() {
    }

    protected Result doInBackground(Params... params) {
        return downloadApk(params);
    }

    protected Result downloadApk(Params... params) {
        return downloadGif(params);
    }

    protected Result downloadGif(Params... params) {
        return null;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
        onResultReady(result);
    }

    protected void onResultReady(Result result) {
    }

    protected void onCancelled(Result result) {
        resetState(result);
    }

    protected void resetState(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    /**
     * 在指定的 Executor 中执行；onPreExecute 在调用线程上同步执行。
     */
    public final AsyncTaskX<Params, Progress, Result> executeOnExecutor(Executor executor,
                                                                       final Params... params) {
        // Only a PENDING task can start. A second call throws, with a message that depends on
        // whether the first run is still going.
        if (status != Status.PENDING) {
            if (status == Status.RUNNING) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            }
            throw new IllegalStateException("Cannot execute task: the task has already been executed "
                    + "(a task can be executed only once)");
        }
        status = Status.RUNNING;
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    // A task cancelled before its worker starts skips doInBackground and is
                    // finished with onCancelled(null).
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } catch (Throwable t) {
                    // A thrown failure marks the task cancelled, so the main thread receives
                    // onCancelled(null) instead of onPostExecute. The failure is then rethrown on
                    // the worker thread, and the later postFinish(result) is never reached.
                    cancelled.set(true);
                    postFinish(null);
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException) t;
                    }
                    if (t instanceof Error) {
                        throw (Error) t;
                    }
                    throw new RuntimeException(t);
                } finally {
                    worker = null;
                }
                postFinish(result);
            }
        });
        return this;
    }

    private void postFinish(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Guards against delivering a second time, so at most one of onPostExecute and
                // onCancelled runs per task.
                if (status == Status.FINISHED) {
                    return;
                }
                status = Status.FINISHED;
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    /**
     * 在后台线程中调用，onProgressUpdate 会在主线程中回调
     */
    protected final void publishProgress(final Progress... values) {
        // Cancellation is checked before posting and again on the main thread, so progress
        // published around a cancel is dropped.
        if (isCancelled()) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns true only for the first cancel. Cancelling does not stop doInBackground by
        // itself: the work must check isCancelled or react to the interrupt.
        boolean changed = cancelled.compareAndSet(false, true);
        Thread t = worker;
        if (mayInterruptIfRunning && t != null) {
            t.interrupt();
        }
        return changed;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
