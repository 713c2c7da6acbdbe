/*
 * Shows an OFD document in a WebView and lets the user share the underlying file from a bottom
 * pop-up menu. onCreate wires the views, reads the intent extras, asks for storage permission and
 * loads the viewer URL. Downloads run in the background, and their result comes back as a message
 * on messageHandler, which stores the local path. A share tap with no local path yet sets
 * pendingShare and downloads first, so the handler finishes the share once the result arrives.
 * touchLocked works with toggleFloatLayout so the menu cannot be toggled again while its closing
 * animation runs.
 */
package com.veldanix.jmb.ui.savefile;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.pdfview.download.PdfDownloader;
import com.veldanix.jmb.utils.DeviceUtils;
import com.veldanix.jmb.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadOfdActivity extends BasicActivity implements PermissionHelper.PermissionCallback {
    private WebView webView;
    private RelativeLayout floatLayout;
    private View floatBackground;
    private RelativeLayout bottomLayout;

    /**
     * Set when a tap on the dimmed background starts closing the menu, and cleared in the closing
     * animation's end callback, so taps during the animation are ignored.
     */
    private boolean touchLocked=false;
    private String fileUrl="";
    private String viewUrl="";
    /**
     * Empty until a download reports success; while it is empty, the share action downloads before
     * sharing.
     */
    private String localFilePath="";
    /**
     * True while a share waits on a download; messageHandler clears it and then either shares or
     * shows the error.
     */
    private boolean pendingShare = false;
    private PermissionHelper permissionHelper;

    @Override
    protected void initView() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_ofd_layout);
        initViews();
        initData();
        initWebView();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);

        floatLayout = findViewById(R.id.rl_float_layout);
        floatBackground = findViewById(R.id.view_float_bg);
        bottomLayout = findViewById(R.id.rl_bottom_view);

        TextView tvShare = findViewById(R.id.tv_share);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvShare.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // The background consumes every touch event, but only the first one while it is visible
        // closes the menu; later ones before the animation ends stop at the touchLocked check.
        floatBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchLocked) {
                    if (floatBackground.getVisibility() == View.VISIBLE) {
                        touchLocked=true;
                        toggleFloatLayout();
                    }
                }
                return true;
            }
        });
    }

    private void initData() {
        String rxTitle = getIntent().getStringExtra("rx_title");
        fileUrl = getIntent().getStringExtra("url");
        viewUrl = getIntent().getStringExtra("ofdViewUrl");
        // A missing or empty "rx_title" extra falls back to a string resource for the title.
        setTitleBar(true, TextUtils.isEmpty(rxTitle) ? getString(R.string.electronic_jzz): rxTitle,true);
        //权限工具实例
        permissionHelper = new PermissionHelper(this);
        // This activity is the permission callback, so a grant reported through onGranted starts
        // the download before any share tap.
        requestStoragePermission();
    }

    private void initWebView() {
        // JavaScript and DOM storage are turned on for the page at viewUrl; pinch zoom is allowed
        // while the on-screen zoom buttons stay hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new OfdWebViewClient());
        webView.setWebChromeClient(new OfdWebChromeClient());
        webView.loadUrl(viewUrl);
    }

    @Override
    public void onClickEffective(View view) {
        super.onClickEffective(view);
        switch (view.getId()){
            // The menu is closed first; without storage permission the request is repeated and
            // nothing else happens on this tap.
            case R.id.tv_share:
                toggleFloatLayout();
                if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
                    requestStoragePermission();
                    return;
                }
                // With no local copy yet, the share is deferred until messageHandler receives the
                // download result.
                if (TextUtils.isEmpty(localFilePath)) {
                    pendingShare = true;
                    downloadOfd();
                } else {
                    shareOfd();
                }
                break;
            case R.id.tv_cancel:
                toggleFloatLayout();
                break;
            // The title bar's right button opens or closes the same menu.
            case R.id.title_right_btn:
                toggleFloatLayout();
                break;
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onGranted() {
        downloadOfd();
    }

    @Override
    public void onDenied() {

    }

    /**
     * Downloads fileUrl under the fixed name "dzjzz.ofd"; the outcome arrives later as a message
     * on messageHandler, and an exception thrown while starting the download is only printed.
     */
    private void downloadOfd() {
            try {
                PdfDownloader.getInstance().download(fileUrl, messageHandler, "dzjzz.ofd");
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Copies the downloaded file to a new file in the external directory's jmb/download folder,
     * named by the current time in yyyyMMddHHmmss form, and offers that copy in a share chooser. A
     * copy failure is printed, and the chooser still opens with the new file's URI.
     */
    private void shareOfd() {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        File srcFile=new File(localFilePath);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String limitTime = sdf.format(new Date());
        String newfilePath = FileUtils.getExternalDir().getAbsolutePath() +
                String.format("/jmb/download/%s.ofd", limitTime);
        File newFile=new File(newfilePath);
        try {
            FileUtils.copyFile(srcFile,newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri= DeviceUtils.getFileUri(this,newFile);
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        share_intent.setType("application/ofd");
        // From Android N on, this flag grants the receiving app read access to the shared URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(share_intent, "分享"));
    }

    /**
     * Runs on the main looper, so the UI work in shareOfd and showToast happens on that thread. A
     * what of 200 means success, with the file path in obj; any other what is a failure whose obj
     * text is shown only when a share was waiting.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                localFilePath = msg.obj.toString();
                if (pendingShare) {
                    pendingShare = false;
                    shareOfd();
                }
            } else if (pendingShare) {
                pendingShare = false;
                String err = msg.obj.toString();
                showToast(err, true);
            }
        }
    };

    private void requestStoragePermission() {
        permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
    }

    public class OfdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing an http or https scheme string is loaded in this same WebView;
            // for other URLs it returns false and the WebView handles them itself.
            if (url.contains("http://") || url.contains("https://")){
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public class OfdWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 悬浮layout变化
     */
    public void toggleFloatLayout() {
        // Opening shows the layout before sliding the bottom panel in. Closing slides the panel
        // out first, and only when the animation ends does it hide the layout, reset the status
        // bar color and clear touchLocked.
        if (floatLayout.getVisibility() == View.GONE) {
            floatLayout.setVisibility(View.VISIBLE);
            Animation bottomIn_anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomLayout.startAnimation(bottomIn_anim);
        } else {
            Animation bottomOut_anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            bottomOut_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {}
                @Override
                public void onAnimationRepeat(Animation anim) {}
                @Override
                public void onAnimationEnd(Animation anim) {
                    floatLayout.setVisibility(View.GONE);
                    setStatusBarColor(getResources().getColor(R.color.blue));
                    touchLocked=false;
                }
            });
            bottomLayout.startAnimation(bottomOut_anim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever activity returns a result, the download starts again if storage permission is
        // now held.
        if (permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
            downloadOfd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu when it is open, instead of leaving the screen.
        if (floatLayout.getVisibility() == View.VISIBLE) {
            toggleFloatLayout();
        } else {
            super.onBackPressed();
        }
    }
}
