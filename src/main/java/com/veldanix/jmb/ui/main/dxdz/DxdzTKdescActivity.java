/*
 * Displays the refund description HTML passed in the "intent_data" extra inside a WebView.
 * onCreate binds the views, then configures the WebView and loads that text. The bottom bars are
 * hidden, and onClick maps title and navigation button ids to finish, stop, reload, back and
 * forward.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.Base64Utils;

/**
 * 退款说明
 */
public class DxdzTKdescActivity extends BasicActivity {


    private WebView webView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_layout);
        // Must run first because initWebView uses the webView field it sets.
        initViews() ;
        initWebView() ;
        initData() ;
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


    @Override
    protected void initView() {

    }

    public void initWebView() {
        setTitleBar(true, "退款说明", false);
        // JavaScript is enabled for the loaded description, and zoom is allowed without the
        // on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        findViewById(R.id.webview_bottom_layout).setVisibility(View.GONE);

        String desc = getIntent().getStringExtra("intent_data") ;
        // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters such as
        // '#' or '%' in the text are not treated as part of a data URL.
        webView.loadData(Base64Utils.encodeBase64(desc), "text/html; charset=UTF-8", "base64");

    }

    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_stop:
                webView.stopLoading();
                break;
            case R.id.btn_refresh:
                // Reloads whatever URL the WebView currently reports.
                webView.loadUrl(webView.getUrl());
                break;
            case R.id.btn_left:
                webView.goBack();
                break;
            case R.id.btn_rihgt:
                webView.goForward();
                break;
            default:
                break;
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
}
