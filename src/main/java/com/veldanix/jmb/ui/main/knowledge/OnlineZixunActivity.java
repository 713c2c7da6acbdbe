/*
 * Shows a web page in a WebView, taking the URL and the title bar text from the launching Intent.
 * The view is set up with JavaScript, DOM storage and zoom, and with LOAD_NO_CACHE. A custom
 * WebViewClient keeps http and https navigation inside the view, sends other schemes to the system
 * and calls navigateToMainPage when the unbind success URL is reached. The chrome client keeps the
 * page's file-chooser callback and opens a system picker; onActivityResult answers that callback
 * once and then clears it. Back presses step through WebView history before closing, and a
 * keyboard-state helper scrolls the page to the bottom when the soft keyboard opens.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.view.BottomWebView;
import com.veldanix.jmb.ui.znqa.view.KeyboardStateHelper;

public class OnlineZixunActivity extends BasicActivity implements KeyboardStateHelper.OnKeyboardStateListener {

    private BottomWebView webView;
    /**
     * The file input callback that is waiting for an answer; it is set in onShowFileChooser,
     * answered in onActivityResult and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Matched in onActivityResult to recognise the picker's result among other activity results.
     */
    private int FILE_CHOOSER_REQUEST_CODE = 1001;
    FileChooserChromeClient chromeClient = new FileChooserChromeClient();

    private KeyboardStateHelper pageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews binds webView, which setupWebView (via initData) and the
        // keyboard listener both dereference.
        setContentView(R.layout.activity_online_zixun_layout);
        initViews();
        initData();
        initKeyboardHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
        webView = findViewById(R.id.web_view);
    }

    private void openFileChooser() {
        // Returns without opening a picker below API 21; onShowFileChooser, the only caller, is
        // itself a callback added in API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(
                Intent.createChooser(intent, "上传文件"),
                FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                // A cancelled picker returns null data, and the callback then gets null, which the
                // WebView treats as no file selected; either way the page's pending request is
                // answered.
                Uri result = null == data ? null : data.getData();
                if (result != null) {
                    filePathCallback.onReceiveValue(new Uri[] { result });
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                // Cleared so that a later result with the same request code cannot answer it
                // twice.
                filePathCallback = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed so that it steps back through WebView history
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {

    }

    /**
     * WebViewClient主要用于协助WebView响应一些请求事件，
     * 比如处理按钮点击事件、页面加载、资源请求等等。
     */
    public class ZixunWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("http://") && !url.contains("https://")) {
                return false;
            }

            // The fixed unbind success URL leaves the web flow; every other http(s) URL is loaded
            // into this same view, and true stops the default handling.
            if ("http://app.example/unbind/unbindSuccess".equals(url)) {
                navigateToMainPage();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // For non-http(s) schemes an ACTION_VIEW intent hands the URL to another app; if no
            // app can take it, the exception is logged and the URL is still consumed.
            if (Build.VERSION.SDK_INT >= 21) {
                if (!request.getUrl().toString().contains("http://") && !request.getUrl().toString()
                        .contains("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        OnlineZixunActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // http(s) URLs go to the string overload; its return value is ignored and this
                // overload always returns true.
                shouldOverrideUrlLoading(view, request.getUrl().toString());
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * WebChromeClient主要辅助WebView处理Javascript对话框、网站图标、网站title、加载进度等。
     */
    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer the callback, which
            // happens later in onActivityResult.
            OnlineZixunActivity.this.filePathCallback = filePathCallback;
            OnlineZixunActivity.this.openFileChooser();
            return true;
        }
    }

    public void initData() {
        setTitleBar(true, getIntent().getStringExtra("title"), false);

        setupWebView();
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局

        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ZixunWebViewClient());

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // With no "intent_url" extra nothing is loaded and the view stays blank.
        String url = getIntent().getStringExtra("intent_url");
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void initKeyboardHelper() {
        // The helper watches keyboard state relative to the web_view layout id and reports changes
        // to onKeyboardStateChanged.
        pageHelper = new KeyboardStateHelper(this, R.id.web_view);
        pageHelper.setOnKeyboardStateListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean open, int height) {
        // Only the opening event acts, bringing the bottom of the page into view above the
        // keyboard; closing and the height are ignored.
        if (open) {
            webView.scrollToBottom();
        }
    }

    /**
     * Removes every view from the window's decor view, the WebView included, before the base
     * teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes back in WebView history while there is any; only when there is none does the base
        // behaviour close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }
}
