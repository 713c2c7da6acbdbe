/*
 * Shows the detail of one item chosen in `JrkdActivity`, identified by the "aspectId" intent
 * extra. `setupWebView` reads that id, configures the `WebView` and requests the detail from
 * `MessageLogic`. The answer arrives through `handleMessage`: message 2304 fills the title, read
 * count and time, and loads the HTML body. Message 2305 shows the error view, and tapping that
 * view repeats the same request.
 */
package com.veldanix.jmb.ui.main.home;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.JrkdDetailInfo;

public class JrkdDetailActivity extends BasicActivity {
    public static final String TAG = "JrkdDetailActivity";

    private WebView webView;

    private TextView titleText;
    private TextView readNumText;
    private TextView timeText;

    private MessageLogic logic;
    /**
     * Read once in `setupWebView` and reused by every retry. It is `null` if the activity was
     * started without the extra, and is then passed on as `null`.
     */
    private String aspectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrkd_detail_layout);
        initViews();
        setupWebView();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        readNumText = (TextView) findViewById(R.id.tv_read_num);
        timeText = (TextView) findViewById(R.id.tv_time);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setupWebView() {
        setTitleBar(true, "内容详情", false);

        aspectId = getIntent().getStringExtra("aspectId");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // Zooming stays available by gesture, but no zoom buttons are drawn.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // 允许加载 http 与 https 混合的图片等被动内容
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The request is issued only after the `WebView` settings are applied, so HTML loaded on
        // the response uses them.
        loadDetail();
    }

    private void loadDetail() {
        logic.getAspectDetail(aspectId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // Retries with the same stored `aspectId`.
                loadDetail();
                break;
        }
    }

    @Override
    protected void initLogic() {
        logic = new MessageLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    public void loadData() {
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 详情获取成功
            case 2304:
                JrkdDetailInfo jrkdDetailInfo= (JrkdDetailInfo) msg.obj;
                // A success message with no object is shown as an empty-data error, and the method
                // returns before the loading view is hidden.
                if (jrkdDetailInfo==null){
                    showLoadingError("暂无数据");
                    return;
                }
                hideLoadingView();
                timeText.setText(jrkdDetailInfo.getCreateTime());
                readNumText.setText(jrkdDetailInfo.getReadNum());
                titleText.setText(jrkdDetailInfo.getTitle());

                // The HTML string is loaded as data with no base URL, so relative URLs inside it
                // have nothing to resolve against.
                webView.loadDataWithBaseURL(null, jrkdDetailInfo.getAspectContent(), "text/html", "UTF-8", null);
                break;
            // 详情获取失败
            case 2305: {
                // Falls back to a fixed message when the failure carries no object.
                String failMsg = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                showLoadingError(failMsg);
            }
            break;
        }
    }
}
