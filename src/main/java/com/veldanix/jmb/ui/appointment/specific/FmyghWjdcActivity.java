/*
 * Hosts a web questionnaire in a WebView loaded from the "intent_url" extra and decides on back
 * press whether to leave at once or ask the user to confirm giving up. surveyStatus is the shared
 * state: it starts at "1", SurveyWebViewClient sets it to "0" when a page finishes before any load
 * error has been seen, and the page can overwrite it through SurveyStatusBridge. Link loads go
 * through SurveyWebViewClient: a fixed success URL finishes with RESULT_OK, links on the start
 * URL's host stay in the WebView, and other http(s) links go to an external ACTION_VIEW intent.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.DialogInterface;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;

public class FmyghWjdcActivity extends BasicActivity {


    private WebView webView;

    private SurveyStatusBridge jsBridge;
    /**
     * "1" makes a back press finish with RESULT_OK straight away, and any other value makes
     * onBackPressed show the exit dialog. The bridge writes it from the page's script calls as
     * well as the client callbacks.
     */
    private String surveyStatus = "1";

    /**
     * Non-null only while the dialog is showing, because the dismiss listener clears it, so the
     * next back press builds a fresh dialog.
     */
    private CommonDialog exitDialog;

    // 问卷loading是否失败
    private boolean hasError = false;

    SurveyChromeClient chromeClient = new SurveyChromeClient();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmygh_wjdc_layout);
        initViews();
        initData();

        // loadData is empty; the page load actually starts inside setupWebView when the URL extra
        // is present.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public void initViews() {
        webView = findViewById(R.id.web_view);
    }

    private void finishWithResult(){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to onBackPressed so the survey-status check applies;
        // WebView history is never walked back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initData() {
        setupWebView();
    }

    private void setupWebView(){
        // webView is used here, so initViews must already have run.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 设置 支持与js的交互
        settings.setSupportZoom(true);// 设置 支持缩放
        settings.setBuiltInZoomControls(true);// 设置出现缩放工具
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js
        // 可以打开窗口

        settings.setAllowFileAccess(true);// 设置允许访问文件数据
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // chromeClient puts page titles into the title bar and takes over file chooser requests.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new SurveyWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        jsBridge = new SurveyStatusBridge();
        // Pages reach the bridge as the "android" object, so a script call to statusCallback
        // replaces surveyStatus.
        webView.addJavascriptInterface(jsBridge, SurveyStatusBridge.INTERFACE_NAME);

        String intentUrl = getIntent().getStringExtra("intent_url");
        // With no URL extra nothing loads, no page finishes, surveyStatus stays "1" and back exits
        // immediately.
        if(!TextUtils.isEmpty(intentUrl)){
            webView.loadUrl(intentUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_left_btn){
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
    protected void onDestroy() {
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        // Removing every child of the decor view detaches the WebView from the window before
        // super.onDestroy runs.
        view.removeAllViews();
        super.onDestroy();
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // Example: back pressed before the first page finishes sees "1" and returns RESULT_OK;
        // after a clean load the status is "0" and the give-up dialog appears instead.
        if(TextUtils.equals(surveyStatus, "1")){
            finishWithResult();
        }else{
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // The null check stops a second dialog being stacked while one is already showing.
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this, R.style.adult_dialog);
            exitDialog.initLayout(R.layout.dialog_exit_layout);
            TextView errorTitle = exitDialog.findViewById(R.id.tv_error_title);
            TextView tvCancel = exitDialog.findViewById(R.id.tv_cancel);
            TextView tvRelogin = exitDialog.findViewById(R.id.tv_relogin);
            errorTitle.setText(getString(R.string.specific_give_up_questionnaire));
            tvRelogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming give-up finishes without setResult, so the caller gets the
                    // default RESULT_CANCELED, unlike finishWithResult.
                    finish();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialog = null;
                }
            });
            exitDialog.show();
        }
    }


    @Override
    protected void initView() {

    }

    public void loadData(){

    }

    private class SurveyStatusBridge{

        public static final String INTERFACE_NAME = "android";

        @JavascriptInterface
        public void statusCallback(String status){
            // Any string is accepted; only exactly "1" brings back the immediate exit.
            surveyStatus = status;
        }

    }

    private boolean isOwnHost(String url) {
        // String.valueOf turns a missing extra into "null", which parses with no host, so
        // isOwnHost is false and every http(s) link opens externally.
        String startHost = Uri.parse(String.valueOf(getIntent().getStringExtra("intent_url"))).getHost();
        return startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    public class SurveyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("http://") && !url.contains("https://")) {
                return false;
            } else {
                // Checked before the host test so the success URL always ends the page with
                // RESULT_OK instead of being loaded.
                if (url.contains("http://com.veldanix.jmb/intent/success_survey")) {
                    finishWithResult();
                } else if (isOwnHost(url)) {
                    view.loadUrl(url);
                } else {
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Unlike the string overload, non-http(s) schemes here are handed to an external
                // intent rather than left to the WebView.
                if (!request.getUrl().toString().contains("http://") && !request.getUrl().toString().contains("https://")) {
                    try{
                        Intent intent =  new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // The delegated call's return value is ignored; this method always returns
                    // true.
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hasError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: a load with no reported error sets status to "0", so back now asks for
            // confirmation; after any error the status keeps its previous value.
            if(!hasError){
                surveyStatus = "0";
            }
        }
    }

    public class SurveyChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(!TextUtils.isEmpty(title)){
                // Titles that appear inside the current URL are skipped, so a title that is just
                // part of the address does not replace the title bar.
                if(!view.getUrl().contains(title)){
                    setTitleBar(true,title,false);
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true takes over the chooser request; no file is ever passed back through
            // filePathCallback.
            return true;
        }
    }
}
