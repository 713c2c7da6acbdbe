/*
 * Binds a phone number through an SMS code. The code button checks the number and asks UserLogic
 * to send a code. Submit checks the number and the code, stores the number in the UserInfo from
 * the launch intent, and asks UserLogic to verify the code. On a 2106 success the updated UserInfo
 * is saved through UserInfoManager, and an empty RESULT_OK result is returned with no extras.
 * Verification failures, send notices and send failures are shown as toasts, and a failed send
 * also sets the countdown length to 0.
 */
package com.veldanix.jmb.ui.xgjz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.manager.UserInfoManager;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.user.view.TimeButton;

public class BindPhoneActivity extends BasicActivity {

    private UserLogic userLogic;
    private UserInfo userInfo;

    private Button submitButton;
    private TimeButton codeButton;
    private EditText codeEdit;
    private EditText phoneEdit;

    @Override
    protected void initLogic() {
        userLogic = new UserLogic();
        // Registering with this activity's handler and lifecycle routes UserLogic's replies into
        // handleMessage below.
        userLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        codeButton = (TimeButton) findViewById(R.id.btn_code);
        submitButton = (Button) findViewById(R.id.btn_submit);

        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        codeEdit = (EditText) findViewById(R.id.edt_code);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // The caller must supply this extra, because submit calls setMobile and getUserId on it
        // without checking for null.
        userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
        // The starting length is 60000. onClick lowers it to 0 on any rejected number and sets it
        // back to 60000 just before a send.
        codeButton.setCountdownText("秒后重新获取").setNormalText("获取验证码").setLength(60000L);
        initTitleBar(false, "绑定手机号", true);
        setRightButtonText("关闭");
    }

    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                finish();
                break;
            case R.id.btn_code:
                String phone = phoneEdit.getText().toString().trim();
                // The number is checked for emptiness and then with isValid kind 4, and each
                // failure stops with a toast before any request is made.
                if (StringUtils.isEmpty(phone)) {
                    codeButton.setLength(0L);
                    showToast("请输入手机号！");
                    break;
                } else if (!StringUtils.isValid(4, phone)) {
                    codeButton.setLength(0L);
                    showToast("请输入有效手机号！");
                    break;
                }
                codeButton.setLength(60000L);
                userLogic.requestSmsCode(phone, "VALIDATE_PHONE");
                break;
            case R.id.btn_submit:
                // The number is read again rather than kept from the code request, so verification
                // uses whatever is typed at submit time.
                String phone2 = phoneEdit.getText().toString().trim();
                String yzm = codeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phone2)) {
                    showToast(getString(R.string.phone_empty_error_info));
                    break;
                } else if (!StringUtils.isValid(4, phone2)) {
                    showToast("请输入有效手机号！");
                    break;
                } else if (StringUtils.isEmpty(yzm)) {
                    showToast("请输入验证码！");
                    break;
                } else if (!StringUtils.isValid(5, yzm)) {
                    showToast("验证码不正确!");
                    break;
                }
                showProgressDialog("正在验证验证码", false);
                // The number is set before verification. It is persisted only on 2106, but after a
                // 2107 it stays on this in-memory object.
                userInfo.setMobile(phone2);
                userLogic.checkVerifyCode(phone2, yzm, userInfo.getUserId());
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2106: // 验证码校验成功
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                }
                // Saving only here means the new number is stored through UserInfoManager only
                // after the server accepts the code.
                UserInfoManager.getInstance().saveUserInfo(userInfo);
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case 2107: // 验证码校验失败
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                } else {
                    showToast("验证失败！");
                }
                break;
            // 1996 reports that a code was sent. Only its text, if there is any, is shown, and the
            // countdown length is left as onClick set it.
            case 1996: // 验证码已发送
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                }
                break;

            case 1997: // 获取验证码失败
                String errorMsg3 = msg.obj != null ? (String) msg.obj : "获取验证码失败";
                // A failed send sets the countdown length to 0, the same as the rejected-input
                // paths in onClick.
                codeButton.setLength(0L);
                showToast(errorMsg3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        codeButton.clearTimer();
        super.onDestroy();
    }
}
