/*
 * Hosts the registration or edit form for a vaccination recipient as a web page loaded from the
 * "addUrl" extra. The page signals completion by navigating to a mobileVaccine/success?parameters=
 * URL, which EditWebViewClient intercepts. In edit mode, set by the "isEdit" extra, the screen
 * returns an OK result to its caller and closes. Otherwise the parameters are URL-decoded and
 * parsed as JSON into CheckSignInfo, and needSign picks the next screen: the consent page, a QR
 * code page or the order page, after which this screen finishes. The back key is swallowed, so the
 * 关闭 button and these routes are the exits handled here.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.CheckSignInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgVaccineOrderActivity;

import java.lang.reflect.Type;
import java.net.URLDecoder;

/**
 * 新冠接种信息编辑信息窗口
 */
public class EditCOVIDPatientInfoActivity extends AdultBaseActivity {
    private WebView webView;
    private String addUrl;
    /**
     * False means a new registration that routes on after success; true means editing, which only
     * reports back.
     */
    private boolean isEdit = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_info_detail_layout);
        initViews();
        loadExtras();
        setListeners();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.edit_covid_inform_web);
    }

    private void loadExtras() {
        // The title bar gets a 关闭 button, which onClick answers by finishing without a result.
        initTitleBar(false, "新冠接种登记", true);
        setRightButtonText("关闭");
        setRightButtonTextSize(16.0F);
        addUrl = getIntent().getStringExtra("addUrl");
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // Runs after addUrl and isEdit are read, since it loads addUrl and the client reads
        // isEdit.
        setupWebView();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new EditWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (!TextUtils.isEmpty(addUrl)) {
            // With an empty addUrl nothing is loaded.
            webView.loadUrl(addUrl);
        }
        // The loading indicator is dismissed in onPageFinished.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data triggers a reload, whatever the request or result code.
        if (data != null) {
            webView.reload();
        }
    }

    public class EditWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only links containing an http or https scheme are handled here; returning false for
            // others lets the WebView process them itself. Handled links return true: the success
            // link is consumed and any other web link is loaded by hand.
            if (url.contains("http://") || url.contains("https://")) {
                if (url.contains("mobileVaccine/success?parameters=")) {
                    if (!isEdit) {
                        String paramsJson = "";
                        if (url.split("mobileVaccine/success\\?parameters=").length > 1) {
                            paramsJson = url.split("mobileVaccine/success\\?parameters=")[1];
                            if (TextUtils.isEmpty(paramsJson)) {
                                EditCOVIDPatientInfoActivity.this.showToast("数据异常！");
                                return true;
                            }
                        }

                        CheckSignInfo checkSignInfo;
                        String checkSignInfoJson;
                        String childCode = "";
                        String needSign = "";
                        String reservationCode = "";
                        try {

                            // The value is URL-decoded before Gson parses it into CheckSignInfo.
                            checkSignInfoJson = URLDecoder.decode(paramsJson, "UTF-8");
                            Type type = new TypeToken<CheckSignInfo>(){}.getType();
                            checkSignInfo = new Gson().fromJson(checkSignInfoJson, type);
                            // A null result keeps needSign empty, which, like a parse failure,
                            // matches none of the routes below.
                            if (checkSignInfo == null) {
                                needSign = "";
                            } else {
                                childCode = checkSignInfo.getChildCode();
                                needSign = checkSignInfo.getNeedSign(); // 1:需要签名 2:挂号 0:获码
                                reservationCode = checkSignInfo.getReservationCode();
                            }
                        } catch (Exception e) {
                            // Any decoding or parsing failure is printed and leaves childCode,
                            // needSign and reservationCode empty, so nothing opens and the form
                            // stays on screen.
                            e.printStackTrace();
                        }

                        // Reusing the incoming intent forwards its extras, including addUrl and
                        // isEdit, to the next screen together with the ones added.
                        Intent originalIntent = getIntent();
                        if (TextUtils.equals("1", needSign)) {
                            // COVIDInformActivity reads child_code and needSign; needSign "1"
                            // there sends a signed user straight to the QR code page.
                            originalIntent.setClass(EditCOVIDPatientInfoActivity.this, COVIDInformActivity.class);
                            if (!TextUtils.isEmpty(childCode)) {
                                originalIntent.putExtra("child_code", childCode);
                            }
                            originalIntent.putExtra("needSign",needSign);
                            startActivity(originalIntent);
                            finish();
                        } else if (TextUtils.equals("0", needSign)) {
                            Intent newIntent;
                            // Without a reservation code the QR code page gets the child code
                            // under "childCode"; with one, the combined QR code and order page
                            // gets the code and pageFrom 0. This branch builds a fresh intent, so
                            // no original extras go along.
                            if(TextUtils.isEmpty(reservationCode)) {
                                newIntent = new Intent(EditCOVIDPatientInfoActivity.this, AdultXgjzQrCodeInfoActivity.class);
                                if (!TextUtils.isEmpty(childCode)) {
                                    newIntent.putExtra("childCode", childCode);
                                }
                                newIntent.putExtra("needBackToHome", true);
                            } else {
                                newIntent = new Intent(EditCOVIDPatientInfoActivity.this, AdultXgjzQrCodeAndOrderInfoActivity.class);
                                newIntent.putExtra("pageFrom", 0);
                                newIntent.putExtra("reservationCode", reservationCode);
                            }
                            startActivity(newIntent);
                            finish();
                        } else if (TextUtils.equals("2", needSign)) {
                            // The order page receives the original extras plus the child code,
                            // needSign and a back-to-home flag.
                            originalIntent.setClass(EditCOVIDPatientInfoActivity.this, XgVaccineOrderActivity.class);
                            originalIntent.putExtra("needbacktohome", true);
                            if (!TextUtils.isEmpty(childCode)) {
                                originalIntent.putExtra("child_code",childCode);
                            }
                            originalIntent.putExtra("needSign",needSign);
                            startActivity(originalIntent);
                            finish();
                        }
                    } else {//编辑接种人信息操作
                        // The incoming intent comes back as result data; when opened from
                        // COVIDPatientDossierActivity, that screen reloads its page on this OK
                        // result.
                        Intent backIntent = getIntent();
                        setResult(Activity.RESULT_OK, backIntent);
                        finish();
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString().contains("http://") || request.getUrl().toString().contains("https://")) {
                    // On API 21 and above, web links go through the string overload, whose return
                    // value is ignored, and other schemes open through an ACTION_VIEW intent, with
                    // any failure caught and printed; the WebView never loads these itself.
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        EditCOVIDPatientInfoActivity.this.startActivity(intent);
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
            // Cancelling makes pages with certificate errors fail to load.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoading();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            finish();
        }
    }

    private void setListeners() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void handleLogicMessage(Message msg) {
        super.handleLogicMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the form by Back; other keys fall
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
