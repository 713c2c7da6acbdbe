/*
 * Collects a new password twice and asks UserLogic to reset the password for the number received
 * as the mobile_number intent extra. The submit handler runs its checks in a fixed order and stops
 * at the first failure with a toast. Only when every check passes does it show a progress dialog
 * and send the request. The reply arrives in handleMessage: success opens the login screen with
 * CLEAR_TOP and SINGLE_TOP, and failure shows the server text or a default message.
 */
package com.veldanix.jmb.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.logic.UserLogic;

public class ConfirmPwdActivity extends BasicActivity {

    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;
    private UserLogic userLogic;
    private String phoneNumber;

    @Override
    protected void initLogic() {
        userLogic = new UserLogic();
        userLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_activity);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_reset_submit);
        newPwdEdit = (EditText) findViewById(R.id.edt_reset_password);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_reset_sure_password);
    }

    @SuppressLint("NewApi")
    private void initData() {
        initTitleBar(true, "重设密码", false);
        // The number is not checked on this screen and is sent as received.
        phoneNumber = getIntent().getStringExtra("mobile_number");

    }

    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_reset_submit:
                String newPwd = StringUtils.normalize(newPwdEdit.getText().toString());
                // Both fields are trimmed and normalized; the normalized new password is what is
                // compared at the equals check and sent.
                String confirmPwd = StringUtils.normalize(confirmPwdEdit.getText().toString().trim());
                // The new password is checked first: emptiness, then invalid characters, then
                // spaces, and last isValid kind 2 together with checkPassword. The
                // invalid-character check and the final check show the same
                // register_pwd_error_info text.
                if (TextUtils.isEmpty(newPwd)) {
                    showToast("请输入密码！");
                    return;
                } else if (StringUtils.hasInvalidChar(StringUtils.normalize(newPwd))) {
                    showToast(getString(R.string.register_pwd_error_info));
                    return;
                } else if (StringUtils.containsSpace(StringUtils.normalize(newPwd))) {
                    showToast("密码不能包含空格！");
                    return;
                } else if (!StringUtils.isValid(2, StringUtils.normalize(newPwd))
                        || !StringUtils.checkPassword(StringUtils.normalize(newPwd))) {
                    showToast(getString(R.string.register_pwd_error_info));
                    return;
                } else if (StringUtils.isEmpty(confirmPwd)) {
                    showToast("请输入确认密码！");
                    return;
                } else if (StringUtils.containsSpace(confirmPwd)) {
                    showToast("密码不能包含空格！");
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    showToast(getString(R.string.two_pwd_error_info));
                    return;
                }
                showProgressDialog("正在重置密码，请稍等！", false);
                // The two arguments are equal strings by this point, because the equals check
                // above must have passed.
                userLogic.resetPasswordByMobile(phoneNumber, newPwd, confirmPwd);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1992: // 重设密码成功
                showToast("密码修改成功");
                Intent intent = new Intent(this, UserLoginActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, if a login activity is already in the task, the
                // activities above it, including this one, are finished and that instance receives
                // the intent instead of a new one being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case 1993: // 重设密码失败
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                } else {
                    showToast("重设密码失败！");
                }
                break;
        }
    }

}
