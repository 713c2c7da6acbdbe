package com.veldanix.jmb.ui.main;

import android.os.Bundle;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

/**
 * 儿童接种码信息：显示儿童姓名、儿童编码和免疫编码（"childName"、"childCode"、"childTmCode"）。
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
    }
}
