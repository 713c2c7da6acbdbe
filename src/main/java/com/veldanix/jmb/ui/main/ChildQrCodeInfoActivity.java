/*
 * Fills the child-code screen from intent extras and renders the child code as a square QR image.
 */
package com.veldanix.jmb.ui.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.DensityUtils;

/**
 * 儿童接种码信息：显示儿童姓名、儿童编码和免疫编码（"childName"、"childCode"、"childTmCode"），并把儿童编码画成二维码。
 */
public class ChildQrCodeInfoActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_qr_code_info_layout);
        if (titleText != null) {
            titleText.setText(R.string.child_qr_code_title);
        }
        ((TextView) findViewById(R.id.tv_child_name)).setText(getIntent().getStringExtra("childName"));
        ((TextView) findViewById(R.id.tv_child_code)).setText(getIntent().getStringExtra("childCode"));
        ((TextView) findViewById(R.id.tv_child_tm_code)).setText(getIntent().getStringExtra("childTmCode"));
        // The same pixel size from 200dp is used for both width and height, so the code is square
        // and drawn black on white.
        int size = DensityUtils.dp2px(this, 200f);
        ((ImageView) findViewById(R.id.img_child_qr_code)).setImageBitmap(DensityUtils.createQrCode(getIntent().getStringExtra("childCode"),
                size, size, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)));
    }
}
