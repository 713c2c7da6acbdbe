/*
 * Reports whether the user currently allows this app to post notifications, using
 * NotificationManagerCompat; it returns false when they are blocked.
 */
package com.veldanix.jmb.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 控制通知权限的访问
 */
public class NotificationUtils2 {
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * 判断 通知权限 是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        boolean isOpened = manager.areNotificationsEnabled();
        return isOpened;
    }
}
