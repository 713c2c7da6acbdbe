/*
 * Base for the app's activities. It ties lifecycle callbacks to shared state in AppDroid, to three
 * broadcast receivers and to a weakly held Handler. onStart registers the location, city-change
 * and payment receivers and onStop unregisters them, so they react only while the activity is
 * started. Messages sent through getHandler reach dispatchMessage, which runs the common network,
 * proxy, agreement and forced-logout handling and then passes the message down a chain of
 * overridable methods, unless a case returns early. It also picks the status bar colour by
 * activity type, pins the resource configuration to defaults, works around orientation limits for
 * translucent activities on API 26, and throttles repeated launches of the same target.
 */
package com.veldanix.jmb.framework.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.GetOaidCertFromService;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.view.StatusBarTint;
import com.veldanix.jmb.logic.location.LocationListener;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.gesture.GesturePwdLoginActivity;
import com.veldanix.jmb.ui.main.MainPageGuideTranslucentActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnNewOpenActivity;
import com.veldanix.jmb.ui.main.informed.DzjzzWebviewActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.knowledge.YmzsDetailActivity;
import com.veldanix.jmb.ui.pdfview.activity.PrintHelperActivity;
import com.veldanix.jmb.ui.splash.NavigateActivity;
import com.veldanix.jmb.ui.splash.SelectCityActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.user.UserRegisterActivity;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.utils.NotificationUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.WebViewProxy;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in the first onStart and kept afterwards; it holds the listener given to
     * requestLocation, so requestLocation does nothing before the first onStart.
     */
    protected LocationReceiver locationReceiver;

    /**
     * True only for the onStart that created locationReceiver, false on each later start of the
     * same instance.
     */
    protected boolean isNewLocationReceiver;

    protected CityChangedReceiver cityChangedReceiver;

    /**
     * Built on the first message with code -100 and reused for every later one.
     */
    private AlertDialog localNetworkDialog;

    /**
     * Non-null while the proxy warning exists; its dismiss listener clears it, so the next warning
     * builds a new dialog.
     */
    public AlertDialog wifiProxyDialog;

    /**
     * While this dialog is showing, back presses are ignored, and a code 2019100910 message for a
     * logged-in user is dropped before reaching subclasses.
     */
    public com.veldanix.jmb.framework.ui.widget.CommonDialog errorDialog;

    private com.veldanix.jmb.framework.ui.widget.CommonDialog cityChangedDialog;

    public AgreementDialog popupView;

    private PaySuccessReceiver paySuccessReceiver;

    private static final String TAG = "BaseActivity";

    /**
     * Cleared in onStop only when isAppInForeground reports the whole app is no longer in front;
     * onResume sets it again.
     */
    public boolean isForeground = true;

    /**
     * True between onPause and the next onResume.
     */
    public boolean isPaused;

    /**
     * Set in onStop and on a back press that goes on to finish the activity, cleared at the start
     * of onResume.
     */
    public boolean isStopped = false;

    /** 由 onActivityResult 置位：随后的 onResume 来自本应用打开的页面（拍照、相册等）返回 */
    public boolean fromActivityResult = false;

    /**
     * Only read and written through isLocked and setLocked; this class takes no action on it
     * itself.
     */
    private boolean locked = false;

    /**
     * Created during construction, so it uses the Looper of the constructing thread, and it holds
     * this activity only weakly.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * uptimeMillis of the last start attempt for lastIntentClass, updated even when that attempt
     * was blocked.
     */
    private long lastIntentTime;

    private String lastIntentClass;

    private GlobalLayoutListener layoutListener;

    private View decorView;

    private com.veldanix.jmb.framework.ui.widget.CommonDialog dxdzDialog;

    /**
     * Started by initOaid when no cert content is stored yet, and stopped in onDestroy.
     */
    private GetOaidCertFromService oaidCertService;

    /**
     * The down and up events of a single back tap both have repeat count 0, so a dialog with this
     * listener ignores a back tap; only held-key repeats fall through.
     */
    public DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 throws when a translucent or floating activity requests a fixed orientation,
        // so on that one release the manifest orientation is reset to unspecified before
        // super.onCreate reads it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            unlockOrientation();
        }
        super.onCreate(savedInstanceState);
        // Any exception from initView, including a subclass's logic setup, is printed and
        // swallowed, so the rest of onCreate still runs.
        try {
            // 初始化页面
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutListener = new GlobalLayoutListener();
        // The same decorView reference is kept so that onDestroy removes the listener from the
        // observer it was added to.
        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        initOaid();
    }

    private void initOaid() {
        // Nothing happens until isFirstPrivacy returns true; onResume and onPause gate their
        // analytics calls on the same check.
        if (!SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            return;
        }
        if (AppDroid.getInstance().getOaidCertContent() == null) {
            oaidCertService = new GetOaidCertFromService(this);
            oaidCertService.start();
        } else {
            // When cert content is already stored but no OAID exists yet, the stored content is
            // passed back to setOaidCertContent.
            if (TextUtils.isEmpty(AppDroid.getInstance().getOaid())) {
                AppDroid.getInstance().setOaidCertContent(AppDroid.getInstance().getOaidCertContent());
            }
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the platform's internal Window attribute array and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating on the theme's values. If any lookup or call
            // fails, the exception is printed and the result stays false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean unlockOrientation() {
        boolean result = true;
        try {
            // Writes straight into the Activity's private mActivityInfo, so the change applies
            // without going through setRequestedOrientation, which this class blocks under the
            // same condition.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo)field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Under the same API 26 translucent condition, later orientation requests are dropped, so
        // the reset made in onCreate stays in force.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 初始化视图（在 onCreate 中 setContentView 之前调用，通常用来创建 Logic）。
     * 子类也可覆写 initLogic 或 initLogics，默认实现依次调用。
     */
    protected void initView() {
        initLogic();
    }

    protected void initLogic() {
        initLogics();
    }

    protected void initLogics() {
    }

    /**
     * 跳转页面提示对话框
     */
    public void showDxdzDialog(final Intent data) {
        // A second call while the dialog is showing is ignored, so repeated payment broadcasts
        // show one dialog.
        if (dxdzDialog != null && dxdzDialog.isShowing()) {
            return;
        }
        dxdzDialog = new com.veldanix.jmb.framework.ui.widget.CommonDialog(this, R.style.adult_dialog);
        dxdzDialog.setLayout(R.layout.dialog_dxdz_success_layout);

        TextView tv_insideDesc = (TextView) dxdzDialog.findViewById(R.id.tv_inside_desc);
        TextView tv_ignore = (TextView) dxdzDialog.findViewById(R.id.tv_ignore);
        TextView tv_lookup = (TextView) dxdzDialog.findViewById(R.id.tv_lookup);

        // The text comes from the "message" extra of the broadcast intent that PaySuccessReceiver
        // passes in.
        tv_insideDesc.setText(data.getStringExtra("message"));

        int notifactionId = data.getIntExtra("notifactionId",0);

        tv_ignore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dxdzDialog.dismiss();

            }
        });

        tv_lookup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("child_code", data.getStringExtra("child_code"));
                intent.putExtra("where_from","where_from");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Type "1004" opens DxdzBnAlreadyOpenedActivity and "1010" opens
                // DxdzBnNewOpenActivity, each carrying the child_code extra; any other type, or
                // none, only dismisses the dialog.
                if ("1004".equals(data.getStringExtra("type"))) {
                    intent.setClass(BaseActivity.this, DxdzBnAlreadyOpenedActivity.class);
                    startActivity(intent);
                } else if ("1010".equals(data.getStringExtra("type"))) {
                    intent.setClass(BaseActivity.this, DxdzBnNewOpenActivity.class);
                    startActivity(intent);
                }
                dxdzDialog.dismiss();
            }
        });
        dxdzDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                StringUtils.checkContextState(BaseActivity.this);
            }
        });
        dxdzDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver objects survive stop and start; each onStart registers them again and
        // onStop unregisters them, so they fire only while the activity is started.
        if (locationReceiver == null) {
            locationReceiver = new LocationReceiver();
            isNewLocationReceiver = true;
        } else {
            isNewLocationReceiver = false;
        }
        
        AppDroid.getInstance().broadcastManager.registerReceiver(locationReceiver, new IntentFilter(
                "com.veldanix.jmb.Location.ACTION"));

        if (cityChangedReceiver == null) {
            cityChangedReceiver = new CityChangedReceiver();
        }
        AppDroid.getInstance().broadcastManager.registerReceiver(cityChangedReceiver, new IntentFilter(
                "com.veldanix.jmb.city.Changed.ACTION"));

        if (paySuccessReceiver == null) {
            paySuccessReceiver = new PaySuccessReceiver();
        }
        AppDroid.getInstance().broadcastManager.registerReceiver(paySuccessReceiver, new IntentFilter(
                "pay.success.ACTION"));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The activity types listed keep whatever status bar they set themselves; every other
        // subclass gets the blue colour right after its layout is set.
        if (this instanceof MainPageUIActivity) {
            ;
        } else if (this instanceof DxdzBnNewOpenActivity) {
            ;
        } else if (this instanceof GesturePwdLoginActivity) {
            ;
        } else if (this instanceof DzjzzWebviewActivity) {
            ;
        } else if (this instanceof NavigateActivity) {
            ;
        } else if (this instanceof YmzsDetailActivity) {
            ;
        } else if (this instanceof PrintHelperActivity) {
            ;
        } else if (this instanceof MainPageGuideTranslucentActivity) {

        } else {
            setStatusBarColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    protected void onResume() {
        isStopped = false;
        super.onResume();
        // Runs on every resume of any subclass, before the analytics calls.
        AppDroid.getInstance().clearCaches(-1);
        isPaused = false;
        if (SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(this);
        }
        
        // Restores the flag that onStop clears when the app goes to the background.
        if (!isForeground) {
            isForeground = true;
        }
    }

    /**
     * 用户协议检查
     */
    private void checkUserAgreement() {
        if (!AppDroid.getInstance().isLoggedIn()) {
            return;
        }
        if (this instanceof KnowledgeActivity) {
            return;
        }
        if (this instanceof NavigateActivity || this instanceof SelectCityActivity || this instanceof UserRegisterActivity || this instanceof UserLoginActivity) {
            return;
        }
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String protocol = userInfo.getIs_agree_protocol();
        if ("2".equals(protocol)) {
            return;
        }
        if (TextUtils.isEmpty(protocol) || "0".equals(protocol)) {
            UserLogic logic = new UserLogic();
            logic.setup(getHandler(), getLifecycle());
            String request_type = "2";
            if (!"0".equals(userInfo.getLogin_type())) {
                request_type = "1";
            }
            logic.requestAgreement(request_type);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int color) {
        // Below KitKat nothing changes. From Lollipop the window paints the bar itself, which
        // needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; between KitKat and Lollipop, StatusBarTint
        // tints both the status and the navigation bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // From Nougat, the internal DecorView field mSemiTransparentBarColor is
                        // set to transparent through reflection; if the class or field is missing,
                        // the error is printed and the colour below is still applied.
                        Class<?> decorViewClz = Class.forName("com.android.internal.policy.DecorView");
                        Field field = decorViewClz.getDeclaredField("mSemiTransparentBarColor");
                        field.setAccessible(true);
                        field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
                    } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                window.setStatusBarColor(color);
            } else {
                StatusBarTint tintManager = new StatusBarTint(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintColor(color);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 获取Activity自身的消息处理器
     */
    public final Handler getHandler() {
        // Messages sent to this handler reach dispatchMessage on the handler's thread, and only
        // while the activity has not been collected.
        return handler;
    }

    /**
     * These helpers forward to the handler; of them, only sendMessage also skips the message when
     * StringUtils.checkActivityState returns true.
     */
    protected final void postEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    protected final void postEmptyMessageDelayed(int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    protected final void sendMessage(Message msg) {
        if (handler != null && !StringUtils.checkActivityState(this)) {
            handler.sendMessage(msg);
        }
    }

    protected final void sendMessageDelayed(Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }

    }

    protected boolean isLocked() {
        return locked;
    }

    protected void setLocked(boolean b) {
        this.locked = b;
    }

    /**
     * Receives every message from ActivityHandler, and also direct calls from notifyLocation for
     * code -100.
     */
    protected void dispatchMessage(Message msg) {
        // Runs for every message: while a proxy is set and proxyWarningDismissed is false, the proxy
        // warning appears before the message code is handled.
        if (!AppDroid.getInstance().proxyWarningDismissed && AppUtils.isProxySet(AppDroid.getInstance().getApplicationContext())) {
            showWifiProxyDialog();
        }
        // A case that returns inside this switch skips handleMessage, so subclasses never see that
        // message; a case that breaks falls through to the subclass chain.
        int code = msg.what;

        switch (code) {
            // 本地网络异常
            case -100:

                // The dialog is created once and shown again for each -100 message; its positive
                // button opens the system Settings, and a missing Settings screen is only printed.
                if (localNetworkDialog == null) {
                    localNetworkDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
                            .setMessage(R.string.local_network_illegal).setPositiveButton(R.string.gps_set,
                                    // 设置
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, null).create();
                }
                localNetworkDialog.show();
                break;
            // 用户协议查询结果
            case 2258:
                // Returns before the subclass chain both on UserRegisterActivity and when the
                // result code is "3"; a null obj simply breaks.
                if (this instanceof UserRegisterActivity) {
                    return;
                }
                if (msg.obj != null) {
                    LogicResult result = (LogicResult) msg.obj;
                    if (TextUtils.equals("3", result.getCode())) {
                        return;
                    }
                    // The result data is cast to AgreementInfo without a check; when has_protocol
                    // is "1", the main page is brought to the top with the agreement info as an
                    // extra.
                    AgreementInfo agreementInfo = (AgreementInfo) result.getData();
                    if ("1".equals(agreementInfo.getHas_protocol())) {
                        Intent intent = new Intent(this, MainPageUIActivity.class);
                        intent.putExtra("user_agreement", true);
                        intent.putExtra("AgreementInfo", agreementInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                break;
            // 强制退出登录
            case 2019100910:
                // For a logged-in user, the message is dropped if errorDialog is already showing;
                // otherwise the main page shows its forced-exit dialog, either directly or through
                // the force_exit and isErrorPwd extras. With no user logged in, the message goes
                // straight to the subclass chain.
                synchronized (msg) {
                    if (AppDroid.getInstance().isLoggedIn()) {
                        if (errorDialog != null && errorDialog.isShowing()) {
                            return;
                        }
                        errorDialog = null;
                        if (this instanceof MainPageUIActivity) {
                            ((MainPageUIActivity)this).showForceExitDialog(true);
                        } else {
                            Intent intent = new Intent(this, MainPageUIActivity.class);
                            intent.putExtra("force_exit", true);
                            intent.putExtra("isErrorPwd", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // 交给子类处理
        handleMessage(msg);
    }

    /*
     * 子类以下面几个名称之一接收消息（在上面的公共处理之后调用）。每个方法的默认实现调用下一个，
     * 子类覆写其中一个即可，调用 super 时消息继续向下传递。
     */

    protected void handleMessage(Message msg) {
        handleStateMessage(msg);
    }

    protected void handleStateMessage(Message msg) {
        onHandleMessage(msg);
    }

    protected void onHandleMessage(Message msg) {
        onLogicMessage(msg);
    }

    protected void onLogicMessage(Message msg) {
        handleBizMessage(msg);
    }

    protected void handleBizMessage(Message msg) {
        handleLogicMessage(msg);
    }

    protected void handleLogicMessage(Message msg) {
        processMessage(msg);
    }

    protected void processMessage(Message msg) {
        handleUiMessage(msg);
    }

    /**
     * End of the chain; by default the message is dropped here.
     */
    protected void handleUiMessage(Message msg) {
    }

    public void showWifiProxyDialog() {
        // The dialog is reused while it exists, and show is called on every proxy check, including
        // when it is already visible.
        if (wifiProxyDialog == null) {
            wifiProxyDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
                    .setMessage(R.string.local_network_is_wifi_proxy).setPositiveButton("退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The "退出" button logs the user out through AppDroid; an
                                        // ActivityNotFoundException from it is only printed.
                                        AppDroid.getInstance().logout();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("继续操作", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "Continue" sets proxyWarningDismissed, so dispatchMessage stops showing
                            // this dialog, and resets the WebView proxy.
                            AppDroid.getInstance().proxyWarningDismissed = true;
                            WebViewProxy.revertProxy(new WebView(BaseActivity.this),
                                    AppDroid.class.getName());
                        }
                    }).create();
            wifiProxyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    wifiProxyDialog = null;
                }
            });

        }
        wifiProxyDialog.show();
    }

    /**
     * 使用默认配置，不受系统字体设置影响
     */
    @Override
    public Resources getResources() {
        // Each call resets the shared Resources to a default Configuration, so fontScale is 1
        // whatever the system setting is. Every resource lookup pays for this update, including
        // the status bar colour in setContentView.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    public void startLocation(LocationListener l) {
        requestLocation(l);
    }

    public void requestLocation(LocationListener l) {
        // Before the first onStart, locationReceiver is null and the call does nothing. Otherwise
        // the listener is kept in the receiver, so each later location broadcast runs
        // notifyLocation again with it.
        if (locationReceiver != null) {
            locationReceiver.setLocation(l);
            notifyLocation(l);
        }
    }

    private void notifyLocation(LocationListener l) {
        // Status 0 calls onLocation at once, and -1 asks AppDroid to refresh. Any other value
        // first shows the -100 network dialog when no network is available, then calls
        // showLocation.
        if (AppDroid.getInstance().locationStatus == 0) {
            if (l != null) {
                l.onLocation();
            }
        } else if (AppDroid.getInstance().locationStatus == -1) {
            AppDroid.getInstance().refreshLocation();
        } else {
            if (!AppUtils.isNetworkAvailable()) {
                Message msg = new Message();
                msg.what = -100;
                msg.obj = "-100";
                // Called directly rather than through the handler, so the proxy check, the dialog
                // and the subclass chain all run synchronously in this call.
                dispatchMessage(msg);
            }
            if (l != null) {
                l.showLocation();
            }
        }
    }

    private static class ActivityHandler extends Handler {

        /**
         * The weak reference lets queued or delayed messages outlive the activity without keeping
         * it alive; once it is collected, its messages are dropped.
         */
        private WeakReference<BaseActivity> activityRef;

        private ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                BaseActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dispatchMessage(msg);
                }
            }
        }

    }

    @Override
    protected void onStop() {
        // isStopped is set before the super call, so code reached from super.onStop already sees
        // it.
        isStopped = true;
        super.onStop();
        if (locationReceiver != null) {
            AppDroid.getInstance().broadcastManager.unregisterReceiver(locationReceiver);
        }
        if (cityChangedReceiver != null) {
            AppDroid.getInstance().broadcastManager.unregisterReceiver(cityChangedReceiver);
        }
        if (paySuccessReceiver != null) {
            AppDroid.getInstance().broadcastManager.unregisterReceiver(paySuccessReceiver);
        }
        // When the whole app leaves the foreground, a logo notification is shown unless
        // badgeCount is 0, and isForeground is cleared; onResume sets it again.
        if (!isAppInForeground()) {
            if (AppDroid.getInstance().badgeCount != 0){
                NotificationUtils.showLogoNotification(this,
                        R.drawable.logo);
            }
            isForeground = false;
        }
    }

    public boolean isAppInForeground() {
        // Looks for a running process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND; a null process list counts as not in front.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager
                    .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered only while the activity is started, so a payment broadcast sent while it is
     * stopped shows nothing here.
     */
    class PaySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent data) {
            showDxdzDialog(data);
        }
    }

    private class LocationReceiver extends BroadcastReceiver {

        private LocationListener listener;

        public void setLocation(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses whatever listener requestLocation stored last, which may be null;
            // notifyLocation checks for that.
            notifyLocation(listener);
        }
    }

    private class CityChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (cityChangedDialog != null && cityChangedDialog.isShowing()) {
                return;
            }
            // The intent filter already limits the action, and this check also guards against a
            // null intent. A new dialog is built for each broadcast that arrives while none is
            // showing.
            if (intent != null && "com.veldanix.jmb.city.Changed.ACTION".equals(intent.getAction())) {
                cityChangedDialog = new com.veldanix.jmb.framework.ui.widget.CommonDialog(BaseActivity.this, R.style.adult_dialog);
                cityChangedDialog.setLayout(R.layout.dialog_force_exit_layout);

                TextView tv_errorTitle = (TextView) cityChangedDialog.findViewById(R.id.tv_error_title);
                TextView tv_relogin = (TextView) cityChangedDialog.findViewById(R.id.tv_relogin);
                tv_errorTitle.setText("城市区域存在问题请重新选择");

                tv_relogin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The city picker is started before logout is called, so the user lands on
                        // city selection.
                        Intent intent = new Intent(BaseActivity.this, SelectCityActivity.class);
                        startActivity(intent);
                        AppDroid.getInstance().logout();
                    }
                });

                // Back taps and outside touches cannot close this dialog, so the button is the
                // only way out.
                cityChangedDialog.setOnKeyListener(backKeyListener);
                cityChangedDialog.setCanceledOnTouchOutside(false);
                cityChangedDialog.show();
            }
        }

    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onCreate; the OAID service started by initOaid is
        // stopped here too.
        if (layoutListener != null && decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (oaidCertService != null) {
            oaidCertService.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the city dialog or error dialog is showing, or when popupView
        // handles it. Only when all of these decline is isStopped set and the activity finished by
        // the super call.
        if (cityChangedDialog != null && cityChangedDialog.isShowing()) {
            return;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        if (popupView != null && popupView.handleBack()) {
            return;
        }
        isStopped = true;
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /*****防连续点击处理*****/
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also ends up here, so both plain starts and starts for a result
        // are throttled.
        if (shouldStartActivity(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 过滤连续启动Activity
     */
    protected boolean shouldStartActivity(Intent intent) {
        // The key is the target class name, or else the action; an intent with neither is always
        // allowed and leaves no record.
        String className = null;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            className = intent.getAction();
        } else {
            return true;
        }
        boolean shouldStart = true;
        if (className.equals(lastIntentClass)) {
            // Example: a start at uptime 5000 is allowed. The same target at 5600 is blocked,
            // since 5000 >= 4600, and the stored time becomes 5600. At 6700 it is allowed, since
            // 5600 < 5700. Blocked taps keep pushing the window forward, and a different target
            // resets it.
            if (lastIntentTime >= (SystemClock.uptimeMillis() - 1000)) {
                shouldStart = false;
            }
        }
        lastIntentClass = className;
        lastIntentTime = SystemClock.uptimeMillis();
        return shouldStart;
    }
}
