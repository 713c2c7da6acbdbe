/*
 * Shows a vaccine introduction: a name text and a WebView that loads the page from the message
 * passed to showIntroduce, while showFailure puts an error text in the name slot. Views are looked
 * up and the WebView set up in onActivityCreated, so showIntroduce must run after that. The
 * WebView runs JavaScript with DOM storage, and http and https links clicked inside it stay in the
 * same WebView.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineIntroduceInfo;

public class VaccineJsFragment extends BasicFragment {

    public static final String TAG = "VaccineJsFragment";

    private TextView nameView;
    private WebView webView;

    @Override
    public void showIntroduce(Message msg) {
        super.showIntroduce(msg);
        // Only a non-null obj is used, and it must be a SpecificVaccineIntroduceInfo; a null obj
        // leaves the name and page unchanged.
        if (msg.obj != null) {
            SpecificVaccineIntroduceInfo introduceInfo = (SpecificVaccineIntroduceInfo) msg.obj;
            nameView.setText(introduceInfo.getProductName());
            webView.loadUrl(introduceInfo.getVaccineDescUrl());
        }
    }

    /**
     * A failed detail request shows its message in place of the vaccine name.
     */
    public void showFailure(Message msg) {
        // Does nothing before bindViews has run; with no obj, the generic request error string is
        // shown.
        if (nameView != null) {
            nameView.setText(msg.obj != null ? msg.obj.toString() : getString(R.string.common_request_data_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView(inflater, container, R.layout.fragment_adult_vaccine_js_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before setupWebView, which reads the webView field.
        bindViews();
        setupWebView();
    }

    private void bindViews() {
        nameView = rootView.findViewById(R.id.tv_adult_vaccine_name);
        webView = rootView.findViewById(R.id.web_view);
    }

    private void setupWebView() {
        //加载webview--属性的设置
        webView.setBackgroundColor(0);
        WebSettings webSetting = webView.getSettings();
        //设置涉及使JS 的功能
        webSetting.setJavaScriptEnabled(true);

        /**设置此属性，可任意比例缩放*/
        webSetting.setSupportZoom(true);
        /**隐藏webview缩放按钮*/
        webSetting.setBuiltInZoomControls(false);
        // Zoom stays available through gestures while the on-screen zoom buttons stay hidden.
        webSetting.setDisplayZoomControls(false);

        /**使用 localStorage则必须打开*/
        webSetting.setDomStorageEnabled(true);

        //WebView加载web资源
        webView.setWebViewClient(new JsWebViewClient());

        // The chrome client's overrides only call through to the default behavior.
        webView.setWebChromeClient(new JsWebChromeClient());
    }

    public class JsWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    public class JsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //默认启动系统浏览器打开，此处直接重写，使用WebView加载
            if (url.contains("http://") || url.contains("https://")) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Keeps the default WebViewClient behavior for SSL errors, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

}
