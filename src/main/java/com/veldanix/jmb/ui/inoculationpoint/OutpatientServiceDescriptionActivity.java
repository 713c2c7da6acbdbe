/*
 * Shows the title and description text for either the smart or the digital outpatient service,
 * chosen from a single intent flag.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.os.Bundle;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

/**
 * 数字化门诊 / 智慧化门诊服务说明；"Is_Smart" 为 "1" 时说明智慧化门诊。
 */
public class OutpatientServiceDescriptionActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_service_description_layout);
        // Only the exact string "1" selects the smart texts; a missing extra or any other value
        // shows the digital ones.
        boolean smart = "1".equals(getIntent().getStringExtra("Is_Smart"));
        if (titleText != null) {
            titleText.setText(smart ? R.string.outpatient_smart_service_title : R.string.outpatient_digital_service_title);
        }
        TextView descriptionView = (TextView) findViewById(R.id.tv_service_description);
        descriptionView.setText(smart ? R.string.outpatient_smart_service_desc : R.string.outpatient_digital_service_desc);
    }
}
