/*
 * Displays a person's vaccination dossier web page and turns certain in-page links into app
 * navigation. The PersonalInfo passed as "checkUserHasXGInfo" supplies the page URL and an
 * optional edit URL; when the edit URL is present the title bar's right button becomes 编辑.
 * DossierWebViewClient intercepts http and https links: edit links and the 编辑 button both open
 * EditCOVIDPatientInfoActivity for a result, a delete-success link returns to the main page, and a
 * booking link opens the QR code and order page or the order page. An OK result from editing
 * reloads the dossier.
 */
package com.veldanix.jmb.ui.xgjz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.PersonalInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgVaccineOrderActivity;

/**
 * 新冠接种档案管理
 */
public class COVIDPatientDossierActivity extends AdultBaseActivity {
    /**
     * Shared by the 编辑 button and the intercepted edit link, so onActivityResult reloads the page
     * after either.
     */
    public static final int REQUEST_CODE_EDIT = 1000;

    private PersonalInfo personalInfo;
    private WebView webView;
    private String dossierUrl;
    private TextView titleRightButton;

    /**
     * Kept between navigations: a goBespeak URL without the parameter reuses a code taken from an
     * earlier one.
     */
    private String reservationCode;

    private AdultLogic adultLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adult_dossier_info_layout);
        initViews();
        loadDossier();

        setListeners();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.dossier_web);
        titleRightButton = (TextView) findViewById(R.id.title_right_btn);
    }

    private void showEditButton() {
        // The button shows only when an edit URL exists; otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(personalInfo.getEditUrl())) {
            titleRightButton.setVisibility(View.VISIBLE);
            titleRightButton.setText("编辑");
            // The edit icon sits left of the text with a 5 dp gap converted to pixels.
            titleRightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_edit_dossier), null, null, null);
            titleRightButton.setCompoundDrawablePadding(DensityUtil2.dp2px(this, 5.0F));
        }
    }
    private void loadDossier() {
        initTitleBar(true, "档案信息", false);
        // The intent must carry this extra, as personalInfo is dereferenced right away and again
        // in showEditButton and the link handlers.
        personalInfo = (PersonalInfo) getIntent().getSerializableExtra("checkUserHasXGInfo");
        dossierUrl = personalInfo.getInfoUrl();
        showEditButton();
        // The client is set before loadUrl so links on the first page already go through
        // DossierWebViewClient.
        setupWebView();
        if (TextUtils.isEmpty(dossierUrl)) {
            handleMissingUrl();
        } else {
            showLoading();
            webView.loadUrl(dossierUrl);
        }
    }

    private void handleMissingUrl() {

    }
    
    private void setListeners() {
        titleRightButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Reusing the incoming intent carries its extras, including the PersonalInfo, into the
            // edit screen; isEdit true makes that screen return a result instead of routing on.
            Intent intent = getIntent();
            intent.setClass(COVIDPatientDossierActivity.this, EditCOVIDPatientInfoActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("addUrl", personalInfo.getEditUrl());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.setHandler(getHandler());
    }

    @Override
    protected void handleLogicMessage(Message msg) {
        super.handleLogicMessage(msg);
        int what = msg.what;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Media on the page may play without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new DossierWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure sub-resources, following
            // the WebView's own rules for that mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public class DossierWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only links whose text contains an http or https scheme are handled here; returning
            // false for the rest lets the WebView process them itself. Each handled link returns
            // true, so matched links start activities and the remainder is loaded by hand.
            if (url.contains("http://") || url.contains("https://")) {
                if (url.contains("mobileVaccineEdit")) {
                    Intent intent = getIntent();
                    intent.setClass(COVIDPatientDossierActivity.this, EditCOVIDPatientInfoActivity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("addUrl", url);
                    COVIDPatientDossierActivity.this.startActivityForResult(intent, REQUEST_CODE_EDIT);
                } else if (url.contains("mobileVaccine/delSuccess")) {
                    showToast("删除成功");
                    Intent intent = new Intent(COVIDPatientDossierActivity.this, MainPageUIActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (url.contains("mobileVaccine/goBespeak")) {
                    // 跳转获码页
                    Intent intent = getIntent();
                    if (url.contains("?reservationCode=")) {
                        String[] parts = url.split("reservationCode=");
                        if (parts.length > 1) {
                            reservationCode = parts[1];
                        }
                    }

                    // With a code the user goes to the combined QR code and order page with
                    // pageFrom 0; without one, to the order page for this person.
                    if (!TextUtils.isEmpty(reservationCode)) {
                         intent.setClass(COVIDPatientDossierActivity.this, AdultXgjzQrCodeAndOrderInfoActivity.class);
                         intent.putExtra("reservationCode", reservationCode);
                         intent.putExtra("child_code", personalInfo.getChildCode());
                         intent.putExtra("pageFrom", 0);
                         startActivity(intent);
                    } else {
                        intent.setClass(COVIDPatientDossierActivity.this, XgVaccineOrderActivity.class);
                        intent.putExtra("child_code", personalInfo.getChildCode());
                        startActivity(intent);
                    }

                } else {
                    view.loadUrl(url);
                }
            } else {
                return false;
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 21 and above, web links go through the string overload, whose return value is
            // ignored, and other schemes are handed to the system as an ACTION_VIEW intent; a
            // failure there, such as no app for the scheme, is caught and printed. Returning true
            // means the WebView never loads these itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString().contains("http://") || request.getUrl().toString().contains("https://")) {
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        COVIDPatientDossierActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // continuing.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as backing out of the edit screen, leave the page as it is.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_EDIT: {
                webView.reload();
            }
            break;
        }

    }
}
