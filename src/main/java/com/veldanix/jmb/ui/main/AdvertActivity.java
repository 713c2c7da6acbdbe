/*
 * Reads everything from its launching intent once in onCreate; later clicks and back presses only
 * act on the WebView's history.
 */
package com.veldanix.jmb.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

/**
 * 网页详情（广告、须知、协议等）：在网页中打开 "intent_url"，标题取 "title"（缺省为“详情”），
 * "setDomStorageEnabled" 为 true 时开启 DOM 存储。底部有后退、前进、刷新和停止按钮。
 */
public class AdvertActivity extends BasicActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_layout);
        String title = getIntent().getStringExtra("title");
        if (titleText != null) {
            titleText.setText(TextUtils.isEmpty(title) ? "详情" : title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript is always on, and DOM storage stays off unless the extra is true.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(getIntent().getBooleanExtra("setDomStorageEnabled", false));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("intent_url");
        // A missing or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, and unknown ids fall through all branches.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_left) {
            webView.goBack();
        } else if (id == R.id.btn_rihgt) {
            webView.goForward();
        } else if (id == R.id.btn_refresh) {
            webView.reload();
        } else if (id == R.id.btn_stop) {
            webView.stopLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and only closes the activity when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
