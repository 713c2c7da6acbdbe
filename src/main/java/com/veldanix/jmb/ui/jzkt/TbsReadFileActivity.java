/*
 * Displays a document named by the "intent_url" extra in a SuperFileView, with an optional share
 * button. initData checks the URL, shows a loading view and requests storage permission. When
 * permission is held, onGranted or onActivityResult registers filePathListener and calls
 * fileView.show(), and the callback then opens a local path directly or fetches a remote URL. A
 * remote file is cached at a path derived from its URL: a non-empty cached copy opens at once,
 * otherwise PdfDownloader downloads it and reports to FileMessageHandler. A cached file that fails
 * to display is deleted, so the next attempt downloads it again.
 */
package com.veldanix.jmb.ui.jzkt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.jzkt.view.SuperFileView;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.ui.pdfview.download.PdfDownloader;
import com.veldanix.jmb.utils.FileUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class TbsReadFileActivity extends BasicActivity implements PermissionHelper.PermissionCallback {


    private String TAG = "TbsReadFileActivity";
    private boolean needShare;

    private SuperFileView fileView;
    private String fileUrl;

    private FileMessageHandler handler;
    private PermissionHelper permissionHelper;
    private LinearLayout progressView;
    /**
     * Each share outcome ends in a toast. onError tells the "app not installed" case apart by
     * matching its text in the exception message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_completed));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The emptiness check comes first so contains is never called on a null message.
            if (!TextUtils.isEmpty(throwable.getMessage())
                    && throwable.getMessage().contains("错误码：2008 错误信息：没有安装应用")) {
                showToast(getResources().getString(R.string.share_failed_uninstall));
            } else {
                showToast(getResources().getString(R.string.share_failed));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_canceled));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_read_file_layout);

        initViews();
        initData();
        bindShareClick();

    }

    private void initViews() {
        fileView = findViewById(R.id.superFileView);
        progressView = findViewById(R.id.ll_progressView);
    }

    private void initData() {
        permissionHelper = new PermissionHelper(this);
        needShare = getIntent().getBooleanExtra("isNeedShare", false);
        if (needShare) {
            setTitleBar(true, getIntent().getStringExtra("title"), true);
            // The share icon is added only when sharing is requested; the URL tag below is set in
            // both cases.
            titleRightButton.setBackground(getResources().getDrawable(R.drawable.jzkt_share_icon));
        } else {
            setTitleBar(true, getIntent().getStringExtra("title"), false);
        }
        handler = new FileMessageHandler();
        fileUrl = getIntent().getStringExtra("intent_url");
        // The share click handler reads the URL back from this tag.
        titleRightButton.setTag(fileUrl);
        // A missing or empty URL closes the screen before any permission request is made.
        if (TextUtils.isEmpty(fileUrl)) {
            showToast("文件地址错误", true);
            finish();
        } else {
            showDefaultLoading();
            requestPermission();
        }
    }

    private void requestPermission() {
        // The tip appears when permission is missing, and the request is still issued; its outcome
        // arrives in onGranted or onDenied.
        if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
            showErrorTip("请先在设置中打开存储权限，再重试");
        }
        permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
    }

    private void bindShareClick() {
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShareDialog(view.getTag().toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.loading_view:
                // Tapping the loading view asks for storage permission again.
                permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
                break;
        }
    }

    private void openShareDialog(String fileUrl) {
        if (getIntent() == null) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        String content = "家长课堂-" + getIntent().getStringExtra("content");
        String imageUrl = getIntent().getStringExtra("image_url");
        UMImage thumb = new UMImage(this, imageUrl);
        UMWeb web = new UMWeb(fileUrl);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);//描述
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareDialog.open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is checked again when returning from another screen; if it is held, the file
        // is shown exactly as in onGranted.
        if (permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
            closeLoadingView();
            if (fileView != null && filePathListener != null) {
                fileView.setOnGetFilePathListener(filePathListener);
                fileView.show();
            }
        } else {
            showErrorTip("文件下载失败，请返回重试");
        }
    }

    private SuperFileView.FilePathListener filePathListener = new SuperFileView.FilePathListener() {
        @Override
        public void onGetFilePath(SuperFileView mSuperFileView) {
            loadFileView(mSuperFileView);
        }
    };

    private void loadFileView(SuperFileView mSuperFileView) {
        if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
            loadRemoteFile(fileUrl, mSuperFileView);
        } else {
            File file = new File(fileUrl);
            openFile(file);
        }
    }

    /**
     * 加载远程文件
     *
     * @param fileUrl
     */
    private void loadRemoteFile(String fileUrl, SuperFileView mSuperFileView) {
        //本地缓存文件存在且非空则直接打开；空文件删除后重新下载
        File file = FileUtils.getInstance().getCacheFile(fileUrl, "tbs");
        // The cache path depends only on the URL and the "tbs" tag, so opening the same URL again
        // reuses the earlier download.
        if (file.exists()) {
            // A zero-length cached file is treated as missing: it is removed and downloaded again
            // to the same path.
            if (file.length() <= 0) {
                Logger.d(TAG, "删除空文件！");
                file.delete();
                downloadFile(fileUrl, mSuperFileView, file);
                return;
            }
            // 加载本地文件
            progressView.setVisibility(View.GONE);
            openFile(file);
        } else {
            downloadFile(fileUrl, mSuperFileView, file);
        }
    }

    private void downloadFile(String fileUrl, SuperFileView mSuperFileView, File file) {
        // The download target is split into the cache file's name and parent folder, so the result
        // lands where loadRemoteFile looks next time.
        progressView.setVisibility(View.VISIBLE);
        // 加载远程文件
        PdfDownloader.getInstance().download(fileUrl, handler, file.getName(), file.getParent(), progressView, false);
    }


    @Override
    public void onGranted() {
        closeLoadingView();
        if (fileView != null && filePathListener != null) {
            fileView.setOnGetFilePathListener(filePathListener);
            fileView.show();
        }
    }

    @Override
    public void onDenied() {
        showErrorTip("文件下载失败，请返回重试");
    }


    /**
     * 打开指定路径下的文件
     *
     * @param fileUri
     */
    private void openFile(File fileUri) {
        // A file that fails to display is deleted. Otherwise loadRemoteFile would find the same
        // non-empty cached copy and fail on it again.
        if (!fileView.displayFile(fileUri)) {
            File fileCheck = fileUri;
            if (fileCheck.exists()) {
                fileCheck.delete();
            }
            showToast("文件打开失败，请返回重试");
        }
    }


    /**
     * Receives download results: 200 carries the saved path and opens it, 1000 deletes the file at
     * the given path, and any other code reports failure and deletes the cached file for fileUrl.
     */
    private class FileMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress view is hidden for every message type, whether the download succeeded
            // or failed.
            progressView.setVisibility(View.GONE);
            if (msg.what == 200) {
                //下载成功
                String path = msg.obj.toString();
                File mfile = new File(path);
                if (!mfile.exists()) {
                    showToast("数据获取失败，请重试");
                    return;
                }
                // fileView is null once onDestroy has run, so a download that finishes late opens
                // nothing.
                if (fileView == null) {
                    return;
                }
                File file = new File(path);
                openFile(file);
            } else if (msg.what == 1000) {
                String path = msg.obj.toString();
                File file = new File(path).getAbsoluteFile();
                file.delete();
                System.gc();
                File file1 = new File(path);
                file1.exists();
            } else {
                msg.obj.toString();
                showToast("文件数据获取失败，请重试");
                File file = FileUtils.getInstance().getCacheFile(fileUrl, "tbs");
                file.getAbsoluteFile().delete();
                System.gc();
                file.exists();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The file view is released before the superclass teardown and then cleared, which makes
        // the download handler skip any later result.
        if (fileView != null) {
            fileView.release();
            fileView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLogic() {

    }
}
