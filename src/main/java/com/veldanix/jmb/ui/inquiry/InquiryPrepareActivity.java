/*
 * Shows the child's details from the LnquiryInfo passed in the intent before an inquiry, and
 * starts InquiryActivity when the start image is tapped. onCreate binds the views first, then
 * reads the intent so showInfo can fill them, then registers the click listener. When the inquiry
 * cannot be updated, the start image gets a different background.
 */
package com.veldanix.jmb.ui.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;

/**
 * 打开问诊的准备界面，主要显示孩子有益信息
 */
public class InquiryPrepareActivity extends BasicActivity {
    /**
     * 当前文件的TAG
     */
    public static final String TAG = "InquiryPrepareActivity";
    /**
     * 问诊信息
     */
    private LnquiryInfo lnquiryInfo;
    /**
     * 即baby信息
     */
    private TextView nameText, codeText, immuneCodeText, birthText;

    private ImageView startButton;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_inquiry_start_layout);
        bindViews();
        readIntent();
        bindListeners();
    }

    /**
     * 初始化组件
     */
    private void bindViews() {
        nameText = (TextView) findViewById(R.id.szz_name);
        codeText = (TextView) findViewById(R.id.szz_code);
        immuneCodeText = (TextView) findViewById(R.id.immune_code);
        birthText = (TextView) findViewById(R.id.szz_birth);

        startButton = (ImageView) findViewById(R.id.start_Interrogation);
    }

    /**
     * 处理传递参数
     */
    private void readIntent(){
        // Reads the serialized info from the "lnquiryInfo" extra; when it is absent, nothing is
        // shown.
        lnquiryInfo = (LnquiryInfo)getIntent().getSerializableExtra("lnquiryInfo");
        if(lnquiryInfo!=null){
            showInfo(lnquiryInfo);
        }
    }

    /**
     * 绑定各组件事件
     */
    private void bindListeners(){
        // Clicks on the start image go to this activity's onClick.
        startButton.setOnClickListener(this);
    }

    /**
     * 依据参数的不同展显示信息，给控件赋值,主要显示孩子有益信息
     * @param lnquiryInfo
     */
    private void showInfo(LnquiryInfo lnquiryInfo) {
       nameText.setText(lnquiryInfo.getChild_name());
        immuneCodeText.setText(lnquiryInfo.getChild_code());
        birthText.setText(lnquiryInfo.getChild_birth());
        // Any can_update value other than "1", including null, switches the start image
        // background.
        if(!TextUtils.equals("1", lnquiryInfo.getCan_update())){
            startButton.setBackgroundResource(R.drawable.check_inquiry);
        }
    }

    @Override
    protected void initView() {
        // StubView
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) { // 数据变更后在这更新

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.start_Interrogation:{// 跳转到问诊界面
                Intent intent = new Intent(this, InquiryActivity.class);
                // Only the child code is passed on, under the "child_code" extra.
                intent.putExtra("child_code",lnquiryInfo.getChild_code());
                startActivity(intent);
                break;
            }
        }
    }
}
