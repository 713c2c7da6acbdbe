package com.veldanix.jmb.ui.mine.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

/**
 * Version screen opened from "检查版本" in the personal center: shows the app name and the
 * installed version.
 */
public class AppVersionActivity extends BasicActivity {

    public final static String TAG = "AppVersionActivity";

    private TextView appNameView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_layout);
        setTitleBar(true, "版本信息", false);
        appNameView = findViewById(R.id.tv_app_name);
        versionView = findViewById(R.id.tv_app_version);
        appNameView.setText(getString(R.string.app_name));
        versionView.setText("当前版本：V" + AppDroid.getInstance().getVersionName());
    }
}
