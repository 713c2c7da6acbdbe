/*
 * Resets a forgotten password for the account tied to a phone number, checked with an SMS code.
 * The code button validates the phone and asks UserLogic for a "SET_NEW_PASSWORD" code. The submit
 * button validates the phone, the code and both passwords in order before calling resetPassword.
 * Replies reach dispatchMessage by message code, and on success the incoming intent is reused to
 * bring up the account login screen.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.ui.user.view.TimeButton;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 忘记密码
 */
public class ForgotPwdActivity extends BasicActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    private TimeButton codeButton;
    private Button submitButton;
    private UserLogic userLogic;

    private String phone;
    private String pwd;
    private String pwdAgain;

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        // Connects UserLogic to this activity's handler and lifecycle, through which the codes
        // handled in dispatchMessage arrive.
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        codeButton = findViewById(R.id.fpwd_yzm_btn);
        submitButton = findViewById(R.id.fpwd_btn_submit);
        phoneEdit = findViewById(R.id.fpwd_edt_phonenumber);
        codeEdit = findViewById(R.id.fpwd_edt_yzm);
        pwdEdit = findViewById(R.id.fpwd_edt_pwd);
        pwdAgainEdit = findViewById(R.id.fpwd_edt_pwd_again);
    }

    private void initData() {
        // Labels and a countdown length of 60000 are set once here; the code button zeroes the
        // length on bad input and restores it before each request.
        codeButton.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLength(60000L);
        setTitleBar(true, "忘记密码", false);
    }

    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before any check can return.
        hideKeyboard();
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.fpwd_yzm_btn:
                final String phonenumber = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phonenumber)) {
                    // The length is zeroed on each rejected phone and set back to 60000 only once
                    // both phone checks pass, just before the request.
                    codeButton.setLength(0);
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }

                if (!StringUtils.matches(4, phonenumber)) {
                    codeButton.setLength(0);
                    showToast(getString(R.string.phone_valid_input));
                    return;
                }

                codeButton.setLength(60000L);
                userLogic.sendVerificationCode(phonenumber, "SET_NEW_PASSWORD");
                break;
            case R.id.fpwd_btn_submit:
                phone = phoneEdit.getText().toString().trim();
                final String code = codeEdit.getText().toString().trim();
                // Unlike the phone and the code, passwords are not trimmed, so a leading or
                // trailing blank reaches containsSpace and is rejected there.
                pwd = pwdEdit.getText().toString();
                pwdAgain = pwdAgainEdit.getText().toString();
                // Checks run in a fixed order (phone, code, password, then confirmation), and the
                // first failing one shows its toast and stops. For example, a valid phone and code
                // with both passwords "abc1 " stop at the space check.
                if (StringUtils.isEmpty(phone)) {
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }

                if (!StringUtils.matches(4, phone)) {
                    showToast(getString(R.string.phone_valid_input));
                    return;
                }

                if (StringUtils.isEmpty(code)) {
                    showToast(getString(R.string.tips_enter_verification_code));
                    return;
                }

                if (!StringUtils.matches(5, code)) {
                    showToast(getString(R.string.tips_error_verification_code));
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    showToast(getString(R.string.tips_enter_password));
                    return;
                }

                if (StringUtils.containsSpace(pwd)) {
                    showToast(getString(R.string.tips_password_has_space));
                    return;
                }

                if (!StringUtils.matches(2, pwd)) {
                    showToast(getString(R.string.register_pwd_error_info));
                    return;
                }

                if (TextUtils.isEmpty(pwdAgain)) {
                    showToast(getString(R.string.tips_enter_confirmation_password));
                    return;
                }

                // The two passwords must match exactly, and both are then sent to resetPassword.
                if (!pwd.equals(pwdAgain)) {
                    showToast(getString(R.string.two_pwd_error_info));
                    return;
                }

                showProgressDialog("正在验证验证码", false);
                userLogic.resetPassword(phone, code, pwd, pwdAgain);
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1994://重置成功
                // A null payload shows a generic retry toast; an empty result message shows no
                // toast but still opens the login screen.
                if (msg.obj != null) {
                    final LogicResult result = (LogicResult) msg.obj;
                    final String resultMessage = result.getMessage();
                    if (!TextUtils.isEmpty(resultMessage)) {
                        showResultToast(resultMessage, true);
                    }
                    // The incoming intent is reused, keeping its extras, and retargeted at
                    // UserAccountLoginActivity. With CLEAR_TOP and SINGLE_TOP, an instance already
                    // in the task has the screens above it closed and receives the intent as a new
                    // intent instead of being recreated.
                    Intent data = getIntent();
                    data.setClass(this, UserAccountLoginActivity.class);
                    data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(data);
                } else {
                    showToast("验证出错，请重试");
                }
                break;
            case 1997://验证码验证失败
                // Clears the countdown length, then shows the carried error or the
                // tips_yzm_failure default.
                codeButton.setLength(0);
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_failure)));
                break;
            case 1995:
                // 1995 falls back to tips_yzm_error, while 1996 uses the one-argument
                // getErrorMessage with no fallback string given.
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_error)));
                break;
            case 1996:
                showToast(getErrorMessage(msg.obj));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown button saves its state before the base class tears the activity down.
        codeButton.saveState();
        super.onDestroy();
    }
}
