/*
 * Confirmation screen shown after an appointment is booked. It reads the booked AppointMentInfo
 * from the "AppointMentInfo" extra, plus the optional "station_desc" and "child_code" extras. It
 * fills in the child, date and address rows and adds a shared tips view. It also lists the vaccine
 * names, split on commas. AppointMentLogic is registered, but handleStateMessage only forwards to
 * the base class. Both the home button and the back key return to the main page with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

public class AppointMentSuccessActivity extends BasicActivity {

    private AppointMentLogic appointmentLogic;

    private ImageView icon;
    private LinearLayout tipsLayout;
    private LinearLayout vaccineLayout;
    private LinearLayout vaccineItemsLayout;
    private TextView nameText;
    private TextView childCodeText;
    private TextView dateText;
    private TextView addressText;
    private LinearLayout stationLayout;
    private TextView stationText;
    /**
     * Both extra rows are always hidden in initData.
     */
    private LinearLayout extraLayout1;
    private LinearLayout extraLayout2;
    private RelativeLayout homeButton;

    /**
     * This must be present in the intent, because initData and showTips read its fields without a
     * null check.
     */
    private AppointMentInfo appointInfo;
    private String stationDesc;

    @Override
    protected void initLogics() {
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_order_success_layout);
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        icon = (ImageView) findViewById(R.id.icon_image);
        tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        vaccineLayout = (LinearLayout) findViewById(R.id.vaccine_layout);
        vaccineItemsLayout = (LinearLayout) findViewById(R.id.vaccine_list);
        nameText = (TextView) findViewById(R.id.child_name);
        childCodeText = (TextView) findViewById(R.id.child_code);
        dateText = (TextView) findViewById(R.id.date);
        addressText = (TextView) findViewById(R.id.address);
        stationLayout = (LinearLayout) findViewById(R.id.station_layout);
        stationText = (TextView) findViewById(R.id.station);
        extraLayout1 = (LinearLayout) findViewById(R.id.extra_layout_1);
        extraLayout2 = (LinearLayout) findViewById(R.id.extra_layout_2);
        homeButton = (RelativeLayout) findViewById(R.id.layout_btn_home);
    }

    private void initData() {
        setTitleBar(false, "预约成功", false);
        ImageLoaderBuilder builder = new ImageLoaderBuilder();
        // The icon is a local drawable, loaded through the shared image loader.
        builder.loadImage(this, icon, R.drawable.order_info_icon);
        appointInfo = (AppointMentInfo) getIntent().getSerializableExtra("AppointMentInfo");
        stationDesc = getIntent().getStringExtra("station_desc");
        // The station row is made visible only when a description was passed. Otherwise it keeps
        // its visibility from the layout.
        if (!TextUtils.isEmpty(stationDesc)) {
            stationLayout.setVisibility(View.VISIBLE);
            stationText.setText(stationDesc);
        }
        nameText.setText(appointInfo.getChildName());
        // The child code shown comes from the intent, not from appointInfo.
        childCodeText.setText(getIntent().getStringExtra("child_code"));
        dateText.setText(appointInfo.getAppointDate());
        String address = appointInfo.getAddress();
        // The time range is added only when neither time is empty or the literal text "null". For
        // example, address "X", start "08:00" and end "11:30" give "X 08:00-11:30". If either time
        // is missing, only "X" is shown.
        if (!(TextUtils.isEmpty(appointInfo.getStartTime()) || "null".equals(appointInfo.getStartTime()) || TextUtils.isEmpty(appointInfo.getEndTime()) || "null".equals(appointInfo.getEndTime()))) {
            address = address + " " + appointInfo.getStartTime() + "-" + appointInfo.getEndTime();
        }
        addressText.setText(address);
        extraLayout1.setVisibility(View.GONE);
        extraLayout2.setVisibility(View.GONE);
        showTips();
    }

    private void bindListeners() {
        homeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The home button is handled before the base class's click handling runs.
        if (v.getId() == R.id.layout_btn_home) {
            Intent mIntent = new Intent(this, MainPageUIActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
        super.onClick(v);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
    }

    private void showTips() {
        View view = LayoutInflater.from(this).inflate(R.layout.appointment_common_tips_view_layout, null);
        // The tips view is inflated and added on every call, so showTips is meant to run once per
        // screen.
        tipsLayout.addView(view);
        String vaccine = appointInfo.getVaccineNames();
        // With no vaccine names, the whole vaccine section is hidden.
        if (TextUtils.isEmpty(vaccine)) {
            vaccineLayout.setVisibility(View.GONE);
        } else {
            vaccineLayout.setVisibility(View.VISIBLE);
            // Old rows are cleared first, so the list shows only the current names.
            vaccineItemsLayout.removeAllViews();
            // Empty pieces are skipped. For example, "A,,B" gives rows for "A" and "B" only.
            for (String item : vaccine.split(",")) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                View childView = LayoutInflater.from(this).inflate(R.layout.ll_tv_order_vaccine_item_view_layout, null);
                TextView textView = (TextView) childView.findViewById(R.id.vaccine);
                textView.setPadding(0, 0, 0, 5);
                textView.setText(item);
                vaccineItemsLayout.addView(childView);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showVaccineDetail(final VaccineInfo vaccineInfo) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.vaccine_detail);
        TextView tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
        WebView web_view = (WebView) dialog.findViewById(R.id.web_view);
        // The dialog is shown first, and its WebView is then set up and filled.
        dialog.show();
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        tv_name.setText("温馨提示 ");
        web_view.loadDataWithBaseURL(null, (vaccineInfo != null) ? vaccineInfo.getVaccine_remind() : "暂无简介内容", "text/html", "UTF-8", null);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The main page is started first, and super.onBackPressed then finishes this confirmation
        // screen.
        Intent mIntent = new Intent(this, MainPageUIActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        super.onBackPressed();
    }

}
