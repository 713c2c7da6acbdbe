/*
 * Sets a new password for a phone-identified account using an SMS code, much like the
 * forgotten-password screen, but the phone can be supplied by the "defaultPhone" extra. An
 * unmasked supplied phone is shown masked, kept raw in the field's tag and used for both requests,
 * and the field is locked whenever it shows anything. Replies come to dispatchMessage.
 * "isFromLogin" and "hasThirdId" decide whether success and back return RESULT_OK to the caller or
 * open the account login screen with the raw number.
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
 * 设置密码
 */
public class ModifyPasswordActivity extends BasicActivity {
    private EditText pwdEdit;
    private EditText surePwdEdit;
    private TimeButton codeButton;
    private Button registerButton;
    private UserLogic userLogic;
    private EditText codeEdit;
    private EditText phoneEdit;
    /**
     * Value of the "defaultPhone" extra; when it is non-empty and free of "*", it overrides
     * whatever the field shows.
     */
    private String defaultPhone;
    /**
     * From "isFromLogin"; it changes the title back button, onBackPressed and the success branch.
     */
    private boolean fromLogin;
    /**
     * From "hasThirdId"; it is read only on success, and only when fromLogin is true.
     */
    private boolean hasThirdId;
    private final String tag = "ModifyPasswordActivity";

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        // Connects UserLogic to this activity's handler and lifecycle, the route by which the
        // codes in dispatchMessage arrive.
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        pwdEdit = findViewById(R.id.edt_password);
        surePwdEdit = findViewById(R.id.edt_sure_password);
        codeEdit = findViewById(R.id.edt_yzm);
        phoneEdit = findViewById(R.id.edt_phonenumber);
        registerButton = findViewById(R.id.btn_regist);
        codeButton = findViewById(R.id.yzm_btn);
    }

    private void initData() {
        fromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        hasThirdId = getIntent().getBooleanExtra("hasThirdId", false);
        defaultPhone = getIntent().getStringExtra("defaultPhone");
        setTitleBar(true, "设置密码", false);
        String shownPhone = defaultPhone;
        // Example: an unmasked "defaultPhone" is shown through maskPhone with the raw number in
        // the tag; a value already containing "*", or an empty one, is shown as it is and the tag
        // is null.
        if (!TextUtils.isEmpty(shownPhone) && !defaultPhone.contains("*")) {
            shownPhone = StringUtils.maskPhone(defaultPhone);
            phoneEdit.setTag(defaultPhone);
        }else{
            phoneEdit.setTag(null);
        }
        // The field is editable only when nothing is shown, that is, when no defaultPhone was
        // supplied.
        phoneEdit.setEnabled(TextUtils.isEmpty(shownPhone));
        phoneEdit.setText(shownPhone);
    }

    private void bindListeners() {
        registerButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // From the login flow, the title back button goes to onBackPressed so the caller receives
        // RESULT_OK; other clicks, and clicks from other callers, go to the base class first.
        if (fromLogin) {
            final int id = v.getId();
            switch (id) {
                case R.id.title_left_btn:
                    onBackPressed();
                    return;
            }
        }

        super.onClick(v);
        hideKeyboard();
        final int id = v.getId();

        switch (id) {
            case R.id.btn_regist:
                final String pass = pwdEdit.getText().toString();
                final String surePass = surePwdEdit.getText().toString();
                final String code = codeEdit.getText().toString().trim();
                final String phone;
                // An unmasked defaultPhone is sent as it is; otherwise the field's text is sent,
                // which for a masked defaultPhone is the masked value shown in it.
                if (!TextUtils.isEmpty(defaultPhone) && !defaultPhone.contains("*")) {
                    phone = defaultPhone;
                } else {
                    phone = phoneEdit.getText().toString().trim();
                }
                if (StringUtils.isEmpty(phone)) {
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }
                // The rule 4 format check runs only when no defaultPhone was supplied.
                if (TextUtils.isEmpty(defaultPhone)) {
                    if (!StringUtils.matches(4, phone)) {
                        showToast(getString(R.string.phone_valid_input));
                        return;
                    }
                }

                // From here on the checks match the forgotten-password screen: code, password,
                // spaces, rule 2, confirmation and equality, each stopping at its own toast.
                if (StringUtils.isEmpty(code)) {
                    showToast(getString(R.string.tips_enter_verification_code));
                    return;
                }

                if (!StringUtils.matches(5, code)) {
                    showToast(getString(R.string.tips_error_verification_code));
                    return;
                }

                if (TextUtils.isEmpty(pass)) {
                    showToast(getString(R.string.tips_enter_password));
                    return;
                }

                if (StringUtils.containsSpace(pass)) {
                    showToast(getString(R.string.tips_password_has_space));
                    return;
                }

                if (!StringUtils.matches(2, pass)) {
                    showToast(getString(R.string.register_pwd_error_info));
                    return;
                }

                if (TextUtils.isEmpty(surePass)) {
                    showToast(getString(R.string.tips_enter_confirmation_password));
                    return;
                }

                if (!pass.equals(surePass)) {
                    showToast(getString(R.string.two_pwd_error_info));
                    return;
                }

                showProgressDialog("正在注册，请稍等", true);
                userLogic.resetPassword(phone, code, pass, surePass);
                break;
            case R.id.yzm_btn:
                String phoneNumber;
                if (!TextUtils.isEmpty(defaultPhone) && !defaultPhone.contains("*")) {
                    phoneNumber = defaultPhone;
                } else {
                    phoneNumber = phoneEdit.getText().toString().trim();
                }
                if (StringUtils.isEmpty(phoneNumber)) {
                    codeButton.setLength(0);
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }
                if (TextUtils.isEmpty(defaultPhone)) {
                    if (!StringUtils.matches(4, phoneNumber)) {
                        codeButton.setLength(0);
                        showToast(getString(R.string.phone_valid_input));
                        return;
                    }
                }

                // Labels are set on each request here, not in initData, together with the 60000
                // length that rejected phones zero.
                codeButton.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLength(60000L);
                userLogic.sendVerificationCode(phoneNumber, "SET_NEW_PASSWORD");
                break;
        }
    }


    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1994://重置成功
                // A null payload shows a retry toast and keeps the screen open.
                if (msg.obj != null) {
                    final LogicResult result = (LogicResult) msg.obj;
                    final String resultMessage = result.getMessage();
                    if (!TextUtils.isEmpty(resultMessage)) {
                        showResultToast(resultMessage, true);
                    }

                    // Only the login flow gets special handling. With hasThirdId it opens the
                    // account login screen with the raw number from the tag, or "" when the phone
                    // was masked or typed; without it, the incoming intent returns as RESULT_OK.
                    // Callers outside the login flow get no result set before finish.
                    if (fromLogin) {
                        Intent i = getIntent();
                        if (hasThirdId) {
                            Intent intent = new Intent(this, UserAccountLoginActivity.class);
                            intent.putExtra("mobileNum", phoneEdit.getTag() != null ? phoneEdit.getTag().toString() : "");
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK, i);
                        }
                    }
                    finish();
                } else {
                    showToast("验证出错，请重试");
                }
                break;
            case 1997://验证码验证失败
                // Clears the countdown length before the carried failure text or its
                // tips_yzm_failure default.
                codeButton.setLength(0);
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_failure)));
                break;
            case 1995:
                // 1995 falls back to tips_yzm_error, while 1996 passes no fallback.
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_error)));
                break;
            case 1996:
                showToast(getErrorMessage(msg.obj));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the login flow, the incoming intent goes back as RESULT_OK and finish is called;
        // super.onBackPressed still runs afterwards in both cases.
        if (fromLogin) {
            Intent i = getIntent();
            setResult(RESULT_OK, i);
            finish();
        }
        super.onBackPressed();
    }
}
