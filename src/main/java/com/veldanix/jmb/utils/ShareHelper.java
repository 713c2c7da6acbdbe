/*
 * Shares a web link through the Umeng social SDK by opening a platform-picker board on the given
 * activity. share builds a UMWeb from the title, description and an optional PNG-compressed
 * thumbnail, then opens the board. Tapping a platform starts the actual share, and the shared
 * listener reports success, failure or cancel through showMessage. The board lists WeChat,
 * Moments, QQ and Qzone unless setPlatforms was called before share.
 */
package com.veldanix.jmb.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 分享帮助类
 */

public class ShareHelper {

    private BasicActivity activity;
    private SHARE_MEDIA[] platforms;

    public ShareHelper(BasicActivity activity) {
        this.activity = activity;
        // Runs once per helper, before any share, to mark permission as granted in the Tencent
        // SDK.
        Tencent.setIsPermissionGranted(true);
    }

    public void share(final String title, final String description, String image, String url) {
        // Adds the marker only when the URL has no query, so "a/b" becomes "a/b?share=1" while
        // "a/b?x=1" is left as it is; a null url throws here.
        if (!url.contains("?")) {
            url += "?share=1";
        }

        UMImage imageToShare = null;

        if (!TextUtils.isEmpty(image)) {
            imageToShare = new UMImage(activity, image);
            imageToShare.compressStyle = UMImage.CompressStyle.SCALE;
            imageToShare.compressFormat = Bitmap.CompressFormat.PNG;
        }

        final UMWeb web = new UMWeb(url);
        web.setTitle(title);

        if (imageToShare != null) {
            web.setThumb(imageToShare);
        }
        web.setDescription(description);

        final ShareAction action = new ShareAction(activity);
        action.withMedia(web);

        // Calling setPlatforms with no arguments gives an empty, non-null array, which replaces
        // the default list.
        if (platforms != null) {
            action.setDisplayList(platforms);
        } else {
            action.setDisplayList(
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        }
        action.setCallback(shareListener);
        action.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                // For Sina the description is replaced by the title on the shared web object, so
                // any later pick from the same board also sees the title.
                if (SHARE_MEDIA.SINA.equals(media)) {
                    web.setDescription(title);
                }
                action.setPlatform(media);
                action.share();
            }
        });

        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("请选择分享平台");

        action.open(config);
    }

    public ShareHelper setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            activity.showMessage("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            String msg = "分享失败";
            // Only messages containing "2008" are mapped to an install-the-app hint for QQ/Qzone
            // or WeChat/Moments; other errors and other platforms keep the generic failure text.
            if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("2008")) {
                if (SHARE_MEDIA.QQ.equals(share_media) || SHARE_MEDIA.QZONE.equals(share_media)) {
                    msg = "请安装QQ客户端";
                } else if (SHARE_MEDIA.WEIXIN.equals(share_media) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(share_media)) {
                    msg = "请安装微信客户端";
                }
            }
            activity.showMessage(msg);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            activity.showMessage("分享取消");
        }
    };
}
