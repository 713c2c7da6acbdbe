/*
 * Lets the user enter an ID card number, checks it on the device, and asks AdultLogic to look it
 * up, with the answer arriving later as a handler message. onCreate builds the views, the title
 * bar and the click wiring, and initLogic binds the logic object to this activity's handler. A
 * 2522 reply either shows the server's message in a dialog or moves on to
 * EditCOVIDPatientInfoActivity. A 2523 reply only shows a toast. The title bar's right button
 * closes the screen.
 */
package com.veldanix.jmb.ui.xgjz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckCidHasXGInfo;
import com.veldanix.jmb.utils.IdCardValidator;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;

/**
 * 按身份证号检索新冠受种者
 */
public class QueryXgAccierActivity extends BasicActivity {

    private Button submitButton;

    private EditText cardNumberInput;

    private AdultDialog forceExitDialog;

    private AdultLogic adultLogic;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        // The logic is bound to this activity's handler and lifecycle, which is how the 2522 and
        // 2523 replies handled below reach handleMessage.
        adultLogic.bindHandler(getHandler(),getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_vaccier);
        initViews();
        setupTitleBar();
        bindClickListeners();

    }

    private void initViews() {
        cardNumberInput = (EditText) this.findViewById(R.id.edt_card_number);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
    }


    @SuppressLint("NewApi")
    private void setupTitleBar() {
        // 设置titlebar样式
        this.initTitleBar(false, "检索受种者", true);
        String titleOptions = "关闭";
        this.setRightButtonText(titleOptions);
        this.setRightTextSize(16);
    }

    private void bindClickListeners() {
        // titleRightButton comes from BasicActivity; both buttons route to this activity's
        // onClick, which tells them apart by view id.
        titleRightButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    private void searchByCardNumber(String cardNumber) {
        // The progress indicator is shown before the request is sent, so it is up while the reply
        // is pending.
        showProgress("检索中~",false);
        adultLogic.queryByCid(cardNumber);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_btn:
                finish();
                break;
            case R.id.btn_submit:
                // Trimming means a number typed with surrounding spaces is searched without them,
                // and input of only spaces counts as empty.
                String cardNumber = cardNumberInput.getText().toString().trim();
                if(TextUtils.isEmpty( cardNumber))//为空不可检索
                {
                    showToast("请输入身份证号！");
                    return;
                }else {
                    // 校验结果不为空表示身份证号无效
                    String validateError = new IdCardValidator().validate(cardNumber);
                    if(!TextUtils.isEmpty(validateError)){
                        showToast("请输入有效的身份证号！");
                        return;
                    }
                }
                // Reached only when the input is non-empty and the validator returned no error
                // text.
                searchByCardNumber(cardNumber);
                break;
        }
    }


    /**
     * 错误弹出框
     *
     * @param message
     */
    private void showErrorDialog(String message) {
        // A null message is turned into an empty string, so the dialog opens with a blank title
        // instead of receiving null.
        if(message == null){
            message = "";
        }
        // A new dialog is built on each call, and the field keeps the latest one so the button
        // listener can dismiss it.
        forceExitDialog = new AdultDialog(this, R.style.adult_dialog);
        forceExitDialog.initLayout(R.layout.dialog_force_exit_layout);
        TextView tv_title = (TextView) forceExitDialog.findViewById(R.id.tv_error_title);
        TextView tv_logout = (TextView) forceExitDialog.findViewById(R.id.tv_relogin);

        tv_title.setText(message);

        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceExitDialog.dismiss();
            }
        });
        forceExitDialog.show();
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Success reply: msg.obj is an AdultModelObjectBaseInfo whose data is a
            // CheckCidHasXGInfo.
            case 2522:
                AdultModelObjectBaseInfo base = (AdultModelObjectBaseInfo) msg.obj ;
                CheckCidHasXGInfo info = (CheckCidHasXGInfo) base.getData();
                // A non-empty showMsg means the lookup result should only be reported; the dialog
                // is shown and no navigation happens.
                if(!TextUtils.isEmpty(info.getShowMsg())){
                    showErrorDialog(info.getShowMsg());
                }else {
                    // Reusing this activity's own intent carries forward the extras it was started
                    // with, such as bactId and checkType from XgPatientActivity, together with the
                    // new addUrl.
                    Intent intent = this.getIntent();
                    intent.putExtra("addUrl",info.getAddUrl());
                    intent.setClass(QueryXgAccierActivity.this, EditCOVIDPatientInfoActivity.class);
                    this.startActivity(intent);
                }


                break;
            case 2523:
                // Failure reply: the reply's own text is shown when present, otherwise a default
                // message.
                if (msg.obj != null) {
                    showToast(msg.obj .toString());

                } else {
                    showToast("检索失败！");
                }
                break;


        }
    }

    /**屏蔽返回键*/
    @Override
    public void onBackPressed() {
    }
}
