/*
 * Receives JPush callbacks. It relays custom messages and registration as local broadcasts, logs
 * connection, command and tag/alias results, and routes notifications. On arrival,
 * handleNotification raises the shared badge counter on AppDroid and, for some extras types,
 * forces an exit or forwards the message to the main screen or to a system notification. On open,
 * handleNotificationClick lowers the counter and starts an activity chosen by the extras' type and
 * subType. Both paths parse the same JSON extras string and do nothing beyond counting unless
 * SharedPrefsDbUtil holds a selected city code.
 */
package com.veldanix.jmb.logic.service.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.kotlin.message.JztzMessageActivity;
import com.veldanix.jmb.kotlin.message.SystemMessageActivity;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnNewOpenActivity;
import com.veldanix.jmb.ui.main.FeedBackActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.mine.valuation.ValuationActivity;
import com.veldanix.jmb.utils.NotificationUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageService extends JPushMessageService {
    public static final String TAG = "PushMessageService";

    /**
     * Forwards the custom message's payload text as the "msg" extra of a broadcast; setPackage
     * limits delivery to receivers inside this app's own package.
     */
    @Override
    public void onMessage(Context context, CustomMessage message) {
        Log.e(TAG, "[onMessage] " + message);
        // response the message
        Intent intent = new Intent("com.jiguang.demo.message");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", message.message);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any Throwable raised while routing the click is swallowed here. A malformed payload or a
        // failed activity launch therefore never propagates back into the SDK callback.
        try {
            handleNotificationClick(context, message);
        } catch (Throwable localThrowable) {
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The pressed button is identified by the string the SDK places under its action-extra
        // key. Only the three literal identifiers below are told apart, and every branch only
        // logs.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
        // All arrival work (badge, forced exit, forwarding) happens in handleNotification, while
        // dismissal below only logs.
        handleNotification(context,message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        // This broadcast carries no extras, not even the registration ID. Unlike onMessage's
        // broadcast, it is not restricted to this package.
        Intent intent = new Intent("com.jiguang.demo.register");
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * Each of these four result callbacks runs the JPushMessageService implementation first and
     * then only logs.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.e(TAG, "onTagOperatorResult");
    }
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.e(TAG, "onCheckTagOperatorResult");
    }
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.e(TAG, "onAliasOperatorResult");
    }
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.e(TAG, "onMobileNumberOperatorResult");
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }


    /**
     * Runs for every arrived notification. The counter is incremented before any check, so it
     * grows even when the method returns early. For example, badgeCount 2 becomes 3 in memory even
     * with no city selected, but the launcher badge is not updated in that case.
     */
    public void handleNotification(Context context, NotificationMessage message) {
        AppDroid.getInstance().badgeCount++;
        // Without a selected city code nothing past the counter increment happens: no badge update
        // and no routing.
        if (TextUtils.isEmpty(SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
            return;
        }

        int notificationId = message.notificationId;
        // Hands the new in-memory count and the logo drawable to NotificationUtils.setBadgeCount.
        NotificationUtils.setBadgeCount(null, AppDroid.getInstance().getApplicationContext(), AppDroid.getInstance().badgeCount, R.drawable.logo);

        String notificationExtras = message.notificationExtras;
        String notificationContent = message.notificationContent;

        // The extras string is the only routing input, so a notification without extras stops
        // after the badge update.
        if (StringUtils.isEmpty(notificationExtras))
            return;

        try {

            JSONObject oExtras = new JSONObject(notificationExtras);
            // optString yields "" for missing keys, so absent fields match none of the literals
            // below instead of throwing. Note that the "fchildno" key goes into child_code, while
            // the "child_code" key goes into personCode.
            String type = oExtras.optString("type");
            String child_code = oExtras.optString("fchildno");
            String subType = oExtras.optString("subType");
            String personCode = oExtras.optString("child_code");
            // On arrival, a logged-out user gets no routing at all, force_exit included.
            if(!AppDroid.getInstance().isLoggedIn()){
                return;
            }
            // force_exit clears every JPush notification and sends the app's force-exit broadcast.
            // It then brings MainPageUIActivity forward with force_exit=true; CLEAR_TOP removes
            // activities above it, and NEW_TASK is required because the context here is not an
            // activity.
            if("force_exit".equals(type)){
                JPushInterface.clearAllNotifications(context);
                Intent intent = new Intent("com.veldanix.jmb.force.Exit.ACTION");
                context.sendBroadcast(intent);

                Intent mIntent=new Intent(context, MainPageUIActivity.class);
                mIntent.putExtra("force_exit",true);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);
                return;
            }
            Intent intent = new Intent();

            // For "1002", only subType "1002_1" acts: it opens JztzMessageActivity with msgType
            // "1011" and the fchildno value. Other subtypes fall through with no effect.
            if("1002".equals(type)){
                if(!AppDroid.getInstance().isLoggedIn()){
                    Intent MainPageUIActivity = new Intent(context,
                            MainPageUIActivity.class);
                    MainPageUIActivity.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(MainPageUIActivity);
                    return;
                }
                if(TextUtils.equals("1002_1", subType)){
                    Intent jztzMessageActivity = new Intent(context,
                            JztzMessageActivity.class);
                    jztzMessageActivity.putExtra("msgType","1011");
                    jztzMessageActivity.putExtra("child_code",child_code);
                    jztzMessageActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(jztzMessageActivity);
                }
            }else  if ("1004".equals(type) || "1010".equals(type)) {

                // For "1004" and "1010", the route depends on whether the main activity is
                // running. If it is, the details go out as "pay.success.ACTION" through AppDroid's
                // broadcastManager, skipped when that manager is null. Otherwise
                // StringUtils.showPushNotification receives the same type, content, child code and
                // id.
                if (StringUtils.isActivityRunning(MainPageUIActivity.class, context)) {
                    intent.putExtra("type", type);
                    intent.putExtra("message", notificationContent);
                    intent.putExtra("child_code", child_code);
                    // Receivers read this key with its spelling exactly as written here.
                    intent.putExtra("notifactionId", notificationId);
                    intent.setAction("pay.success.ACTION");
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                    if (AppDroid.getInstance().broadcastManager != null) {
                        AppDroid.getInstance().broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    StringUtils.showPushNotification(context, type, notificationContent, child_code, notificationId);
                }
            }
        } catch (JSONException e) {
            // A malformed extras JSON is only printed; the badge counter has already been changed
            // by then.
            e.printStackTrace();
        }

    }

    /**
     * Runs for every opened notification. It decrements the shared counter and clamps it at zero:
     * 3 becomes 2, 0 stays 0, and any negative value is reset to 0.
     */
    private void handleNotificationClick(Context context, NotificationMessage message) {
        // Unlike arrival, the city check comes before the counter change, so with no city selected
        // the count is left untouched.
        if (TextUtils.isEmpty(SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
            return;
        }
        if (AppDroid.getInstance().badgeCount > 0) {
            AppDroid.getInstance().badgeCount--;
        } else {
            AppDroid.getInstance().badgeCount = 0;
        }

        NotificationUtils.setBadgeCount(null, AppDroid.getInstance().getApplicationContext(), AppDroid.getInstance().badgeCount, R.drawable.logo);

        String notificationExtras = message.notificationExtras;

        if (StringUtils.isEmpty(notificationExtras))
            return;

        try {
            JSONObject oExtras = new JSONObject(notificationExtras);
            String type = oExtras.optString("type");
            String subType = oExtras.optString("subType");
            String child_code = oExtras.optString("fchildno");
            String personCode = oExtras.optString("child_code");
            // These two values come from their own keys and feed only the "1015" route.
            String evalPersonCode = oExtras.optString("personCode");
            String evalId = oExtras.optString("evalId");
            // When the user is logged in, a force_exit click only reopens the main page with the
            // flag set. Clearing notifications and broadcasting happen on arrival, not here. When
            // logged out, force_exit falls to the login check below, which opens the main page
            // without the flag.
            if("force_exit".equals(type) && AppDroid.getInstance().isLoggedIn()){
                Intent mIntent=new Intent(context, MainPageUIActivity.class);
                mIntent.putExtra("force_exit",true);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);
                return;
            }

            // A missing or empty type ends handling with no screen opened.
            if (TextUtils.isEmpty(type)){
                return;
            }
             // Any typed click while logged out lands on the main page, cleared to top, instead of
             // the target screen.
             if(!AppDroid.getInstance().isLoggedIn()){
                    Intent MainPageUIActivity = new Intent(context,
                            MainPageUIActivity.class);
                    MainPageUIActivity.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(MainPageUIActivity);
                    return;
                }

                // "1001" opens the same screen that arrival's "1002_1" opens: JztzMessageActivity
                // with msgType "1011" and the fchildno value.
                if("1001".equals(type)){
                    Intent jztzMessageActivity = new Intent(context,
                            JztzMessageActivity.class);
                    jztzMessageActivity.putExtra("msgType","1011");
                    jztzMessageActivity.putExtra("child_code",child_code);
                    jztzMessageActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(jztzMessageActivity);
                }else if("1003".equals(type)){
                    Intent intent = new Intent();
                    // For "1003", subTypes 1003_1 and 1003_2 open AppointmentNewActivity. 1003_4
                    // opens the appointment detail, with fchildno as personCode and
                    // reservation_code as bespeakId. Any other subtype falls back to the main page
                    // tagged with from_where = TAG.
                    if("1003_1".equals(subType) || "1003_2".equals(subType)){
                        intent.setClass(context, AppointmentNewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else if("1003_4".equals(subType)){
                        intent.setClass(context, MineAppointMentDetailActivity.class);
                        intent.putExtra("personCode",child_code);
                        intent.putExtra("ispay",oExtras.optString("ispay"));
                        intent.putExtra("bespeakId",oExtras.optString("reservation_code"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else{
                        intent=new Intent(context, MainPageUIActivity.class);
                        intent.putExtra("from_where", TAG);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    // The child_code extra is added to whichever intent was picked above, the
                    // main-page fallback included.
                    intent.putExtra("child_code",child_code);
                    context.startActivity(intent);
                }else if("1004".equals(type)){
                    // "1004" and "1010" (further down) both clear to top but open different Dxdz
                    // screens, each given the fchildno value.
                    Intent intent = new Intent(context,DxdzBnAlreadyOpenedActivity.class);
                    intent.putExtra("child_code",child_code);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if("1005".equals(type)){
                    Intent intent = new Intent();
                    // 1005_1 reads child_code directly from the extras' "child_code" key, not from
                    // fchildno. Before launching the list, it calls MessageLogic.loadMessageDetail
                    // with the extras' user_name and message_code. 1005_2 passes yy_id as
                    // erBactYyId. Other 1005 subtypes open nothing.
                    if("1005_1".equals(subType)){
                        intent.setClass(context, FmyghVaccineListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("child_code", oExtras.optString("child_code"));
                        intent.putExtra("vaccine_code", oExtras.optString("vaccine_code"));
                        intent.putExtra("bact_id", oExtras.optString("bact_id"));
                        String message_code=oExtras.optString("message_code");
                        String user_name=oExtras.optString("user_name");
                        MessageLogic messageLogic= new MessageLogic();
                        messageLogic.loadMessageDetail(user_name,message_code);
                        context.startActivity(intent);
                    }else if("1005_2".equals(subType)){
                        intent.setClass(context, ApplyForVaccineDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("personCode", oExtras.optString("child_code"));
                        intent.putExtra("erBactYyId", oExtras.optString("yy_id"));
                        context.startActivity(intent);
                    }

                }else if( "1007".equals(type)){
                    Intent intent = new Intent();
                    if("1007_1".equals(subType)){
                        // The FeedBackActivity route sends the value of the extras' "child_code"
                        // key, which differs from the fchildno value the other routes send.
                        intent.setClass(context, FeedBackActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("child_code",personCode);
                    }
                    context.startActivity(intent);

                }else if( "1009".equals(type)){
                    // For "1009", only subType "1009_2" opens anything; it passes registerId and
                    // the "child_code" key value as personCode.
                    if(TextUtils.equals("1009_2", subType)){
                        Intent intent = new Intent(context,
                                AdultQmdjDetailActivity.class);
                        intent.putExtra("registerId",oExtras.optString("registerId"));
                        intent.putExtra("personCode",personCode);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }else if("1010".equals(type)){
                    Intent intent = new Intent(context,DxdzBnNewOpenActivity.class);
                    intent.putExtra("child_code",child_code);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if(TextUtils.equals("1013", type)){
                    /*
                     * 1013 消息中心
                     * 1013_1系统消息
                     * 1013_2通知公告*/
                    Intent intent = new Intent();
                    // msgType defaults to "1010", which is kept for 1013_1
                    // (SystemMessageActivity). 1013_2 opens JztzMessageActivity and switches
                    // msgType to "1011".
                    String msgType="1010";
                    if("1013_1".equals(subType)){
                        intent.setClass(context, SystemMessageActivity.class);
                    }else if("1013_2".equals(subType)){
                        intent.setClass(context, JztzMessageActivity.class);
                        msgType="1011";
                    }
                    intent.putExtra("msgType",msgType);
                    intent.putExtra("child_code",child_code);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if(TextUtils.equals("1015", type)){
                    // For "1015", only subType "1015_1" acts; note the receiving extra key is
                    // "EvalId" with a capital E.
                    if("1015_1".equals(subType)){
                        Intent intent = new Intent();
                        intent.setClass(context,ValuationActivity.class);
                        intent.putExtra("personCode",evalPersonCode);
                        intent.putExtra("EvalId",evalId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

        } catch (JSONException e) {
            // A JSON parse failure is printed and no screen opens; the counter has already been
            // decremented.
            e.printStackTrace();
        }
    }
}
