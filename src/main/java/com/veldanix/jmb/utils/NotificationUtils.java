/*
 * Posts two kinds of notification through one low-importance channel: an unread-count notification
 * that carries the badge number, and a plain notification with the app icon. Each kind reuses a
 * fixed id, so a new post replaces the previous one of that kind. Both open the app's launch
 * screen when tapped.
 */
package com.veldanix.jmb.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 应用图标角标和常驻图标通知。
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "jmb_badge";
    private static final int BADGE_NOTIFICATION_ID = 10086;
    private static final int LOGO_NOTIFICATION_ID = 10087;

    /**
     * Creates the channel on every call from Android 8 onward; creating a channel that already
     * exists does not reset its settings, so repeating the call is harmless.
     */
    private static NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用通知",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    private static PendingIntent launchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // Without a launch intent an empty Intent is used, so the notification still gets a
            // content intent.
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means both notifications share one
        // PendingIntent; FLAG_IMMUTABLE satisfies the mutability flag newer Android versions
        // require.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 设置桌面图标的未读数角标（经由带数字的通知）；count 为 0 时清除。
     *
     * @param notification 已有的通知，为 null 时新建一条
     */
    public static void setBadgeCount(Notification notification, Context context, int count, int iconRes) {
        if (context == null) {
            return;
        }
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        // A zero or negative count removes the badge notification instead of posting a number.
        if (count <= 0) {
            nm.cancel(BADGE_NOTIFICATION_ID);
            return;
        }
        Notification n = notification;
        if (n == null) {
            n = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(iconRes)
                    .setContentTitle(DeviceUtils.getAppName(context))
                    .setContentText("您有" + count + "条未读消息")
                    .setNumber(count)
                    .setAutoCancel(true)
                    .setContentIntent(launchIntent(context))
                    .build();
        } else {
            // A notification passed in by the caller is reposted with only its number field
            // changed, keeping its own title and text.
            n.number = count;
        }
        nm.notify(BADGE_NOTIFICATION_ID, n);
    }

    /**
     * 应用转入后台时显示一条带应用图标的通知，点击回到应用。
     */
    public static void showLogoNotification(Context context, int iconRes) {
        if (context == null) {
            return;
        }
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        Notification n = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(DeviceUtils.getAppName(context))
                .setContentText("正在后台运行，点击返回")
                .setAutoCancel(true)
                .setContentIntent(launchIntent(context))
                .build();
        nm.notify(LOGO_NOTIFICATION_ID, n);
    }
}
