/*
 * Shows the filing-instruction web page from the intent's "intent_url" in the advert layout, with
 * its navigation bar hidden.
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
 * 建档说明：在网页中打开 "intent_url"。
 */
public class ChildFilingInstructionActivity extends BasicActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_layout);
        if (titleText != null) {
            titleText.setText(R.string.filing_instruction_title);
        }
        // The shared layout's bottom navigation buttons are hidden. Unlike AdvertActivity, DOM
        // storage is always on and the title is fixed.
        findViewById(R.id.webview_bottom_layout).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("intent_url");
        // Without a URL the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history before closing the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
