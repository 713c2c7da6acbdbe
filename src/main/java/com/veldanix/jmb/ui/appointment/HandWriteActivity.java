/*
 * Collects a handwritten signature and returns it to the caller with RESULT_OK. Clear resets the
 * pad, and confirm is refused while the pad is empty. The four ids the caller passed in are copied
 * unchanged into the result, so they travel together with the signature image.
 */
package com.veldanix.jmb.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.appointment.view.SignatureView;

/**
 * 手写签名：在签名板上签名后确定，签名图片（PNG 的 Base64）随 child_code、station_code、vaccine_code、bactId
 * 一起以 RESULT_OK 返回；未签名时不能确定。
 */
public class HandWriteActivity extends BasicActivity {

    /**
     * Result extra key that holds the signature image string.
     */
    public static final String EXTRA_SIGN_IMAGE = "sign_image";

    private SignatureView signatureView;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_write_layout);
        setTitleBar(true, getString(R.string.hand_write_title), false);
        signatureView = findViewById(R.id.signature_view);
        Button clearButton = findViewById(R.id.btn_clear);
        Button confirmButton = findViewById(R.id.btn_confirm);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_clear) {
            signatureView.clear();
        } else if (v.getId() == R.id.btn_confirm) {
            // With an empty pad, confirm shows a tip, sets no result and keeps the screen open.
            if (!signatureView.hasSignature()) {
                showTip(getString(R.string.hand_write_empty_tip));
                return;
            }
            Intent data = new Intent();
            // An id the caller did not pass comes back as null, because getStringExtra returns
            // null for an absent key.
            data.putExtra("child_code", getIntent().getStringExtra("child_code"));
            data.putExtra("station_code", getIntent().getStringExtra("station_code"));
            data.putExtra("vaccine_code", getIntent().getStringExtra("vaccine_code"));
            data.putExtra("bactId", getIntent().getStringExtra("bactId"));
            data.putExtra(EXTRA_SIGN_IMAGE, signatureView.toBase64Png());
            // Only this path sets a result. Leaving by back finishes with the default
            // RESULT_CANCELED and no data.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
