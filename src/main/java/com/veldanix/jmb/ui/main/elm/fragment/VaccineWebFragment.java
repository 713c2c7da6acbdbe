/*
 * Shows a vaccine's introduction in a WebView, either as inline HTML from onSuccess or as a page
 * address from onUrlSuccess. onActivityCreated finds the WebView, configures it and installs
 * ElmWebViewClient, in that order. Every link tapped in the page goes through that client: an
 * address containing "?com.veldanix.jmb" opens TbsReadFileActivity with the part before the
 * marker, and any other address loads in the same WebView. Tapping the loading view asks the host
 * activity to reload.
 */
package com.veldanix.jmb.ui.main.elm.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;

public class VaccineWebFragment extends BasicFragment {
    private WebView webView;
    public static final String TAG = "VaccineWebFragment";
    private NewElmTgActivity activity;

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_elmtg_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because initWebView configures the webView that initView looks
        // up.
        initView();
        initWebView();
        initData();
    }

    private void initView() {
        webView = rootView.findViewById(R.id.elm_web_view);
    }
    private void initWebView() {
        activity = (NewElmTgActivity) hostActivity;
        // Colour 0 is fully transparent, so the fragment's own background shows behind the page.
        webView.setBackgroundColor(0);
        //开启js功能
        webView.getSettings().setJavaScriptEnabled(true);
        //设置支持缩放
        webView.getSettings().setSupportZoom(true);
        //关闭内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        // Without this client, link taps would not pass through the routing in
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new ElmWebViewClient());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // Retry is handed to the host activity, which owns the request.
                activity.loadData();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    //自定义webView监听事件
    public class ElmWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            String app = "com.veldanix.jmb";
            // Example: "x/a.pdf?com.veldanix.jmb" splits to "x/a.pdf?", and the substring then
            // drops the trailing "?" to leave "x/a.pdf".
            if (url.contains("?" + app)) {
                VaccineWebFragment.this.url = url.split(app)[0];
                VaccineWebFragment.this.url = VaccineWebFragment.this.url.substring(0, VaccineWebFragment.this.url.length() - 1);
                Intent intent = new Intent(getActivity(), TbsReadFileActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("intent_url", VaccineWebFragment.this.url);
                startActivity(intent);
            } else {
                webView.loadUrl(url);
            }
            // Returning true stops the WebView from loading the address itself, so only the two
            // branches above decide what happens.
            return true;
        }
        //证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    @Override
    public void onSuccess(Message msg) {
        super.onSuccess(msg);
        if (msg.obj != null) {
            // The payload must be an ElmVaccineInfo; its vaccine_info string is shown as the page
            // HTML.
            ElmVaccineInfo vaccineInfo = (ElmVaccineInfo) msg.obj;
            if (vaccineInfo != null) {
                // loadDataWithBaseURL takes the HTML as it is, so '#' and '%' in it are not read as
                // URL syntax.
                webView.loadDataWithBaseURL(null, vaccineInfo.getVaccine_info(), "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onFailure(Message msg) {
        super.onFailure(msg);
        String errorMsg;
        if (msg.obj != null) {
            errorMsg = msg.obj.toString();
        } else {
            errorMsg = "获取数据失败";
        }
        // showErrorView comes from the base fragment and receives either the payload's text or the
        // fixed fallback message.
        showErrorView(errorMsg);
    }

    /**
     * A reply carrying the introduction page's address loads that page instead of inline HTML.
     */
    public void onUrlSuccess(Message msg) {
        // A null or empty address is ignored, so the WebView keeps whatever it was showing.
        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
            webView.loadUrl(msg.obj.toString());
        }
    }

    private void initData() {
    }
}
