/*
 * Shows a station's vaccine notice as HTML in a WebView. onCreate reads the "isChild" and
 * "stationCode" extras and asks AppointMentLogic for the description. The reply comes back as a
 * Message to dispatchMessage, which renders the text or shows an error tip. Tapping the loading
 * view repeats the request, and the title's right button jumps back to the main page.
 */
package com.veldanix.jmb.ui.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.Base64Utils;
import com.veldanix.jmb.utils.StringUtils;

public class AppointMentDescActivity extends BasicActivity {

    /**
     * Overwritten from the intent in initData; it only decides the type code sent with the query.
     */
    private boolean isChild = true;

    private String stationCode;

    private AppointMentLogic appointMentLogic;

    private VaccineLogic vaccineLogic;
    private WebView webView;

    @Override
    protected void initView() {
        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getHandler(), getLifecycle());
        appointMentLogic = new AppointMentLogic();
        // Both logic objects get this activity's handler and lifecycle, and the replies handled in
        // dispatchMessage arrive through that handler.
        appointMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews(), because it looks up web_view through
        // findViewById.
        setContentView(R.layout.activity_appoint_ment_desc_layout);
        // findViews() must run before initData(), because initData() configures webView and starts
        // the load.
        findViews();
        initData();
        initListeners();
    }

    private void findViews() {
        webView = findViewById(R.id.web_view);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.order_notice), true);
        titleRightButton.setBackgroundResource(R.drawable.ic_home);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // An intent without the extra is treated as a child request.
        isChild = getIntent().getBooleanExtra("isChild", true);
        stationCode = getIntent().getStringExtra("stationCode");
        loadVaccineDesc();
    }

    private void initListeners() {

    }

    private void loadVaccineDesc(){
        // The type code is "0" for a child and "1" otherwise, so isChild=false sends "1".
        appointMentLogic.queryVaccineDesc(stationCode,isChild?"0":"1");
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            case 2060:
                // A null result shows the retry tip, while a result with an empty description
                // falls back to the no-introduction text.
                VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                if (vaccineInfo != null){
                    String vaccineDesc = getString(R.string.tip_no_introduction);
                    if (!StringUtils.isEmpty(vaccineInfo.getVaccine_desc())) {
                        vaccineDesc = vaccineInfo.getVaccine_desc();
                    }
                    // Passing the HTML Base64-encoded with the "base64" encoding lets loadData
                    // take characters such as '#' or '%' without URL-escaping them.
                    webView.loadData(Base64Utils.encodeBase64(vaccineDesc), "text/html; charset=UTF-8", "base64");
                    // The loading view is closed only on this path, so both failure branches leave
                    // it up for a retry tap.
                    closeLoadingView();
                }else {
                    showErrorTip(getErrorMessage(getString(R.string.common_request_failure_and_retry)));
                }
                break;
            case 2061:
                showErrorTip(getErrorMessage(msg.obj, getString(R.string.common_request_failure_and_retry)));
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_btn:
                Intent intent = new Intent(this, MainPageUIActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing main page instance,
                // this one included, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // A tap on the loading view after a failure sends the same query again.
            case R.id.loading_view:
                loadVaccineDesc();
                break;

        }
    }
}
