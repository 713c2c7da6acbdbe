/*
 * A screen showing one COVID vaccine reservation. It looks the reservation up by its code, then
 * shows the person, clinic, time and a QR code generated from the returned value. The cancel
 * button sends a request with the child and reservation codes, and a successful answer reloads the
 * page. Handler codes select the branch: 2534/2535 for the lookup and 2536/2537 for the cancel.
 * pageFrom decides whether Back returns to the previous screen or to the main page.
 */
package com.veldanix.jmb.ui.xgjz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.DensityUtils;

/**
 * 新冠接种二维码及预约信息：按预约编号查询（结果 2534/2535），显示二维码、受种者、门诊和预约时间；
 * 可取消的预约单可在此取消（结果 2536/2537）。pageFrom 为 0 时（预约流程中打开）返回首页。
 */
public class AdultXgjzQrCodeAndOrderInfoActivity extends AdultBaseActivity {

    private TextView nameText;
    private TextView cidText;
    private ImageView qrImage;
    private TextView vaccineNameText;
    private TextView stationNameText;
    private TextView orderTimeText;
    private Button cancelButton;

    private AdultLogic adultLogic;

    /**
     * Passed in by the caller and used for every lookup and the cancel request.
     */
    private String reservationCode;
    /**
     * Taken from the intent at first, then replaced by the value from the loaded reservation when
     * that value is non-empty.
     */
    private String childCode;
    private int pageFrom;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_xgjz_qrcode_order_info_layout);
        nameText = (TextView) findViewById(R.id.tv_name);
        cidText = (TextView) findViewById(R.id.tv_cid);
        qrImage = (ImageView) findViewById(R.id.img_qr_code);
        vaccineNameText = (TextView) findViewById(R.id.tv_vaccine_name);
        stationNameText = (TextView) findViewById(R.id.tv_appointment_jzmzname);
        orderTimeText = (TextView) findViewById(R.id.tv_appointment_order_time);
        cancelButton = (Button) findViewById(R.id.btn_cancel_order);
        // Clicks go to onClick below, which tells buttons apart by view id.
        cancelButton.setOnClickListener(this);

        initTitleBar(true, "新冠疫苗预约信息", false);
        reservationCode = getIntent().getStringExtra("reservationCode");
        childCode = getIntent().getStringExtra("child_code");
        // A missing extra also gives 0, so Back then leads to the main page.
        pageFrom = getIntent().getIntExtra("pageFrom", 0);
        loadData();
    }

    private void loadData() {
        // Results arrive later in handleMessage as 2534 or 2535.
        adultLogic.queryReservationByCode(reservationCode);
    }

    private void showInfo(CheckUserHasXGInfo info) {
        // Success without usable data is shown as a load failure rather than an empty page.
        if (info == null) {
            showLoadFailed("数据异常！");
            return;
        }
        // Switches from the loading state to the content before filling the fields.
        showContentView();
        nameText.setText(info.getName());
        cidText.setText(info.getCid());
        vaccineNameText.setText(info.getVaccineName());
        stationNameText.setText(info.getStationName());
        // Prefers the reservation date and falls back to the time field when the date is empty.
        orderTimeText.setText(!TextUtils.isEmpty(info.getYydate()) ? info.getYydate() : info.getYyTime());
        // Keeps the intent value when the server sends none, so the cancel request always has a
        // code.
        if (!TextUtils.isEmpty(info.getChildCode())) {
            childCode = info.getChildCode();
        }
        if (!TextUtils.isEmpty(info.getQrCodeValue())) {
            // A 200 dp square converted to pixels, black on white. With no QR value, the image
            // keeps whatever it showed before.
            int size = DensityUtils.dp2px(this, 200f);
            Bitmap bitmap = DensityUtils.createQrCode(info.getQrCodeValue(), size, size,
                    ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white));
            qrImage.setImageBitmap(bitmap);
        }
        // The cancel button is shown only when the flag is exactly "1".
        cancelButton.setVisibility("1".equals(info.getCanCancel()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the loading view after a failure retries the lookup.
            case R.id.loading_view:
                loadData();
                break;
            case R.id.btn_cancel_order:
                // The progress dialog is not cancelable. The request's answer comes back as 2536
                // or 2537.
                showProgressDialog("正在取消预约", false);
                adultLogic.queryChildReservation(childCode, reservationCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the booking flow, Back goes to the main page instead of the
        // confirmation screen behind it.
        if (pageFrom == 0) {
            Intent intent = new Intent(this, MainPageUIActivity.class);
            // CLEAR_TOP closes the screens stacked above an existing main page instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2534:
                // Anything other than the expected wrapper counts as missing data and ends in the
                // failure view.
                showInfo(msg.obj instanceof AdultModelObjectBaseInfo
                        ? (CheckUserHasXGInfo) ((AdultModelObjectBaseInfo) msg.obj).getData() : null);
                break;
            case 2535:
                // Shows the server's message when there is one, otherwise a fixed text.
                showLoadFailed(msg.obj != null ? msg.obj.toString() : "查询失败！");
                break;
            case 2536:
                showToast(msg.obj != null ? msg.obj.toString() : "取消成功");
                // Reloads so the page shows the reservation's new state, including the cancel
                // button visibility.
                loadData();
                break;
            case 2537:
                showToast(msg.obj != null ? msg.obj.toString() : "取消失败");
                break;
        }
    }
}
