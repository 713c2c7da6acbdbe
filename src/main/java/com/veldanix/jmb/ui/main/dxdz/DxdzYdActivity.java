/*
 * Page with a single send button that fetches the recipient and text for the selected binder's
 * child through ChildrenLogic and hands them to the phone's SMS app. The click starts the request,
 * and dispatchMessage takes the CmInfo reply under code 2154 and passes its number and content to
 * sendSms.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.CmInfo;

/**
 * 发送短信页
 */
public class DxdzYdActivity extends DxdzBaseActivity {

    private Button sendButton;

    private ChildrenLogic childrenLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dxdz_yd_layout);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews(){

        sendButton = findViewById(R.id.btn_send);

    }

    public void initData(){
        setTitleBar(true, "发送短信", false);
        // Restyles the base title bar with its own back icon and dark grey text on a light grey
        // background.
        this.titleLeftButton.setImageResource(R.drawable.icon_dxdz_send_msg_back);
        this.titleText.setTextColor(Color.parseColor("#4a4a4a"));
        this.titleLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
    }

    public void initListeners(){
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()){
            case R.id.btn_send:
                // 获取要发送的号码和短信内容
                childrenLogic.requestChildByCode(AppDroid.getInstance().loadSelectedBinder().getPersonCode());
                break;
        }
    }

    @Override
    protected void initView() {
        // Created here and tied to this activity's handler and lifecycle; the send click needs it
        // to be set.
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            case 2154:
                // A reply without data only shows a toast, and no SMS screen is opened.
                if (msg.obj != null){
                    // 拿到要发送的号码和数据
                    CmInfo info = (CmInfo) msg.obj;
                    sendSms(info.getSend_num(), info.getContent());
                } else {
                    showToast("获取数据异常");
                }
                break;
        }

    }

    /**
     * 发送短信
     * @param phone
     * @param smsBody
     */
    private void sendSms(String phone, String smsBody){
        // ACTION_SENDTO with an smsto URI and the sms_body extra opens a messaging app with
        // recipient and text filled in, and the user still has to send it.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
