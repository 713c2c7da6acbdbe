/*
 * Shows the vaccination reaction notes for the current binder's station in a WebView. initData
 * requests the station info through AppointMentLogic. dispatchMessage loads the returned text as
 * HTML or shows an error tip.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.utils.Base64Utils;

/**
 * 接种反应说明界面
 */
public class InoculationReactionActivity extends BasicActivity {

    private final String TAG = InoculationReactionActivity.class.getSimpleName();
    private WebView webView;
    private AppointMentLogic appointLogic;

    @Override
    protected void initView() {
        appointLogic = new AppointMentLogic();
        // Ties the logic to this activity's handler so the reply lands in dispatchMessage.
        appointLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inoculation_reaction_layout);
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    private void initData() {
        setTitleBar(true, "接种反应说明", false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The station code is read from the current binder, which must already be set when this
        // screen opens.
        appointLogic.queryStationInfo(AppDroid.getInstance().getCurrentBinder().getStationCode());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            // The loading view closes even when no text came back, which leaves the page blank.
            case 2134:
                closeLoadingView();
                if(msg.obj != null){
                    // loadData is told the data is base64, so the HTML text is encoded first. This
                    // keeps characters such as '#' and '%' from being read as URL syntax.
                    webView.loadData(Base64Utils.encodeBase64(msg.obj.toString()), "text/html; charset=UTF-8", "base64");
                }
                break;

            case 2135:
                if (msg.obj != null) {
                    showErrorTip(msg.obj.toString());
                } else {
                    showErrorTip("获取信息失败，请重试！");
                }
                break;
        }

    }
}
