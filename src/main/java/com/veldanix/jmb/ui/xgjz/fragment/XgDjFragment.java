/*
 * Shows the host XgAdultVaccineInfoActivity's infoUrl in a WebView and turns certain page links
 * into app screens. DossierWebViewClient catches http and https links. An edit link starts
 * EditCOVIDPatientInfoActivity for a result, and a RESULT_OK reply reloads the page. A booking
 * link opens either AdultXgjzQrCodeAndOrderInfoActivity or XgVaccineOrderActivity, and any other
 * web link loads in place. Links with other schemes go to the system as ACTION_VIEW intents.
 */
package com.veldanix.jmb.ui.xgjz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.xgjz.EditCOVIDPatientInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgAdultVaccineInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgVaccineOrderActivity;

public class XgDjFragment extends BasicFragment {
    public static final String TAG = "XgDjFragment";
    /**
     * Request code for the edit screen. onActivityResult reloads the page only for this code
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT = 1000;
    private WebView webView;
    private String childCode;
    private String reservationCode;
    private XgAdultVaccineInfoActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_xg_dj , this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because initWebSettings configures the view found there.
        initViews();
        initWebSettings();
        // The host must be XgAdultVaccineInfoActivity. activity is set before loadUrl so the
        // client callbacks, which use it, can rely on it.
        activity = ((XgAdultVaccineInfoActivity) getActivity());
        webView.loadUrl(activity.infoUrl);
        showContentView();
    }

    private void initViews(){
        webView = rootView.findViewById(R.id.dossier_web);
        if(getArguments() != null){
            childCode = getArguments().getString("child_code");
        }
    }

    public void reloadPage(){
        webView.reload();
    }

    private void initWebSettings(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new DossierWebViewClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case Activity.RESULT_OK:
                if(requestCode == REQUEST_CODE_EDIT){
                    webView.reload();
                }
                break;
            default:
                break;
        }
    }

    public class DossierWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // contains matches the scheme text anywhere in the URL. Returning true stops the
            // WebView from loading the URL itself, which is why the last branch calls loadUrl
            // explicitly.
            if (url.contains("http://") || url.contains("https://")) {
                //编辑信息跳转
                if (url.contains("mobileVaccineEdit")) {
                    // Starts from the host's own Intent, so its extras go along with isEdit and
                    // addUrl. Because startActivityForResult is called on the fragment, the result
                    // returns to onActivityResult here.
                    Intent intent = activity.getIntent();
                    intent.setClass(activity, EditCOVIDPatientInfoActivity.class);
                    intent.putExtra("isEdit", true);//编辑页面
                    intent.putExtra("addUrl", url);//地址
                    startActivityForResult(intent, REQUEST_CODE_EDIT);

                    //预约
                } else if (url.contains("mobileVaccine/goBespeak")) {
                    Intent intent = activity.getIntent();
                    if(url.contains("?reservationCode=")){
                        // Takes the text after the first "reservationCode=". For example,
                        // "...goBespeak?reservationCode=R1&x=2" gives "R1&x=2", and
                        // "...?reservationCode=" with no value gives an empty string, which leads
                        // to the XgVaccineOrderActivity branch.
                        reservationCode = url.split("reservationCode=", -1)[1];
                    }
                    // With a code, AdultXgjzQrCodeAndOrderInfoActivity opens for it with pageFrom
                    // 0 and an empty title; otherwise XgVaccineOrderActivity opens with only
                    // child_code added.
                    if(!TextUtils.isEmpty(reservationCode)){
                        intent.setClass(activity, AdultXgjzQrCodeAndOrderInfoActivity.class);
                        intent.putExtra("reservationCode", reservationCode);//预约id
                        intent.putExtra("pageFrom", 0);
                        intent.putExtra("child_code", childCode);//adultId
                        intent.putExtra("title", "");
                        startActivity(intent);
                    } else {
                        intent.setClass(activity, XgVaccineOrderActivity.class);
                        intent.putExtra("child_code", childCode);//adultId
                        startActivity(intent);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString().contains("http://") || request.getUrl().toString().contains("https://")) {
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load that reports a certificate error, so such pages are not
            // shown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
