/*
 * Shows an HTML description, passed in the intent extra "intent_data", in a WebView under a fixed
 * title, with the shared bottom bar hidden. initWebView base64-encodes the HTML and hands it to
 * loadData. onClick maps the title and navigation buttons to finish, back, forward, reload and
 * stop on that WebView.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.Base64Utils;

public class DxdzDescActivity extends BasicActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_layout);
        initViews();
        initWebView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
        findViewById(R.id.bottom_view).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.web_view);
    }

    public void initWebView() {
        setTitleBar(true, "金苗通短信服务开通说明", false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // A non-empty "from_where" extra also hides the web view's own bottom layout.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from_where"))) {
            findViewById(R.id.webview_bottom_layout).setVisibility(View.GONE);
        }
        String html = getIntent().getStringExtra("intent_data");
        // Declaring the data as base64 stops loadData from treating characters such as '#' or '%'
        // in the HTML as URL syntax.
        webView.loadData(Base64Utils.encodeBase64(html), "text/html; charset=UTF-8", "base64");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_left:
                webView.goBack();
                break;
            case R.id.btn_rihgt:
                webView.goForward();
                break;
            case R.id.btn_refresh:// 刷新
                // Reloads whatever URL the WebView currently reports for its page.
                webView.loadUrl(webView.getUrl());
                break;
            case R.id.btn_stop://停止加载
                webView.stopLoading();
                break;
        }
    }

    public void initData() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
