/*
 * Runs the launch screen, which gates startup on the user agreement and then on an
 * install-signature check and a root/emulator check. Only after these does it initialize the SDKs
 * and start a timed jump. startSplashFlow posts jumpRunnable on a weak-reference handler after 3
 * s, or after 5 s when an index advert has a positive show time, and ad messages on the same
 * handler can reschedule or cancel that jump. jumpRunnable picks the guide page, the main page or
 * city selection, then finishes the splash. Declining the agreement skips the device checks and
 * SDK setup but still runs the flow.
 */
package com.veldanix.jmb.ui.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veldanix.commonsdk.SecretKeyUtil;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.ad.AdManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.city.logic.AdConfigManager;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;

/**
 * Splash page
 */
@TrackEvent
public class SplashActivity extends BasicActivity implements AgreementDialog.Callback2 {

    public static final String TAG = "SplashActivity";
    private static final long SHORT_DELAY_MS = 3000L;
    private static final long AD_DELAY_MS = 5000L;
    /**
     * Replaces any pending jump when the ad handler receives message 101.
     */
    private static final long AD_TIMEOUT_MS = 7000L;

    private FrameLayout adContainer;
    private ImageView backgroundImage;
    private CityConfigInfo.AdvertInfo advertInfo;
    private AgreementDialog authView;
    private AdManager adManager = new AdManager();
    private CommonDialog exitDialog;
    private CommonDialog forceExitDialog2;

    /**
     * Holds the activity only weakly, so a pending delayed jump does not keep a destroyed splash
     * alive; onDestroy also removes the jump.
     */
    private SplashHandler splashHandler = new SplashHandler(this);

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // The guide flag is marked done before the guide starts, so the guide appears only on
            // the first run.
            if (SharedPrefsDbUtil.getInstance().isFirstNavigate()) {
                Intent intent = new Intent(SplashActivity.this, NavigateActivity.class);
                SharedPrefsDbUtil.getInstance().markFirstNavigateDone();
                intent.putExtra("SplashActivity", true);
                startActivity(intent);
            } else {
                // The main page needs both a cached city for the stored code and the new-version
                // flag. Otherwise the flag is set and city selection opens, so after a city is
                // picked the next launch goes straight to main.
                if (CityManager.getInstance().getCity(SharedPrefsDbUtil.getInstance().getSelectedCityCode()) != null
                        && SharedPrefsDbUtil.getInstance().isHasNewVersion()) {
                    if (adManager != null) {
                        adManager.onJump();
                    }
                    Intent intent = new Intent(SplashActivity.this, MainPageUIActivity.class);
                    startActivity(intent);
                } else {
                    SharedPrefsDbUtil.getInstance().setHasNewVersion();
                    Intent intent = new Intent(SplashActivity.this, SelectCityActivity.class);
                    startActivity(intent);
                }
            }
            // Every branch ends by finishing the splash, so it never stays in the back stack.
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动页不是任务栈根且由桌面图标再次启动时，直接结束
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && mainIntent.getAction() != null
                    && mainIntent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        AppDroid.getInstance().setTransparentStatusBar(this);
        //加载背景图
        backgroundImage = findViewById(R.id.bg_img);
        adContainer = findViewById(R.id.fl_ad_container_view);
        authView = new AgreementDialog(this);
        authView.setCallback(this);
        // Shows the agreement until isFirstPrivacy is marked; after that it goes straight to the
        // device checks.
        checkAgreementState();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: continuing runs the SDK setup and
     * flow, and cancelling exits the app. The field guard prevents duplicate dialogs.
     */
    private void showDeviceRiskDialog(final String message) {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(SplashActivity.this, R.style.adult_dialog);
            exitDialog.setContentLayout(R.layout.dialog_exit_layout);
            TextView contentView = exitDialog.findViewById(R.id.tv_error_title);
            TextView cancelView = exitDialog.findViewById(R.id.tv_cancel);
            TextView confirmView = exitDialog.findViewById(R.id.tv_relogin);
            contentView.setText(message);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    initUmengAndStart();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitApp();
                }
            });
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialog = null;
                }
            });
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            exitDialog.show();
        }
    }

    /**
     * The only button just dismisses the dialog, and the dismiss listener finishes the activity,
     * so a failed signature check never continues startup.
     */
    public synchronized void showForceExitDialog() {
        if (forceExitDialog2 == null) {
            forceExitDialog2 = new CommonDialog(SplashActivity.this, R.style.adult_dialog);
            forceExitDialog2.setContentLayout(R.layout.dialog_force_exit_layout);
            TextView contentView = forceExitDialog2.findViewById(R.id.tv_error_title);
            TextView confirmView = forceExitDialog2.findViewById(R.id.tv_relogin);
            contentView.setText("检测到您安装的APP签名证书非法，请检查安装包是否正确！");
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceExitDialog2.dismiss();
                }
            });
            forceExitDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    forceExitDialog2 = null;
                    finish();
                }
            });
            forceExitDialog2.setCanceledOnTouchOutside(false);
            forceExitDialog2.setCancelable(false);
            forceExitDialog2.show();
        }
    }

    @TrackEvent(eventName = "0")
    private void startSplashFlow() {
        // Registers with EventRegistry only when a city is already stored; otherwise isFirstRun is
        // cleared.
        if (!TextUtils.isEmpty(SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
            EventRegistry.register(SplashActivity.this);
        } else {
            AppDroid.getInstance().isFirstRun = false;
        }
        // The agreement is marked only after it has been accepted, so a decline leaves it to be
        // shown again on the next launch.
        if (AppDroid.getInstance().isInitialized) {
            SharedPrefsDbUtil.getInstance().markFirstPrivacy();
        }
        AppDroid.getInstance().updateJPushAlias();
        boolean hasValidAd = false;
        // No ad is loaded while the guide is still pending. The advert's show time must be a
        // decimal integer string: "3" loads the ad and uses the 5 s delay, while empty or "0" uses
        // 3 s.
        if (!SharedPrefsDbUtil.getInstance().isFirstNavigate()) {
            advertInfo = AdConfigManager.getInstance().getAdvert(AdConfigManager.INDEX_SHOW_TIME);
            if (advertInfo != null) {
                String indexShowTime = advertInfo.getIndexShowTime();
                if (!TextUtils.isEmpty(indexShowTime) && Integer.parseInt(indexShowTime) > 0) {
                    hasValidAd = true;
                    adManager.loadSplashAd(this, adContainer, splashHandler);
                }
            }
        }
        if (hasValidAd) {
            splashHandler.postDelayed(jumpRunnable, AD_DELAY_MS);
        } else {
            splashHandler.postDelayed(jumpRunnable, SHORT_DELAY_MS);
        }
    }

    /**
     * Handles the ad messages posted to splashHandler. Message 101 hides the background and
     * restarts the jump at 7 s. Message 102 cancels the pending jump only when adManager.canJump
     * is true, then notifies onAdDismiss.
     */
    public void handleAdMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Logger.d(TAG, "ad load success");
                break;
            case 101:
                splashHandler.removeCallbacks(jumpRunnable);
                backgroundImage.setVisibility(View.GONE);
                splashHandler.postDelayed(jumpRunnable, AD_TIMEOUT_MS);
                break;
            case 102:
                if (adManager.canJump) {
                    splashHandler.removeCallbacks(jumpRunnable);
                }
                adManager.onAdDismiss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, a stored user for the current city is logged in again automatically.
        UserInfo userInfo = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        if (userInfo != null) {
            UserLogic userLogic = new UserLogic();
            userLogic.autoLogin(userInfo.getR_login_name(), userInfo.getPassword(), "1", userInfo.getPhotoUrl(), userInfo.getLogin_type(), userInfo.getNick_name());
        }
        if (adManager != null) {
            adManager.onResume();
        }
        // JPush lifecycle calls are made only after the agreement has been marked as accepted.
        if (SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            JPushInterface.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            JPushInterface.onPause(this);
        }
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void initView() {
    }

    private void checkAgreementState() {
        if (!SharedPrefsDbUtil.getInstance().isFirstPrivacy()) {
            showAgreement();
        } else {
            checkDeviceSafety();
        }
    }

    private void checkDeviceSafety() {
        // The signature check comes first; only a legal install reaches the root/emulator check,
        // and a clean device goes straight to SDK setup.
        if (!SecretKeyUtil.keystoryIsLegal(this)) {
            showForceExitDialog();
        } else if (StringUtils.isRootOrEmulator(this)) {
            showDeviceRiskDialog("系统检测到您的设备处于Root或者模拟器环境，确定是否继续运行？");
        } else {
            initUmengAndStart();
        }
    }

    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleAdMessage(msg);
            }
        }
    }

    private void showAgreement() {
        authView.show(AppConfig.PROTOCOL_INDEX_URL);
    }

    protected void exitApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The home intent hides the UI first, then System.exit ends the process.
        System.exit(0);
    }

    private void initUmengAndStart() {
        // Records the "uminit" flag and reports the policy grant to Umeng before initSdks, then
        // starts the timed flow.
        SharedPrefsDbUtil.getInstance().putString("uminit", "1");
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        AppDroid.getInstance().initSdks();
        startSplashFlow();
    }

    @Override
    protected void onDestroy() {
        // The pending jump is removed before teardown so that it cannot start a screen after
        // destruction.
        splashHandler.removeCallbacks(jumpRunnable);
        super.onDestroy();
        if (adManager != null) {
            adManager.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCancel() {
        // Declining (不同意) sets isInitialized to false and starts the flow without the device checks.
        authView.close();
        AppDroid.getInstance().isInitialized = false;
        startSplashFlow();
    }

    @Override
    public void onConfirm() {
        // Agreeing (同意) sets isInitialized to true and runs the device checks before the flow.
        AppDroid.getInstance().isInitialized = true;
        checkDeviceSafety();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events for back and home are consumed here instead of going to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
