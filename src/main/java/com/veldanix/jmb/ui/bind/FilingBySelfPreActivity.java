package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.ChildFilingInstructionActivity;
import com.veldanix.jmb.utils.AppConfig;

/**
 * 自助建档前的说明页：可查看建档说明，点“开始建档”进入自助建档。
 */
public class FilingBySelfPreActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_by_self_pre_layout);
        if (titleText != null) {
            titleText.setText(R.string.filing_title);
        }
        findViewById(R.id.btn_start_filing).setOnClickListener(this);
        findViewById(R.id.tv_filing_instruction).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_start_filing) {
            Intent intent = new Intent(this, FilingBySelfActivity.class);
            intent.putExtra("hasInfo", false);
            startActivity(intent);
            finish();
        } else if (id == R.id.tv_filing_instruction) {
            Intent intent = new Intent(this, ChildFilingInstructionActivity.class);
            intent.putExtra("intent_url", AppConfig.getJiandangUrl());
            startActivity(intent);
        }
    }
}
