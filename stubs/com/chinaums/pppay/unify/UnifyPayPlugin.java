/*
 * Stand-in for the China UMS unified pay SDK (com.chinaums.pppay), which cannot be had here.
 * No payment app can be reached, so every request is answered "1000" (cancelled, unpaid) to the
 * listener, on the main thread. Only a test's own call to setTestResult can make it answer
 * otherwise (for example "0000", paid); nothing in the app or its settings does.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {

    public static final String RESULT_CANCELLED = "1000";
    public static final String RESULT_CANCELLED_INFO = "用户取消支付";

    private static UnifyPayPlugin instance;

    private static String testResultCode = RESULT_CANCELLED;
    private static String testResultInfo = RESULT_CANCELLED_INFO;

    private UnifyPayListener listener;
    private UnifyPayRequest lastRequest;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    /**
     * For tests only: the answer later requests get. Pass null to go back to "cancelled".
     */
    public static synchronized void setTestResult(String resultCode, String resultInfo) {
        testResultCode = resultCode == null ? RESULT_CANCELLED : resultCode;
        testResultInfo = resultCode == null ? RESULT_CANCELLED_INFO : resultInfo;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /**
     * The last request sent, so a test can see what the app asked to pay.
     */
    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
        final String code;
        final String info;
        synchronized (UnifyPayPlugin.class) {
            code = testResultCode;
            info = testResultInfo;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnifyPayListener current = listener;
                if (current != null) {
                    current.onResult(code, info);
                }
            }
        });
    }

    public void clean() {
        listener = null;
    }
}
