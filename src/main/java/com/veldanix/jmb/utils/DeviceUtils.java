/*
 * Reads this app's own package data through PackageManager, turning lookup failures and null
 * contexts into fixed defaults, and builds shareable file URIs.
 */
package com.veldanix.jmb.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用和设备信息：版本名、版本号、应用名，以及分享文件用的 Uri。
 */
public class DeviceUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package record; a missing package yields null, which the
            // getters below turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "jmb";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // A null context and a blank label both fall back to "jmb", so callers always get
        // non-empty text.
        return label == null || label.length() == 0 ? "jmb" : label.toString();
    }

    /**
     * 分享文件用的 Uri：优先经 FileProvider（authority 为 包名.fileprovider），未配置时用 file:// 地址。
     */
    public static Uri getFileUri(Context context, File file) {
        try {
            // The authority must match a FileProvider declared with this package name plus
            // ".fileprovider". If that provider is missing or the file lies outside its configured
            // paths, the exception is caught and a plain file Uri is returned.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }
}
