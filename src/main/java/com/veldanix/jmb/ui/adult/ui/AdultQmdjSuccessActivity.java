/*
 * Shows the outcome of a shortage registration, using a serialized AdultBactSaveInfo passed in the
 * launch intent. initData fills in the reminder text and takes the station name from the first
 * registration in the list. It then adds one row per registration with the person's name, queue
 * number and a button that opens AdultQmdjDetailActivity for that record. The confirm button, the
 * title back button and the system Back key all lead to the main page. AdultLogic is bound, but no
 * handler message is acted on.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveDetailInfo;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

public class AdultQmdjSuccessActivity extends AdultBaseActivity {
    /**
     * TAG
     */
    public static final String TAG = "AdultQmdjActivity";
    /**
     * 逻辑处理
     */
    public AdultLogic logic;

    /**
     * Read from the intent extra of the same name in initData. The screen expects the extra and
     * its register list to be present, with at least one entry in the list.
     */
    private AdultBactSaveInfo saveInfo;
    private TextView tipsText, stationNameText;
    private LinearLayout containerLayout;
    private Button confirmButton;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_qmdj_success_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(Color.parseColor("#1DB0FF"));
        }
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        tipsText = findViewById(R.id.tv_success_desc);
        stationNameText = findViewById(R.id.tv_mz_name);
        containerLayout = findViewById(R.id.ll_container_view);
        confirmButton = findViewById(R.id.btn_qmdj_success);
    }

    private void initData() {
        saveInfo = (AdultBactSaveInfo) getIntent().getSerializableExtra("AdultBactSaveInfo");
        //登记详情
        List<AdultBactSaveDetailInfo> registerList = saveInfo.getRegisterList();
        tipsText.setText(saveInfo.getRemindMsg());
        stationNameText.setText(registerList.get(0).getStationName());
        for (AdultBactSaveDetailInfo info : registerList) {
            View listItem = LayoutInflater.from(this).inflate(R.layout.activity_qmdj_success_adult_list_item_layout, null);
            TextView adultNameText = listItem.findViewById(R.id.tv_adult_name);
            TextView pmText = listItem.findViewById(R.id.tv_pm);
            ImageButton checkButton = listItem.findViewById(R.id.btn_ck);
            adultNameText.setText(info.getAdultName());
            pmText.setText(info.getSortNum());
            // The row's record is stored as the button's tag and read back on click, so one
            // listener shape serves every row.
            checkButton.setTag(info);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdultBactSaveDetailInfo detailInfo = (AdultBactSaveDetailInfo) v.getTag();
                    // This reuses the activity's own launch intent and only changes its target
                    // class. Existing extras, such as the serialized save info, therefore travel
                    // along with the new ids.
                    Intent intent = getIntent();
                    intent.setClass(AdultQmdjSuccessActivity.this, AdultQmdjDetailActivity.class);
                    intent.putExtra("registerId", detailInfo.getRegisterId());
                    intent.putExtra("child_code", detailInfo.getChildCode());
                    // from_success makes the detail screen go to the main page after a successful
                    // cancel instead of just closing.
                    intent.putExtra("from_success", "from_success");
                    startActivity(intent);
                }
            });
            containerLayout.addView(listItem);
        }
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
            case R.id.btn_qmdj_success:
                // With CLEAR_TOP, if the main page is already in the task, the activities above
                // it, this one included, are closed.
                Intent intent = new Intent(AdultQmdjSuccessActivity.this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        int what = msg.what;
    }

    @Override
    public void onBackPressed() {
        // Back is overridden without calling super, so it never simply pops this screen; it does
        // the same as the confirm button.
        Intent intent = new Intent(AdultQmdjSuccessActivity.this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
