/*
 * Shows an HTML snippet from the launching intent in a WebView, titled by another intent extra,
 * with a button that forwards that same intent to a details screen. onCreate looks up the views,
 * then sets up and loads the WebView, then binds listeners, in that order because setup and
 * binding use the views found first. onResume and onPause pass the lifecycle on to the WebView by
 * reflection. onDestroy detaches the window content before the base teardown.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity;

import java.lang.reflect.InvocationTargetException;

public class TemporaryOutbreakActivity extends BasicActivity implements View.OnClickListener {


    private WebView webView;
    private Button detailButton;
    /**
     * Both are read from the "webTitle" and "webData" extras and stay null when those extras are
     * absent, in which case the null values go straight to initTitle and loadDataWithBaseURL.
     */
    private String webTitle, webData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_outbreak_layout);
        initViews();
        setupWebView();
        bindListeners();//绑定监听
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {
        webView = findViewById(R.id.outbreak_web_view);
        detailButton = findViewById(R.id.detail_button);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        if (getIntent() != null) {
            webTitle = getIntent().getStringExtra("webTitle");
            webData = getIntent().getStringExtra("webData");
        }
        initTitle(true, webTitle, false);

        WebSettings settings = webView.getSettings();
        // Scripts in the supplied HTML run only because JavaScript is enabled here; zoom support
        // plus built-in controls allow pinch zoom, while setDisplayZoomControls(false) below hides
        // the on-screen zoom buttons.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new TitleProgressChromeClient());


        // Overview mode together with a wide viewport makes content that declares a wide layout
        // open zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);


        // A load failure only shows a short toast; the WebView keeps whatever it already displays.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast("加载失败");
            }
        });
        // With a null base URL, relative links and resources in webData resolve against
        // about:blank; the markup is decoded as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);


    }

    /**
     * Both callbacks only delegate to WebChromeClient, so page progress and the page's own title
     * never change this screen's title bar.
     */
    public class TitleProgressChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }


    public void bindListeners() {
        detailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.detail_button:
                // The launching intent itself is reused with only its target class changed, so
                // every extra it carried, webTitle and webData included, reaches
                // InformDetailsActivity.
                Intent intent = getIntent();
                intent.setClass(this,InformDetailsActivity.class);
                startActivity(intent);
                break;
            // Back navigation here and in onBackPressed both just finish, without setting any
            // result.
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void onResume() {
        super.onResume();


        // WebView.onResume is looked up and invoked reflectively; any lookup or invocation failure
        // is only printed, so the activity still resumes.
        try {
            webView.getClass()
                    .getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Mirrors onResume: the WebView's onPause is called by reflection and each reflective
            // failure is printed and swallowed.
            webView.getClass()
                    .getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.onDestroy();
    }
}
