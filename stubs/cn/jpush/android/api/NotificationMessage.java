package cn.jpush.android.api;

/**
 * Stand-in for the JPush push SDK (cn.jpush), which cannot run here: a notification as the SDK
 * hands it to the app.
 */
public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', notificationExtras='" + notificationExtras + "'}";
    }
}
