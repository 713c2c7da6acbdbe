/*
 * The version screen. It shows the app name and the installed version, then asks MessageLogic for
 * the newest version. The answer comes back as a handler message to dispatchMessage. One code
 * there means already up to date; the other carries a LogicResult whose VersionInfo, if it has a
 * download address, is shown in a dialog. The dialog's update button hands that address to
 * AppUpgradeManager. A forced update hides the close button and makes the dialog non-cancelable.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.VersionInfo;
import com.veldanix.jmb.logic.service.upgrade.AppUpgradeManager;

/**
 * Version screen opened from "检测更新" in the personal center: shows the app name and the
 * installed version, and checks for a new one; a new version is downloaded and installed by
 * AppUpgradeManager.
 */
public class AppVersionActivity extends BasicActivity {

    public final static String TAG = "AppVersionActivity";

    private TextView appNameView;
    private TextView versionView;
    private TextView stateView;
    private MessageLogic messageLogic;

    @Override
    protected void initView() {
        messageLogic = new MessageLogic();
        // Results of MessageLogic requests arrive through this handler as messages to
        // dispatchMessage.
        messageLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_layout);
        setTitleBar(true, "版本信息", false);
        appNameView = findViewById(R.id.tv_app_name);
        versionView = findViewById(R.id.tv_app_version);
        stateView = findViewById(R.id.tv_version_state);
        appNameView.setText(getString(R.string.app_name));
        versionView.setText("当前版本：V" + AppDroid.getInstance().getVersionName());
        // The version check below uses messageLogic, so initView must have run before this point.
        stateView.setText("正在检测新版本…");
        // 检查版本信息: code "0" is the newest version, "1" and "2" carry a new one
        messageLogic.checkAppVersion("1");
    }

    @Override
    protected void dispatchMessage(Message msg) {
        // Runs the base handling first. Only the two version codes are handled here.
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2094:
                stateView.setText("当前已是最新版本");
                break;
            case 2095:
                LogicResult result = (LogicResult) msg.obj;
                // Both a null result and data that is not a usable version end in the failure
                // branch below.
                VersionInfo info = result == null ? null : (VersionInfo) result.getData();
                if (info == null || TextUtils.isEmpty(info.getVersionAddress())) {
                    // With no result at all, a fixed failure text is shown. Otherwise the result's
                    // own message is shown, for example when no download address came back.
                    stateView.setText(result == null ? "获取版本信息失败" : result.getMessage());
                } else {
                    stateView.setText("发现新版本：V" + info.getVersionNumber());
                    showVersionDialog(info);
                }
                break;
        }
    }

    private void showVersionDialog(VersionInfo info) {
        // Only "1" forces the update. Any other value, including null, allows closing.
        boolean force = TextUtils.equals("1", info.getIsForceUpdate());
        CommonDialog dialog = new CommonDialog(this, R.style.adult_dialog);
        dialog.setLayoutRes(R.layout.dialog_version_layout);
        ((TextView) dialog.findViewById(R.id.tv_version_name)).setText("V" + info.getVersionNumber());
        ((TextView) dialog.findViewById(R.id.tv_tip_content)).setText(info.getVersionDesc());
        // A forced update hides the close button, so the only way on is the update button.
        dialog.findViewById(R.id.btn_version_close).setVisibility(force ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.btn_version_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_update).setOnClickListener(v -> {
            // A forced dialog stays open while downloading, so the user cannot go back to the
            // outdated app.
            if (!force) {
                dialog.dismiss();
            }
            stateView.setText("正在下载新版本…");
            AppUpgradeManager.getInstance().startUpgrade(info.getVersionAddress());
        });
        // Back and outside touches close the dialog only when the update is optional.
        dialog.setCancelable(!force);
        dialog.show();
    }
}
