/*
 * Hosts a single web page. onCreate registers the activity with AppDroid, inflates the layout, and
 * then binds the views, loads the page and wires the close control, in that order because initData
 * and setListeners use the views that initViews finds. The URL comes from the intent_url extra and
 * passes through appendSessionId before loading; when it is missing or empty, the web view stays
 * blank. Tapping the close layout finishes the activity.
 */
package com.veldanix.jmb.ui.main.informed;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.informed.view.ProgressWebView;

public class DzjzzWebviewActivity extends BasicActivity implements View.OnClickListener, DownloadListener {

    private ProgressWebView webView;
    private LinearLayout closeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDroid.getInstance().addActivity(this);
        setContentView(R.layout.activity_dzjzz_layout);
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initView() {

    }

    public void initViews() {
        webView = (ProgressWebView) findViewById(R.id.progress_webview);
        closeLayout = findViewById(R.id.ll_dzjzz_close);
    }

    public void initData() {
        String url = getIntent().getStringExtra("intent_url");
        // Set before loadUrl, so the first navigation already goes through SafeWebViewClient.
        webView.setWebViewClient(new SafeWebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(appendSessionId(url));
        }
    }

    public void setListeners() {
        closeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close layout has this activity as its click listener, so the id check picks out
        // that control.
        if (v.getId() == R.id.ll_dzjzz_close) {
            finish();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    /**
     * Returning false from shouldOverrideUrlLoading keeps every followed link inside this web
     * view. SSL errors are passed on to WebViewClient's own handling.
     */
    public class SafeWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

}
