/*
 * Share action whose open() shows the share board with a status bar height of 0, and which sets
 * the Tencent permission flag to true when it is constructed.
 */
package com.veldanix.jmb.ui.main.view;

import android.app.Activity;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareDialog extends ShareAction {
    private Activity activity;

    public ShareDialog(Activity activity) {
        super(activity);
        // Set in the constructor, so the flag is already in place before open is called.
        Tencent.setIsPermissionGranted(true);
        this.activity = activity;
    }

    @Override
    public void open() {
        ShareBoardConfig shareConfig = new ShareBoardConfig();
        shareConfig.setStatusBarHeight(0);
        this.open(shareConfig);
    }
}
