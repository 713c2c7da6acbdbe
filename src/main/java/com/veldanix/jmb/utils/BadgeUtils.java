/*
 * Forwards a new unread count to NotificationUtils.setBadgeCount, passing null in place of the
 * push extras.
 */
package com.veldanix.jmb.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * 推送到达后更新桌面图标的未读数角标。
 */
public class BadgeUtils {

    /**
     * @param extras 推送附带的数据（保留参数）
     * @param count  未读数，0 时清除角标
     */
    public static void updateBadge(Bundle extras, Context context, int count, int iconRes) {
        NotificationUtils.setBadgeCount(null, context, count, iconRes);
    }
}
