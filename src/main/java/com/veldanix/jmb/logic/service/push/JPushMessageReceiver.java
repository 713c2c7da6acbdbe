/*
 * Receives push-service broadcasts and acts on them according to the intent action. Registration,
 * custom-message, rich-push and connection actions are only logged. For a received notification,
 * the badge is refreshed and, while the user is logged in and the app is running, a few payload
 * types act at once: forced exit, the 1002 screens and payment results. For an opened
 * notification, handleOpenedNotification routes on the JSON "type" and "subType" fields to a
 * screen. Both paths share AppDroid.getInstance().notificationCount: it goes up on every broadcast
 * of any action and goes down when a notification is opened. A login is treated as present when
 * the stored token is non-empty.
 */
package com.veldanix.jmb.logic.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.BadgeUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.kotlin.appointment.NewMessageAndGuideActivity;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnNewOpenActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmOrderDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.feedback.FeedBackActivity2;
import com.veldanix.jmb.ui.xgjz.XgPatientActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = "JPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Logs every extra before dispatch; bundleToString reads the two known non-string keys
        // with their own types.
        Logger.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        // Incremented before the action is checked, so registration and connection broadcasts
        // raise the count as well.
        AppDroid.getInstance().notificationCount++;
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            String keyString = bundle.getString("cn.jpush.android.MESSAGE");
            // A non-empty custom message is only logged above; nothing further is done with it.
            if (StringUtils.isEmpty(keyString)) {
                return;
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 增加个判断， 判断是否已登录。未登录的话，直接忽略掉。
            if (TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
                // Without a token the notification is dropped before the badge refresh, although
                // the count was already raised above.
                return;
            }
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的系统通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            // The badge shows the count as it stands after this broadcast's increment.
            BadgeUtils.updateBadge(bundle, AppDroid.getInstance().getApplicationContext(), AppDroid.getInstance().notificationCount, R.drawable.logo);
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            String message = bundle.getString("cn.jpush.android.ALERT");
            // With no JSON payload, only the badge refresh happens.
            if (StringUtils.isEmpty(extra)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(extra);
                // optString returns "" for a missing key, so the string comparisons below simply
                // fail instead of throwing.
                String type = jsonObject.optString("type");
                String fchildno = jsonObject.optString("fchildno");
                String subType = jsonObject.optString("subType");
                jsonObject.optString("child_code");
                // While the app is not running, receiving a notification starts nothing; any
                // navigation waits until the user opens it.
                if (!AppDroid.getInstance().isAppRunning()) {
                    return;
                }

                // A forced exit reopens the main page with the "force_exit" flag and skips all
                // other handling.
                if ("force_exit".equals(type)) {
                    Intent force_Intent = new Intent(context, MainPageUIActivity.class);
                    force_Intent.putExtra("force_exit", true);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // non-activity context; CLEAR_TOP removes the activities above an existing
                    // main page.
                    force_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(force_Intent);
                    return;
                }

                Intent intent1 = new Intent();
                if ("1002".equals(type)) {
                    if (!AppDroid.getInstance().isAppRunning()) {
                        Intent appdroidisExit = new Intent(context, MainPageUIActivity.class);
                        appdroidisExit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(appdroidisExit);
                        return;
                    }
                    // Subtype 1002_1 opens the message page with msgType "1011" for the child in
                    // "fchildno".
                    if (TextUtils.equals("1002_1", subType)) {
                        Intent msgIntent = new Intent(context, NewMessageAndGuideActivity.class);
                        msgIntent.putExtra("msgType", "1011");
                        msgIntent.putExtra("child_code", fchildno);
                        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(msgIntent);
                    } else if (TextUtils.equals("1002_2", subType)) {
                        // 仅当首页在最上层时显示成人页面
                        if (TextUtils.equals(AppDroid.getInstance().getTopActivityName(), "com.veldanix.jmb.ui.main.MainPageUIActivity")) {
                            Intent msgIntent = new Intent(context, MainPageUIActivity.class);
                            msgIntent.putExtra("isNeedToShowAdult", true);
                            msgIntent.putExtra("child_code", fchildno);
                            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(msgIntent);
                        }
                    } else if (TextUtils.equals("1002_3", subType)) {
                        // Subtype 1002_3 opens the patient screen with type "1"; any other 1002
                        // subtype starts nothing.
                        Intent msg_intent = new Intent(context, XgPatientActivity.class);
                        msg_intent.putExtra("type", "1");
                        msg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(msg_intent);
                    }
                } else if ("1004".equals(type) || "1010".equals(type)) {
                    // 支付成功：首页在运行时发广播，否则交给工具类处理
                    if (StringUtils.isActivityRunning(MainPageUIActivity.class, context)) {
                        // The broadcast carries the type, the alert text, the child code and the
                        // notification id under the action "pay.success.ACTION", so a listener for
                        // that action receives the whole result.
                        intent1.putExtra("type", type);
                        intent1.putExtra("message", message);
                        intent1.putExtra("child_code", fchildno);
                        intent1.putExtra("notifactionId", notifactionId);
                        intent1.setAction("pay.success.ACTION");
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach components
                        // of packages that are in the stopped state.
                        intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.sendBroadcast(intent1);
                    } else {
                        StringUtils.showPayNotification(context, type, message, fchildno, notifactionId);
                    }
                }

            } catch (JSONException e1) {
                // A malformed payload is only printed; the receiver returns normally and the badge
                // update above stays in effect.
                e1.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 用户点击打开了系统通知");
            // The login check, count decrement and routing all happen in handleOpenedNotification.
            handleOpenedNotification(context, bundle);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Logger.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is logged and otherwise ignored.
            Logger.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 处理打开的 消息
     *
     * @param extras
     */
    private void handleOpenedNotification(Context context, Bundle extras) {
        // Without a token, a tap changes neither the count nor the badge.
        if (TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
            return;
        }
        // Decrements with a floor of zero: a count of 3 becomes 2, a count of 0 stays 0, and a
        // negative value is reset to 0.
        if (AppDroid.getInstance().notificationCount > 0) {
            AppDroid.getInstance().notificationCount--;
        } else {
            AppDroid.getInstance().notificationCount = 0;
        }
        // Refreshes the badge with the decremented count before the payload is examined, so a tap
        // on a payload-less notification still updates it.
        BadgeUtils.updateBadge(extras, AppDroid.getInstance().getApplicationContext(), AppDroid.getInstance().notificationCount, R.drawable.logo);
        String extra = extras.getString("cn.jpush.android.EXTRA");
        if (StringUtils.isEmpty(extra)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String type = jsonObject.optString("type");
            String subType = jsonObject.optString("subType");
            String fchildno = jsonObject.optString("fchildno");
            String child_code = jsonObject.optString("child_code");

            // A forced exit is honoured only while the app runs; otherwise "force_exit" is a
            // non-empty type and falls through to the check below, which just opens the main page.
            if ("force_exit".equals(type) && AppDroid.getInstance().isAppRunning()) {
                Intent intent = new Intent(context, MainPageUIActivity.class);
                intent.putExtra("force_exit", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            // A missing "type" key yields "", so such a tap ends here with no screen opened.
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // When the app is not running, every typed notification opens only the main page and
            // its type and subtype are ignored.
            if (!AppDroid.getInstance().isAppRunning()) {
                Intent intent = new Intent(context, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            // Routing starts here; for example, type "1001" opens the message page with msgType
            // "1011".
            if ("1001".equals(type)) {
                Intent msgIntent = new Intent(context, NewMessageAndGuideActivity.class);
                msgIntent.putExtra("msgType", "1011");
                msgIntent.putExtra("child_code", fchildno);
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msgIntent);
            } else if ("1002".equals(type)) {
                if (TextUtils.equals("1002_1", subType)) {
                    Intent msgIntent = new Intent(context, NewMessageAndGuideActivity.class);
                    msgIntent.putExtra("msgType", "1011");
                    msgIntent.putExtra("child_code", fchildno);
                    msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msgIntent);
                } else if (TextUtils.equals("1002_2", subType)) {
                    // 首页显示成人页面
                    Intent msgIntent = new Intent(context, MainPageUIActivity.class);
                    msgIntent.putExtra("child_code", fchildno);
                    msgIntent.putExtra("isNeedToShowAdult", true);
                    msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msgIntent);
                } else if (TextUtils.equals("1002_3", subType)) {
                    Intent msg_intent = new Intent(context, XgPatientActivity.class);
                    msg_intent.putExtra("type", "1");
                    msg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msg_intent);
                }
            } else if ("1003".equals(type)) {
                Intent intent1 = new Intent();
                // Subtypes 1003_1 and 1003_2 open the appointment screen with no extra beyond the
                // child code added after this chain.
                if (subType != null && ("1003_1".equals(subType) || "1003_2".equals(subType))) {
                    intent1.setClass(context, AppointMentActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else if ("1003_4".equals(subType)) {
                    // 1003_4 opens the appointment detail, passing "ispay" and "reservation_code"
                    // straight from the payload.
                    intent1.setClass(context, MineAppointMentDetailActivity.class);
                    intent1.putExtra("is_from_appointment_list", true);
                    intent1.putExtra("child_code", fchildno);
                    intent1.putExtra("ispay", jsonObject.optString("ispay"));
                    intent1.putExtra("reservation_code", jsonObject.optString("reservation_code"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if ("1003_5".equals(subType)) {
                    intent1.setClass(context, ElmAppointMentDetailActivity.class);
                    intent1.putExtra("child_code", fchildno);
                    intent1.putExtra("reservation_code", jsonObject.optString("reservation_code"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // 跳转到首页
                    intent1 = new Intent(context, MainPageUIActivity.class);
                    intent1.putExtra("from_where", "JPushMessageReceiver");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Applied to whichever intent was chosen, so every 1003 case carries "fchildno"
                // under "child_code"; for 1003_4 and 1003_5 it rewrites the same value.
                intent1.putExtra("child_code", fchildno);
                context.startActivity(intent1);
            } else if ("1004".equals(type)) {
                // Type 1004 is the tap side of the payment type handled on receipt, and it opens
                // the already-opened screen for the child.
                Intent intent = new Intent(context, DxdzBnAlreadyOpenedActivity.class);
                intent.putExtra("child_code", fchildno);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if ("1005".equals(type)) {
                Intent intent1 = new Intent();
                // 1005_1 and the default branch below do the same thing: both pass the payload's
                // "child_code" (not "fchildno") and "vaccine_code", and both mark the message read
                // before starting the screen.
                if ("1005_1".equals(subType)) {
                    intent1.setClass(context, NewElmTgActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String child_code_tmp = jsonObject.optString("child_code");
                    String vaccine_code = jsonObject.optString("vaccine_code");
                    intent1.putExtra("child_code", child_code_tmp);
                    intent1.putExtra("vaccine_code", vaccine_code);

                    String message_code = jsonObject.optString("message_code");
                    String username = jsonObject.optString("user_name");
                    // The payload's "user_name" and "message_code" go to MessageLogic.readMessage
                    // before the screen starts; empty strings are passed when those keys are
                    // absent.
                    new MessageLogic().readMessage(username, message_code);
                    context.startActivity(intent1);
                } else if ("1005_2".equals(subType)) {
                    // 跳转到订单详情页
                    intent1.setClass(context, ElmOrderDetailActivity.class);
                    // 1005_2 opens the order detail keyed by the payload's "yy_id".
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String child_code_tmp = jsonObject.optString("child_code");
                    String yyId = jsonObject.optString("yy_id");
                    intent1.putExtra("child_code", child_code_tmp);
                    intent1.putExtra("yy_id", yyId);
                    context.startActivity(intent1);
                } else {
                    intent1.setClass(context, NewElmTgActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String child_code_tmp = jsonObject.optString("child_code");
                    String vaccine_code = jsonObject.optString("vaccine_code");
                    intent1.putExtra("child_code", child_code_tmp);
                    intent1.putExtra("vaccine_code", vaccine_code);

                    String message_code = jsonObject.optString("message_code");
                    String username = jsonObject.optString("user_name");
                    new MessageLogic().readMessage(username, message_code);
                    context.startActivity(intent1);
                }
            } else if ("1006".equals(type)) {
                // Type 1006 always opens the appointment detail, with no subtype check.
                Intent intent1 = new Intent(context, ElmAppointMentDetailActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("child_code", fchildno);
                intent1.putExtra("reservation_code", jsonObject.optString("reservation_code"));
                context.startActivity(intent1);
            } else if ("1007".equals(type)) {
                Intent intent1 = new Intent();
                // Only 1007_1 names a screen; a tap on another subtype opens nothing.
                if (subType != null && "1007_1".equals(subType)) {
                    intent1.setClass(context, FeedBackActivity2.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("child_code", child_code);
                    context.startActivity(intent1);
                }
            } else if ("1008".equals(type)) {
                // 跳转到首页
                Intent intent1 = new Intent(context, MainPageUIActivity.class);
                // The main page receives the raw type, subType and reservation_code together with
                // a from_where marker, so it can decide what to show.
                intent1.putExtra("from_where", "JPushMessageReceiver");
                intent1.putExtra("subType", subType);
                intent1.putExtra("reservation_code", jsonObject.optString("reservation_code"));
                intent1.putExtra("type", type);
                intent1.putExtra("child_code", child_code);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            } else if ("1009".equals(type)) {   // 成人消息：1009_1 跳转到 AdultYdDetailActivity，1009_2 跳转到 AdultQmdjDetailActivity
                // Only subtypes 1009_1 and 1009_2 open a screen; other 1009 taps do nothing.
                if (subType != null && "1009_1".equals(subType)) {
                    Intent intent1 = new Intent(context, AdultYdDetailActivity.class);
                    intent1.putExtra("reservation_code", jsonObject.optString("reservation_code"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (TextUtils.equals("1009_2", subType)) {
                    Intent intent1 = new Intent(context, AdultQmdjDetailActivity.class);
                    // 1009_2 passes the payload's "registerId" key with that exact capitalisation.
                    intent1.putExtra("registerId", jsonObject.optString("registerId"));
                    intent1.putExtra("child_code", child_code);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            } else if ("1010".equals(type)) {
                // Type 1010, the other payment type, opens the new-open screen for the child.
                Intent intent1 = new Intent(context, DxdzBnNewOpenActivity.class);
                intent1.putExtra("child_code", fchildno);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            } else if ("1011".equals(type)) {
                // Only subtype 1011_1 navigates; other 1011 taps open nothing.
                if ("1011_1".equals(subType)) {
                    Intent intent1 = new Intent(context, MainPageUIActivity.class);
                    intent1.putExtra("child_code", fchildno);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent1);
                }
            } else if (TextUtils.equals("1012", type)) {
                // 跳转到首页
                Intent intent = new Intent(context, MainPageUIActivity.class);
                // Here the child code comes from "child_code", not from "fchildno".
                intent.putExtra("child_code", child_code);
                intent.putExtra("type", type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (TextUtils.equals("1013", type)) {
                // 按子类型选择消息页的消息类型
                String msgType = "1010";
                if ("1013_1".equals(subType)) {
                    msgType = "1010";
                } else if ("1013_2".equals(subType)) {
                    msgType = "1011";
                } else if ("1013_3".equals(subType)) {
                    msgType = "1012";
                }
                Intent msgIntent = new Intent(context, NewMessageAndGuideActivity.class);
                msgIntent.putExtra("msgType", msgType);
                msgIntent.putExtra("child_code", fchildno);
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msgIntent);
            } else {
                // Any other non-empty type, for example "2000", opens the appointment screen.
                Intent openClickIntent = new Intent();
                openClickIntent.setClass(context, AppointMentActivity.class);
                openClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openClickIntent);
            }
        } catch (JSONException e) {
            // A malformed payload is only printed; the count and badge changes above remain.
            e.printStackTrace();
        }
    }

    /**
     * 发送通知
     *
     * @param context
     * @param intent        意图
     * @param title         标题
     * @param text          文本
     * @param notifactionId 唯一id
     */
    private void showNotification(Context context, Intent intent, String title, String text, int notifactionId) {
        //1.点击通知时启动的意图
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        //  2.发送一个通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentText(text);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifactionId, builder.build());
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Builds one "key, value" line per extra, for logging only.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are read as int and boolean. Other keys
            // go through getString, so a value that is not a String logs as null.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
