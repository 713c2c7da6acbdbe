/*
 * Shows a person's vaccination-certificate code as a barcode and a time-limited QR code, fetched
 * with the "personCode" intent extra. onCreate sends queryShowCode, whose reply (2606) fills both
 * codes and the usage note. The QR validity time drives a CountDownTimer. When it finishes, or
 * when the refresh link is tapped, queryShowCodeDetail is sent, and its reply (2608) redraws the
 * codes and starts a new countdown. The full barcode number is shown only after the "look" text is
 * tapped. Failures arrive as 2607, shown as an error tip, or 2609, shown as a toast.
 */
package com.veldanix.jmb.ui.electronicjzz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzShowCodeInfo;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 电子接种证出示码界面
 */
public class ElectronicJzzShowCodeActivity extends BasicActivity implements View.OnClickListener {

    private ImageView barcodeImage;
    private LinearLayout barcodeLayout;
    private TextView jzzCodeText;
    private TextView codeLookText;
    private ImageView qrCodeImage;
    private TextView refreshText;
    private TextView validityText;
    private TextView useRangeText;

    private ElectronicJzzLogic logic;

    private String personCode;
    /**
     * 预防接种证编号
     */
    private String barCodeNum;

    /**
     * 0 means not yet computed; computeQrSize fills it on the first QR draw.
     */
    private int qrSize = 0;

    /**
     * 二维码倒计时
     */
    private CountDownTimer countDownTimer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_jzz_show_code_layout);
        initViews();
        initListeners();
        // loadCode uses the personCode set in initViews, so it has to run last.
        loadCode();
    }

    @Override protected void initView() {
        logic = new ElectronicJzzLogic();
        logic.init(getHandler(), getLifecycle());
    }

    private void initViews() {
        setTitleBar(true, getString(R.string.electronic_jzz_show_code), false);

        personCode = getIntent().getStringExtra("personCode");

        barcodeImage = findViewById(R.id.image_barcode);
        barcodeLayout = findViewById(R.id.ll_bar_code_layout);
        jzzCodeText = findViewById(R.id.text_jzz_code);
        codeLookText = findViewById(R.id.text_code_look);
        qrCodeImage = findViewById(R.id.image_qrcode);
        refreshText = findViewById(R.id.text_refresh);
        validityText = findViewById(R.id.text_validity);
        useRangeText = findViewById(R.id.tv_use_range);

    }

    private void initListeners() {
        codeLookText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
    }

    private void loadCode() {
        logic.queryShowCode(personCode);
    }

    /**
     * A timer-driven refresh (true) runs silently; a manual refresh (false) shows the loading
     * view.
     */
    private void refreshCode(final boolean countDown) {
        if (!countDown) {
            showLoading(getString(R.string.common_request_data_loading));
        }
        logic.queryShowCodeDetail(personCode);
    }

    @Override public void onClickEffective(View view) {
        super.onClickEffective(view);
        if (view.getId() == R.id.text_code_look) {
            jzzCodeText.setText(barCodeNum);
            // The reveal is one-shot: the link is disabled and greyed after the first tap.
            codeLookText.setEnabled(false);
            codeLookText.setTextColor(Color.parseColor("#9299A5"));
        } else if (view.getId() == R.id.text_refresh) {
            // The running timer is cancelled first, so its onFinish cannot send a second refresh
            // request.
            cancelCountdown();
            refreshCode(false);
        }
    }

    @Override protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2606:
                ElectronicJzzShowCodeInfo codeInfo = (ElectronicJzzShowCodeInfo) msg.obj;

                showCodeInfo(codeInfo);

                // The usage note is updated only from the 2606 reply; 2608 refreshes leave it as
                // it is.
                if (TextUtils.isEmpty(codeInfo.getRemark())) {
                    useRangeText.setVisibility(View.GONE);
                } else {
                    useRangeText.setVisibility(View.VISIBLE);
                    useRangeText.setText(codeInfo.getRemark());
                }

                closeLoadingView();
                break;
            case 2607:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case 2608:
                showCodeInfo((ElectronicJzzShowCodeInfo) msg.obj);
                closeLoadingView();
                break;
            case 2609:
                showToast(getErrorMessage(msg.obj));
                break;
            default:
                break;
        }
    }

    private void showCodeInfo(ElectronicJzzShowCodeInfo codeInfo) {
        // With no barcode number, both barcode views hide, and barCodeNum keeps any earlier value.
        if (TextUtils.isEmpty(codeInfo.getBarCodeNum())) {
            barcodeLayout.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        } else {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeImage.setVisibility(View.VISIBLE);
            barCodeNum = codeInfo.getBarCodeNum();
            showBarCode(codeInfo.getBarCode());

            // Fills in only when the text is empty. A number already revealed by the look tap is
            // not replaced by the encoded form on a refresh.
            if (TextUtils.isEmpty(jzzCodeText.getText().toString())) {
                jzzCodeText.setText(codeInfo.getBarCodeEncode());
            }
        }

        // The validity is parsed to an int to time the QR code, while the label shows the raw
        // string.
        showQrCode(codeInfo.getQrCode(), StringUtils.toInt(codeInfo.getValidTime()));
        validityText.setText(
            String.format(getString(R.string.electronic_jzz_code_validity), codeInfo.getValidTime()));
    }

    private void showBarCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // The barcode width is the AppDroid displayWidth value minus 70dp, and the height is
        // 94dp.
        Bitmap barCode = AppUtils.createBarcode(code,
            AppDroid.getInstance().displayWidth - AppUtils.dpToPx(this, 70.0F), AppUtils.dpToPx(this, 94.0F));
        barcodeImage.setImageBitmap(barCode);
    }

    private void showQrCode(String code, int validTime) {
        // A missing code or zero validity cancels any countdown and leaves the previous QR image
        // in place.
        if (TextUtils.isEmpty(code) || validTime == 0) {
            cancelCountdown();
            return;
        }
        // The size is computed once and reused for every redraw.
        if (qrSize == 0) {
            computeQrSize();
        }

        Bitmap qrImage = AppUtils.createQrCodeWithLogo(code, qrSize, qrSize,
            ContextCompat.getColor(ElectronicJzzShowCodeActivity.this, R.color.black),
            ContextCompat.getColor(ElectronicJzzShowCodeActivity.this, R.color.white), null);
        qrCodeImage.setImageBitmap(qrImage);
        // Runs for validTime seconds, for example 60 gives 60000 ms, ticking every second with no
        // per-tick work. onFinish asks for a fresh code without a loading view.
        countDownTimer = new CountDownTimer(validTime * 1000, 1000) {
            @Override public void onTick(long millisUntilFinished) {

            }

            @Override public void onFinish() {
                refreshCode(true);
            }
        }.start();
    }

    /**
     * 计算二维码边长，最大560px
     */
    private void computeQrSize() {
        // The size is the displayWidth value minus 135dp, capped at 560; for example, 1080 -
        // 405 = 675 is capped to 560. It is computed once and then cached.
        qrSize = AppDroid.getInstance().displayWidth - AppUtils.dpToPx(this, 135.0F);
        if (qrSize >= 560) {
            qrSize = 560;
        }
    }

    /**
     * 取消计时器
     */
    private void cancelCountdown() {
        // Clearing the field after cancel marks that no countdown is running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
