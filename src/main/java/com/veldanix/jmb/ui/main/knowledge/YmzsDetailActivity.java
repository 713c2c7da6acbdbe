/*
 * Shows the web page named by the "intent_url" extra in a WebView with JavaScript and mixed
 * content enabled. Every link opens inside the same WebView, and Back steps through its history
 * before closing the screen. onCreate must find the views before initData and bindListeners, which
 * use them. A UMeng share path builds a web card from the title, content and image_url extras,
 * reports the result as messages, and gets share results through onActivityResult.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.utils.AppUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;

import java.lang.reflect.Field;

public class YmzsDetailActivity extends BasicActivity implements View.OnClickListener, DownloadListener {
    /**
     * Created with the activity; its overrides only call the WebChromeClient defaults.
     */
    YmzsDetailActivity.DetailWebChromeClient chromeClient = new YmzsDetailActivity.DetailWebChromeClient();
    private LinearLayout titleLayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymzs_detail_layout);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化控件
     */
    @JavascriptInterface
    public void initViews() {
        // onKeyDown, onBackPressed, initData and bindListeners all use webView, so it must be
        // assigned here first.
        titleLayout = findViewById(R.id.ll_common_title_view);
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to UMShareAPI so the share SDK can finish its callbacks after
        // the user returns from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the WebView has history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

    }

    public void initData() {
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new DetailWebViewClient());
        // setMixedContentMode exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String url = getIntent().getStringExtra("intent_url");
        webView.loadUrl(url);
    }

    public void bindListeners() {
        // Download requests go to this activity's onDownloadStart.
        webView.setDownloadListener(this);
    }


    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.title_left_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void initView() {

    }

    public class DetailWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading each URL here and returning true keeps the navigation in this WebView
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

    }

    public class DetailWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);

        }
    }

    private void openShareDialog(String url) {
        if (getIntent() == null) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        // String concatenation turns a missing content extra into "家长课堂-null".
        String content = "家长课堂-" + getIntent().getStringExtra("content");
        String imageUrl = getIntent().getStringExtra("image_url");
        UMImage image = new UMImage(this, imageUrl);
        UMWeb share_content = new UMWeb(url);
        share_content.setTitle(title);
        share_content.setThumb(image);
        share_content.setDescription(content);
        ShareDialog shareDialog = new ShareDialog(this);
        // Only the three listed SHARE_MEDIA targets appear in the dialog.
        shareDialog.withMedia(share_content)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ).setCallback(shareListener);
        shareDialog.open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showMessage(getResources().getString(R.string.share_completed));
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Checks for an empty message first so contains is never called on null. A message
            // with error code 2008 gets the app-not-installed text.
            if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("错误码：2008 错误信息：没有安装应用")) {
                showMessage(getResources().getString(R.string.share_failed_uninstall));
            } else {
                showMessage(getResources().getString(R.string.share_failed));
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showMessage(getResources().getString(R.string.share_canceled));
        }
    };


    public void showShareBoard(Object objectShareAction) {
        try {
            // Reads the private mShareBoard field of ShareAction through reflection. Any failure,
            // such as a missing class or field or a wrong type, is caught and only printed.
            Field fieldmShareBoard = Class.forName("com.umeng.socialize.ShareAction").getDeclaredField("mShareBoard");
            fieldmShareBoard.setAccessible(true);

            ShareBoard shareBoard = (ShareBoard) fieldmShareBoard.get(objectShareAction);
            shareBoard.setClippingEnabled(false);
            // Anchors the board at the bottom, raised by the navigation bar height so the bar does
            // not cover it.
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {

        }
    }

    @Override
    protected void onDestroy() {
        ViewGroup v = (ViewGroup) getWindow().getDecorView();
        // Every view is detached from the window's decor view before super.onDestroy runs.
        v.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and the title button both go through here, walking the WebView history before
        // leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
