/*
 * Shared base for the SMS reminder screens; it tints the status bar as soon as a layout is set.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.veldanix.jmb.framework.ui.base.BasicActivity;

public abstract class DxdzBaseActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This applies only on API 23 and up, and only to DxdzYdActivity (#f8f8f8) and
        // DxdzActivity (#1296F9); other subclasses keep the base status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this instanceof DxdzYdActivity) {
                setStatusBarColor(Color.parseColor("#f8f8f8"));
            } else if (this instanceof DxdzActivity) {
                setStatusBarColor(Color.parseColor("#1296F9"));
            }
        }
    }
}
