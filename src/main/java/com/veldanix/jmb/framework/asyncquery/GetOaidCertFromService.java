/*
 * Loads the certificate asset named after the package plus ".cert.pem" on a daemon thread, wraps
 * it in an OaidContentInfo marked as neither expired nor expiring soon, and hands it to the app on
 * the main thread. start runs at most one worker at a time, and stop marks the run stopped so a
 * certificate read late is discarded. A missing asset only logs a warning and sets nothing.
 */
package com.veldanix.jmb.framework.asyncquery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldanix.base_common.oaid.OaidContentInfo;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 获取 oaid 证书，获取到后交给 AppDroid.setOaidCertContent。
 * 证书取自应用 assets 中的 "包名.cert.pem"（移动安全联盟 SDK 约定的证书文件）；
 * 没有证书文件时不设置，oaid 保持为空。
 */
public class GetOaidCertFromService {

    private static final String TAG = "GetOaidCertFromService";

    private final Context context;
    private volatile boolean stopped;
    private Thread worker;

    public GetOaidCertFromService(Context context) {
        // Keeps the application context when one exists, so the background thread does not hold
        // the passed-in context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        // Calling start again does nothing while a worker is recorded, even one that has already
        // finished. Only stop clears the field and lets start run again.
        if (worker != null) {
            return;
        }
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final String pem = readCert();
                // The stopped flag is checked on the worker thread and again on the main thread,
                // since stop can be called between reading the file and the posted run.
                if (pem == null || stopped) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Also skips delivery when the application singleton is not yet set.
                        if (stopped || AppDroid.getInstance() == null) {
                            return;
                        }
                        OaidContentInfo info = new OaidContentInfo();
                        info.setKey(pem);
                        info.setHasExpire("0");
                        info.setHasExpireSoon("0");
                        AppDroid.getInstance().setOaidCertContent(info);
                    }
                });
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        // Interrupting does not abort an asset read already in progress; the stopped flag is what
        // keeps its result from being delivered.
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private String readCert() {
        InputStream in = null;
        try {
            in = context.getAssets().open(context.getPackageName() + ".cert.pem");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the asset in 4 KB chunks until end of stream and decodes it as UTF-8.
            while ((n = in.read(buffer)) != -1) {
                bo.write(buffer, 0, n);
            }
            return new String(bo.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.w(TAG, "no oaid cert: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
