/*
 * Shows the name and cid from a CheckUserHasXGInfo record together with a QR code built from its
 * value. The record comes from the launch intent when present. Otherwise queryChildItemsAll is
 * called with the childCode extra, and the record is taken from the 2550 reply. showQrCode is the
 * only place that fills the views, and it sizes the image to the screen before drawing the bitmap.
 * The back key and the close button both go through onBackPressed, which either returns normally
 * or opens the main page, depending on the needBackToHome extra.
 */
package com.veldanix.jmb.ui.xgjz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * 新冠移动接种二维码页面
 */
public class AdultXgjzQrCodeInfoActivity extends AdultBaseActivity {
    private TextView nameText;
    private TextView cidText;
    private ImageView qrImage;
    public AdultLogic adultLogic;
    private CheckUserHasXGInfo checkInfo;
    private boolean needBackToHome;
    private String childCode;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_xgjz_qrcode_info_layout);
        initViews();
        initData();
        initListeners();
        loadData();
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        cidText = (TextView) findViewById(R.id.tv_cid);
        qrImage = (ImageView) findViewById(R.id.img_qr_code);
    }

    private void initData() {
        initTitleBar(false, "新冠移动接种二维码", true);
        setRightButtonText("关闭");
        setRightButtonTextSize(16.0F);
        // The flag defaults to false, so a caller that omits the extra gets the normal back
        // behaviour.
        needBackToHome = getIntent().getBooleanExtra("needBackToHome", false);
        checkInfo = (CheckUserHasXGInfo) getIntent().getSerializableExtra("CheckUserHasXGInfo");
        childCode = getIntent().getStringExtra("childCode");
    }

    @Override
    public void onBackPressed() {
        if (!needBackToHome) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MainPageUIActivity.class);
            // CLEAR_TOP finishes the activities above an existing main page in the task, including
            // this one, rather than only leaving this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void loadData() {
        if (checkInfo != null) {
            showContentView();
            showQrCode();
        } else {
            // With no record in the intent, the page waits for a 2550 or 2551 message. Clicking
            // the loading view calls loadData again as a retry.
            adultLogic.queryChildItemsAll(childCode);
        }
    }

    private void initListeners() {

    }

    private void showQrCode() {
        // A null record can only come from a 2550 reply whose data is missing, because loadData
        // calls this method only when the record is set.
        if (checkInfo == null) {
            showLoadFailed("数据异常！");
        } else {
            showContentView();
            nameText.setText(checkInfo.getName());
            cidText.setText(checkInfo.getCid());
            String qrCodeData = checkInfo.getQrCodeValue();
            int qrSize = computeQrSize();
            Bitmap bitmap = DensityUtil2.createQrCode(qrCodeData, qrSize, qrSize, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white));
            qrImage.setImageBitmap(bitmap);
        }
    }

    private int computeQrSize() {
        // The side length is the screen width minus 60dp, capped at 560. For example, a width of
        // 1080 with 60dp = 180 gives 900, which is capped to 560; a width of 480 with 60dp = 90
        // gives 390, which is kept.
        int qrSize = AppDroid.getInstance().screenWidth - DensityUtil2.dp2px(this, 60.0F);
        ViewGroup.LayoutParams params = qrImage.getLayoutParams();
        // The cast requires the image's parent to be a LinearLayout. The view and the bitmap use
        // the same side, so the code is drawn at the size it is shown.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) params;
        qrSize = qrSize >= 560 ? 560 : qrSize;
        params2.width = qrSize;
        params2.height = qrSize;
        qrImage.setLayoutParams(params2);
        return qrSize;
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
                loadData();
                break;
            case R.id.title_right_btn:
                // The close button reuses onBackPressed, so it follows the same needBackToHome
                // rule as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A reply with no object is treated as a failure before its code is looked at, so even a
        // 2550 reply with a null obj shows the query-failed text.
        if (msg.obj == null) {
            showLoadFailed("查询失败！");
            return;
        }
        switch (msg.what) {
            case 2550: {
                AdultModelObjectBaseInfo info = ((AdultModelObjectBaseInfo) msg.obj);
                // The payload is cast without a check, and showQrCode reports a data error if it
                // turns out to be null.
                checkInfo = (CheckUserHasXGInfo) info.getData();
                showQrCode();
                break;
            }
            case 2551: {
                showLoadFailed((String) msg.obj);
                break;
            }
        }
    }
}
