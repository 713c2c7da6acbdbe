/*
 * Lets the user change their phone number: it takes a UserInfo and a canPhoneEdit flag from the
 * launching Intent, checks the input on the spot, and sends both the code request and the change
 * request through UserLogic. UserLogic's replies come back as Handler messages to dispatchMessage.
 * onCreate must run findViews before initData and initListeners, because both touch the views it
 * looks up. On a successful change, the same UserInfo object, which already holds the new phone,
 * is written to UserDbHelper and the screen closes.
 */
package com.veldanix.jmb.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.user.view.TimeButton;
import com.veldanix.jmb.utils.StringUtils;

/**
 *
 * @ClassName:ModifyPhoneActivity
 * @Description:修改手机号码UI
 *
 */
public class ModifyPhoneActivity extends BasicActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TimeButton codeButton;
    private Button submitButton;

    private UserLogic userLogic;
    private UserInfo userInfo;

    /**
     * Defaults to true when the extra is absent; when it is false and the app reports the user
     * already has a phone, initData only shows a toast and leaves the fields editable.
     */
    private boolean canPhoneEdit;

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        // Attaching to this activity's handler and lifecycle is what routes the request results
        // into dispatchMessage below.
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        findViews();
        initData();
        initListeners();
    }

    private void findViews() {
        codeButton = (TimeButton) findViewById(R.id.btn_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        codeEdit = (EditText) findViewById(R.id.edt_code);
    }

    private void initData() {
        userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
        canPhoneEdit = getIntent().getBooleanExtra("canPhoneEdit", true);
        // The setters chain, so the button starts with a 60000 ms countdown, a countdown suffix
        // and an idle label.
        codeButton.setCountdownSuffix("秒后重新获取").setIdleText("获取验证码").setDurationMillis(60000L);
        setTitleBar(true, "修改手机号", false);
        if(AppDroid.getInstance().userHasPhone && !canPhoneEdit){
            showToast(getString(R.string.tips_modify_phone_has_reached));
        }
    }

    private void initListeners() {
        titleLeftButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_code:
                String phoneCode = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phoneCode)) {
                    // The countdown length is decided on every click: 0 when the phone is empty or
                    // fails pattern 4, and back to 60000 just before a request is actually sent.
                    codeButton.setDurationMillis(0L);
                    showToast(getString(R.string.phone_empty_error_info));
                } else if (!StringUtils.matches(4, phoneCode)) {
                    codeButton.setDurationMillis(0L);
                    showToast(getString(R.string.phone_valid_input));
                } else {
                    codeButton.setDurationMillis(60000L);
                    // The second argument tags the code request with its purpose.
                    userLogic.getVerificationCode(phoneCode, "VALIDATE_PHONE");
                }
                break;
            case R.id.btn_submit:
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Checks run in a fixed order (phone empty, phone fails pattern 4, code empty,
                // code fails pattern 5); the first failure shows its toast and nothing is sent.
                if (StringUtils.isEmpty(phone)) {
                    showToast(getString(R.string.phone_empty_error_info));
                } else if (!StringUtils.matches(4, phone)) {
                    showToast(getString(R.string.phone_valid_input));
                } else if (StringUtils.isEmpty(code)) {
                    showToast(getString(R.string.tips_enter_verification_code));
                } else if (!StringUtils.matches(5, code)) {
                    showToast(getString(R.string.tips_error_verification_code));
                } else {
                    showProgressDialog("正在验证验证码", false);
                    // The new phone is put into userInfo before the request, so that message 2106
                    // can save this same object without any further change.
                    userInfo.setPhone(phone);
                    userLogic.modifyPhone(phone, code, userInfo.getName(), userInfo.getUserId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1996:// 获取验证码成功
                showToast(getErrorMessage(msg.obj, "获取验证码成功"));
                break;
            case 1997:// 获取验证码失败
                // A failed request sets the countdown duration back to 0.
                codeButton.setDurationMillis(0L);
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_failure)));
                break;

            case 2106:// 修改手机号成功
                // On success the message text comes from msg.obj alone, with no fallback string.
                showToast(getErrorMessage(msg.obj), true);
                UserDbHelper.getInstance().update(userInfo);    //更新数据
                finish();
                break;
            case 2107:// 修改手机号失败
                showToast(getErrorMessage(msg.obj));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The button state is saved before the superclass teardown runs.
        codeButton.saveState();
        super.onDestroy();
    }
}
