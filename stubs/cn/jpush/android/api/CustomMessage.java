package cn.jpush.android.api;

/**
 * Stand-in for the JPush push SDK (cn.jpush), which cannot run here: a custom (pass-through)
 * message as the SDK hands it to the app.
 */
public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', extra='" + extra + "'}";
    }
}
