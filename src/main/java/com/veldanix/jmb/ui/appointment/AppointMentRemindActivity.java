/*
 * Shows a vaccination station's reminder text as HTML in a WebView. The station code comes from
 * the "station_code" extra, or from the current child when that extra is empty. It is sent through
 * AppointMentLogic.getStationRemind. Message 2062 loads the returned HTML, and 2063 shows an error
 * view. Tapping the loading view retries the request, and the title's right button returns to the
 * main page.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

public class AppointMentRemindActivity extends BasicActivity {

    private WebView webView;

    private AppointMentLogic appointmentLogic;

    /**
     * This field is set once in initData and reused by every retry.
     */
    private String stationCode;

    @Override
    protected void initLogics() {
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_layout);
        bindViews();
        initData();
        initListeners();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @SuppressLint("NewApi")
    private void initData() {
        setTitleBar(true, "温馨提示", true);
        // The right title button is turned into a home button, which onClick handles.
        titleRightButton.setBackground(getResources().getDrawable(R.drawable.ic_home));
        stationCode = getIntent().getStringExtra("station_code");
        // TextUtils.isEmpty treats both null and "" as missing, so either one falls back to the
        // current child's station.
        if (TextUtils.isEmpty(stationCode)) {
            stationCode = AppDroid.getInstance().getCurrentChild().getStation_code();
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before any HTML is loaded, so scripts in the reminder content
        // can run.
        webSettings.setJavaScriptEnabled(true);
        requestData();
    }

    private void requestData() {
        appointmentLogic.getStationRemind(stationCode);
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
                // A tap on the loading view repeats the request with the same station code.
                requestData();
                break;
            case R.id.title_right_btn:

                Intent mIntent = new Intent(this, MainPageUIActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing main page to the front and closes the
                // activities stacked above it.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2062:
                showContentView();
                // The success payload is a VaccineInfo, and its vaccine_remind field carries the
                // HTML shown here.
                VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                // A null base URL means the HTML is loaded as plain data with no base for relative
                // links.
                webView.loadDataWithBaseURL(null, vaccineInfo.getVaccine_remind(), "text/html", "UTF-8", null);
                break;
            case 2063:
                // This default text is shown only when the failure message carries no object.
                String errMsg = "数据获取失败";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                }
                showErrorView(errMsg);
                break;
        }
    }

    private void initListeners() {
    }

}
