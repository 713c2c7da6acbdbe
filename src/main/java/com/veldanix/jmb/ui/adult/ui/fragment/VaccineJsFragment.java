/*
 * Shows a vaccine's introduction page inside AdultVaccineDetailActivity. After the activity is
 * created it configures a WebView and asks the host's vaccineLogic for the vaccine detail by
 * bact_id. onMessageReceived then fills the tip banner, page title and name, and renders the
 * description HTML, while failures forwarded by the host go to onRequestFailed. The nested web
 * clients keep http and https links inside the WebView and cancel loads that hit SSL errors.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineDetailActivity;

public class VaccineJsFragment extends BasicFragment {

    public static final String TAG = "VaccineJsFragment";

    private AdultVaccineDetailActivity activity;

    private LinearLayout tipView;
    private TextView tipText;
    private TextView nameText;
    private WebView webView;

    private String bactId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateRootView(inflater, container,
                R.layout.fragment_adult_vaccine_js_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupWebView();
        resetState();
    }

    private void initViews() {
        tipView = rootView.findViewById(R.id.ll_tip_view);
        tipText = rootView.findViewById(R.id.tv_tip_view);
        nameText = rootView.findViewById(R.id.tv_adult_vaccine_name);
        webView = rootView.findViewById(R.id.web_view);
    }


    private void setupWebView() {

        activity = (AdultVaccineDetailActivity)hostActivity;
        // bactId is read once here and reused by every retry from the loading view.
        bactId = activity.getIntent().getStringExtra("bact_id");

        webView.setBackgroundColor(0); // 背景色
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the rendered description; pinch zoom is allowed, but the
        // on-screen zoom buttons stay hidden.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        VaccineWebViewClient webViewClient= new VaccineWebViewClient();
        webView.setWebViewClient(webViewClient);
        VaccineWebChromeClient webChromeClient = new VaccineWebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        loadData();
    }

    private void loadData() {

        // Queries by bact_id only; no child code is passed.
        activity.vaccineLogic.loadVaccineDetail(bactId, null);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();

                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        if (msg.obj != null) {
            VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
            if (vaccineInfo!= null) {
                // The banner shows only for a non-empty notBespeakMsg and is hidden otherwise, so
                // a banner from an earlier result does not linger.
                if (!TextUtils.isEmpty(vaccineInfo.getNotBespeakMsg())){
                    tipView.setVisibility(View.VISIBLE);
                    tipText.setText(vaccineInfo.getNotBespeakMsg());
                } else {
                    tipView.setVisibility(View.GONE);
                }
                ((AdultVaccineDetailActivity)hostActivity).showMessage(vaccineInfo.getPageTitle());
                nameText.setText(vaccineInfo.getVaccine_name());
                // loadDataWithBaseURL takes the string as-is, so percent and hash characters
                // are kept; UTF-8 is passed as the encoding.
                webView.loadDataWithBaseURL(null, vaccineInfo.getVaccine_desc(), "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * The vaccine introduction failed to load (forwarded by the host).
     */
    public void onRequestFailed(Message msg) {
        // A present loading view shows the error in place of the page; otherwise a toast is used.
        // Both take obj.toString() when obj is set, else a default message.
        if (loadingView != null) {
            showLoadError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
        } else {
            showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败");
        }
    }

    private void resetState() {

    }

    public class VaccineWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match looks anywhere in the URL. Matching links load in this WebView and return
            // true; other schemes return false and are left to the WebView's default handling.
            if (url.contains("http://") || url.contains("https://")) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops any page whose certificate check fails instead of proceeding to
            // load it.
            handler.cancel();
        }
    }

    public class VaccineWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
