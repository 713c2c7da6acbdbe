/*
 * Shows a splash ad inside the layout's frame container, then starts the activity named by the
 * "packageName" and "className" intent extras and finishes itself. If the ad fails to load,
 * launchTarget opens the target at once. When the ad closes, the canJump flag decides whether to
 * launch. onPause clears canJump and onResume sets it, so the launch waits until the activity is
 * visible again. Back and Home key presses are consumed while the ad shows.
 */
package com.veldanix.beizi_ad_library.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.gyf.immersionbar.ImmersionBar;
import com.veldanix.beizi_ad_library.R;

public class BeiziAdActivity extends Activity implements AdListener {
    public static final String TAG = "BeiziAdActivity";

    // 是否可以跳转到目标界面
    public boolean canJump = false;

    // 广告容器
    private FrameLayout adContainer;

    private View adView;

    /**
     * Passed as the last SplashAd constructor argument.
     */
    private int adTimeout = 5000;

    private SplashAd splashAd;

    private String targetPackage;
    private String targetClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersionBar();
        setContentView(R.layout.activity_beizi_ad_activity);
        bindViews();
        // bindViews must run first so adContainer is non-null when it is handed to SplashAd.
        loadSplashAd();
    }

    private void bindViews() {
        adContainer = (FrameLayout) findViewById(R.id.fl_ad_container_view);
    }

    /**
     * 展示广告
     */
    private void loadSplashAd() {
        // 获取目标类
        targetPackage = getIntent().getStringExtra("packageName");
        // Both extras are read once here and reused by launchTarget and jumpIfReady to build the
        // ComponentName.
        targetClassName = getIntent().getStringExtra("className");

        // The activity is both the context and the AdListener, so the onAd callbacks below receive
        // this ad's events.
        splashAd = new SplashAd(this, adContainer, "104275", this, adTimeout);
        // Both click-eye callbacks are left empty, so they have no effect on navigation.
        splashAd.setSplashClickEyeListener(new SplashAd.SplashClickEyeListener() {
            @Override
            public void isSupportSplashClickEye(boolean isSupport) {
            }

            @Override
            public void onSplashClickEyeAnimationFinish() {
            }
        });
    }

    public void setupImmersionBar() {
        // Content is drawn under a transparent status bar because fitsSystemWindows is false.
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .transparentStatusBar();
        // useDarkStatusBar returns false here, so the dark font at 0.2 alpha applies only in a
        // subclass that overrides it.
        if (useDarkStatusBar()) {
            immersionBar.statusBarDarkFont(true, 0.2f);
        }
        immersionBar.init();
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // 无广告，直接打开主界面
        launchTarget();
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {

        // 打开主界面
        jumpIfReady();
    }

    @Override
    public void onAdTick(long millisUntilFinished) {
    }

    /**
     * Launches only on the second "ready" signal. For example, the user clicks the ad and leaves,
     * so onPause sets canJump to false. The ad then closes and this sets it to true. Back in the
     * app, onResume sees true and calls this again, which launches.
     */
    private void jumpIfReady() {
        if (this.canJump) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(targetPackage, targetClassName));
            startActivity(intent);
            finish();
        } else {
            this.canJump = true;
        }
    }

    /**
     * In the normal case the first resume finds canJump false, so it only sets it to true. A later
     * onAdClosed then launches directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.canJump) {
            jumpIfReady();
        }
        this.canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example to follow an ad click, blocks the launch until the next
        // resume.
        this.canJump = false;
    }

    private void launchTarget() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(targetPackage, targetClassName));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel is skipped if onCreate never created the ad.
        if (splashAd != null) {
            splashAd.cancel(this);
        }
        super.onDestroy();
    }

    public boolean useDarkStatusBar() {
        return false;
    }

    // 屏蔽返回键和Home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
