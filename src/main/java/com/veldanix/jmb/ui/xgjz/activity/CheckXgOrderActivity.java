/*
 * A confirmation screen for a COVID vaccine booking. It reads the person, clinic, vaccine and
 * chosen slot from the intent, shows them, and submits them through AdultLogic when the button is
 * pressed. The answer comes back in handleMessage. Success opens
 * AdultXgjzQrCodeAndOrderInfoActivity with the new reservation code and closes this screen;
 * failure shows a toast.
 */
package com.veldanix.jmb.ui.xgjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.StationDayInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;

/**
 * 核对新冠疫苗预约单：显示受种者、门诊和所选日期时段，确认后提交预约（结果 2532/2533），
 * 成功后打开二维码及预约信息页面。
 */
public class CheckXgOrderActivity extends AdultBaseActivity {

    private TextView adultNameText;
    private TextView adultIdText;
    private TextView vaccineNameText;
    private TextView stationNameText;
    private TextView orderTimeText;
    private Button submitButton;

    private AdultLogic adultLogic;

    /**
     * All these come from the intent, are never changed, and are passed unchanged to
     * submitReservationTime.
     */
    private String childCode;
    private String stationCode;
    private String priceId;
    private String vaccineCode;
    private String date;
    private String beginTime;
    private String endTime;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_xg_order_layout);
        initViews();
        initData();
    }

    private void initViews() {
        adultNameText = (TextView) findViewById(R.id.tv_appointment_adultname);
        adultIdText = (TextView) findViewById(R.id.tv_appointment_adultID);
        vaccineNameText = (TextView) findViewById(R.id.tv_vaccine_name);
        stationNameText = (TextView) findViewById(R.id.tv_appointment_jzmzname);
        orderTimeText = (TextView) findViewById(R.id.tv_appointment_order_time);
        submitButton = (Button) findViewById(R.id.btn_submit_appointment);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        initTitleBar(true, "核对预约单", false);
        Intent intent = getIntent();
        childCode = intent.getStringExtra("child_code");
        stationCode = intent.getStringExtra("station_code");
        priceId = intent.getStringExtra("priceId");
        vaccineCode = intent.getStringExtra("vaccine_code");
        // The booking date travels under the extra name "time".
        date = intent.getStringExtra("time");
        beginTime = intent.getStringExtra("beginTime");
        endTime = intent.getStringExtra("endTime");

        // Used only for the displayed names. Without it the name fields stay empty, while
        // submission still uses the codes read above.
        StationDayInfo dayInfo = (StationDayInfo) intent.getSerializableExtra("StationDayInfo");
        if (dayInfo != null) {
            adultNameText.setText(dayInfo.getChild_name());
            adultIdText.setText(dayInfo.getChild_cid());
            vaccineNameText.setText(dayInfo.getVaccine_name());
            stationNameText.setText(dayInfo.getStation_name());
        }
        // Builds "date begin-end". For date "d", begin "8:00" and end "9:00" the text is "d
        // 8:00-9:00". Without an end it is "d 8:00", and without a begin just "d".
        String time = date == null ? "" : date;
        if (!TextUtils.isEmpty(beginTime)) {
            time += " " + beginTime + (TextUtils.isEmpty(endTime) ? "" : "-" + endTime);
        }
        orderTimeText.setText(time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_submit_appointment) {
            showProgressDialog("正在提交预约，请稍等", false);
            // The answer arrives in handleMessage as 2532 or 2533.
            adultLogic.submitReservationTime(childCode, stationCode, priceId, vaccineCode, date, beginTime, endTime);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2532: {
                // Stays null if the answer does not carry the expected wrapper. The info page is
                // still opened then.
                CheckUserHasXGInfo info = null;
                if (msg.obj instanceof AdultModelObjectBaseInfo) {
                    info = (CheckUserHasXGInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                }
                showToast("预约成功");
                Intent intent = new Intent(this, AdultXgjzQrCodeAndOrderInfoActivity.class);
                // pageFrom 0 makes Back on the info page return to the main page instead of this
                // screen.
                intent.putExtra("pageFrom", 0);
                intent.putExtra("child_code", childCode);
                // May be null when no data came back. The info page then looks up a null code.
                intent.putExtra("reservationCode", info != null ? info.getReservationCode() : null);
                startActivity(intent);
                // Finishing keeps the user from returning to this form and submitting the same
                // booking again.
                finish();
                break;
            }
            case 2533:
                // Shows the server's message when there is one. The form stays open so the user
                // can retry.
                showToast(msg.obj != null ? msg.obj.toString() : "预约失败，请重试");
                break;
        }
    }
}
