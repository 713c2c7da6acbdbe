/*
 * Drives the account login screen: password login, with an optional SMS code, gated by a network
 * check and a required agreement checkbox. A saved user name and password come from
 * SharedPrefsDbUtil under keys suffixed with the selected city code. Requests go out through
 * UserLogic and CityLogic, and every reply returns through dispatchMessage. There, a login reply
 * is checked against the typed name and an MD5 of the typed password, and then goes either to
 * BindPhoneActivity (request 100, finished in onActivityResult) or to loginSuccess. onResume
 * reloads the city config, and its reply re-evaluates whether the SMS row is shown.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.user.view.LinkClickableSpan;
import com.veldanix.jmb.ui.user.view.TimeButton;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.Md5Utils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;

/**
 * 账号登录界面
 */
public class UserAccountLoginActivity extends BasicActivity {

    private final String TAG = UserAccountLoginActivity.class.getSimpleName();

    private EditText userNameEdit;//用户账号
    private EditText passwordEdit;//密码
    private TimeButton codeButton;//验证码
    private EditText smsCodeEdit;//验证码
    private LinearLayout smsView;
    private CheckBox rememberCheckBox; //记住密码复选框
    private Button loginButton;//登陆按钮
    private Button registerButton; //注册
    private Button forgotPwdButton; //忘记密码
    private TextView agreementText;
    private CheckBox agreePrivacyCheckBox; // 用户协议
    private TextView appPrivacyText; //应用授权和隐私政策
    private TextView infoText;

    private UserLogic userLogic;

    private String whereFrom; //来源界面
    private String thirdPartyFrom;   //第三方登录来源
    private String lastInputName;   //填写的用户名

    private String loginType = "0";    //登录类型

    /**
     * Read once, when the activity instance is built; the remember_pwd, user_name and user_pwd
     * keys all append it, so each city code keeps its own saved credentials.
     */
    private String userKeySuffix = SharedPrefsDbUtil.getInstance().getSelectedCityCode(); //用户偏好设置的后缀

    private boolean smsLoginEnabled;

    private CityLogic cityLogic;
    /**
     * onClick ignores every click while this is true, and every incoming message resets it to
     * false.
     */
    private boolean clickLocked = false;

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        userLogic.attach(getHandler(), getLifecycle());

        cityLogic = new CityLogic();
        cityLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        findViews();
        initContent();
        setListeners();
    }

    private void initContent() {
        setTitleBar(true, "", false);
        initSmsView();
        infoText.setText("示例" + getResources().getString(R.string.app_name) + "软件V" + AppDroid.getInstance().getVersionName());

        SpannableString spannableString = new SpannableString(appPrivacyText.getText().toString());
        // The clickable span runs from character index 5 to the end of the layout-supplied text,
        // so that text must be longer than five characters or setSpan throws.
        spannableString.setSpan(new LinkClickableSpan(this, "#218DF9", 4, null), 5, appPrivacyText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        appPrivacyText.setText(spannableString);
        appPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from being tinted when it is tapped.
        appPrivacyText.setHighlightColor(Color.TRANSPARENT);
        thirdPartyFrom = getIntent().getStringExtra("isFromThird");

        // This runs before setListeners, so the setChecked and setText calls here fire neither the
        // password watcher nor the checked-change listener.
        boolean rememberPwd = SharedPrefsDbUtil.getInstance().getBoolean("remember_pwd" + userKeySuffix, false);
        rememberCheckBox.setChecked(rememberPwd);

        //记住密码时填入保存的用户名密码
        if (rememberCheckBox.isChecked()) {
            String userName = SharedPrefsDbUtil.getInstance().getString("user_name" + userKeySuffix, null);
            String password = SharedPrefsDbUtil.getInstance().getString("user_pwd" + userKeySuffix, null);
            // Saved credentials are filled in only when both the name and the password were
            // stored; a lone name is not restored.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                userNameEdit.setText(userName);
                passwordEdit.setText(password);
            }
            rememberCheckBox.setEnabled(true);
        }

        if (rememberPwd && TextUtils.isEmpty(userNameEdit.getText()) && TextUtils.isEmpty(passwordEdit.getText())) {
            // The preference is written here by hand because the checked-change listener is not
            // yet registered. The remember flag is dropped whenever nothing could be restored.
            SharedPrefsDbUtil.getInstance().putBoolean("remember_pwd" + userKeySuffix, false);
            rememberCheckBox.setChecked(false);
            rememberCheckBox.setEnabled(false);
        }

        // A non-empty "mobileNum" extra replaces any remembered user name and blanks the password.
        fillPhoneFromIntent(getIntent());
    }

    private void initSmsView() {
        // The SMS row is shown only when the stored "showLoginSms" value is exactly "1"; a missing
        // value or any other value hides it.
        smsLoginEnabled = TextUtils.equals("1", SharedPrefsDbUtil.getInstance().getString("showLoginSms", null));
        if (smsLoginEnabled) {
            codeButton.setVisibility(View.VISIBLE);
            codeButton.setCountdownSuffix("秒后重新获取").setIdleText("获取验证码").setDurationMillis(60000L);
            smsView.setVisibility(View.VISIBLE);
        } else {
            codeButton.setVisibility(View.GONE);
            smsView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        infoText = (TextView) findViewById(R.id.tv_info);
        userNameEdit = (EditText) findViewById(R.id.edt_userName);
        codeButton = (TimeButton) findViewById(R.id.btn_code);
        smsView = (LinearLayout) findViewById(R.id.ll_sms_view);
        smsCodeEdit = (EditText) findViewById(R.id.edt_code);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_rigist);
        forgotPwdButton = (Button) findViewById(R.id.btn_forpwd);
        agreePrivacyCheckBox = (CheckBox) findViewById(R.id.cb_agree_app_privacy);
        appPrivacyText = (TextView) findViewById(R.id.tv_app_privacy);
        // A non-empty value makes loginSuccess open MainPageUIActivity before finishing.
        whereFrom = getIntent().getStringExtra("where_form");
    }

    private void setListeners() {
        titleLeftButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPwdButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // 动态监听密码编辑框是否为空，用于决定记住密码按钮的状态
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 如果密码编辑框已经无内容，将记住密码按钮置为不可用（同时设置间接的未选中）
                if (TextUtils.isEmpty(editable.toString())) {
                    // Because the checked-change listener persists every change, clearing the
                    // password also stores remember_pwd as false.
                    rememberCheckBox.setChecked(false);
                    rememberCheckBox.setEnabled(false);
                } else {
                    rememberCheckBox.setEnabled(true);
                }
            }
        });
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is written straight to preferences, including programmatic ones
                // from the password watcher.
                SharedPrefsDbUtil.getInstance().putBoolean("remember_pwd" + userKeySuffix, isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config reloads on every resume, and its reply (2274) calls initSmsView again.
        cityLogic.loadCityConfig(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
    }

    @Override
    public void onClick(View v) {
        if (clickLocked) {
            return;
        }
        String userName;
        String smsCode;
        String passwordText;
        switch (v.getId()) {
            case R.id.title_left_btn: {
                finish();
                break;
            }
            // 获取验证码
            case R.id.btn_code: {
                userName = userNameEdit.getText().toString().trim();
                // Only emptiness is checked before the code is sent; the countdown is set to 0 on
                // failure and to 60000 on success.
                if (StringUtils.isEmpty(userName)) {
                    codeButton.setDurationMillis(0L);
                    showToast(getString(R.string.login_phone_empty_error_info));
                } else {
                    codeButton.setDurationMillis(60000L);
                    // The first argument is passed as null, and "LOGIN" tags the purpose of the
                    // code.
                    userLogic.sendVerificationCode(null, userName, "LOGIN");
                }
                break;
            }
            // 登录
            case R.id.btn_login: {
                // Both guards return before any field is read, so no toast about the inputs
                // appears while offline or unagreed.
                if (!AppUtils.isNetworkAvailable()) {
                    showToast("当前网络不可用，请检查网络");
                    return;
                }

                if (!checkAgreement()) {
                    return;
                }

                userName = userNameEdit.getText().toString().trim();
                passwordText = passwordEdit.getText().toString();
                // When SMS login is off, the code is passed to login as null rather than as an
                // empty string.
                smsCode = smsLoginEnabled ? smsCodeEdit.getText().toString() : null;

                if (StringUtils.isEmpty(userName)) {
                    showToast(getString(R.string.login_phone_empty_error_info));
                } else if(smsLoginEnabled && TextUtils.isEmpty(smsCode)) {
                    showToast(getString(R.string.tips_enter_verification_code));
                } else if (TextUtils.isEmpty(passwordText)) {
                    showToast(getString(R.string.tips_enter_password));
                } else {
                    // The login type is reset to "0" on every attempt, the same value the
                    // bind-phone check in message 2000 compares against.
                    loginType = "0";
                    showProgressDialog("正在登录，请稍等", true);
                    userLogic.login(userName, passwordText, null, null, loginType, null, smsCode);
                }
                break;
            }
            // 注册
            case R.id.btn_rigist: {
                Intent intent = new Intent(UserAccountLoginActivity.this, UserRegisterActivity.class);
                startActivity(intent);
                break;
            }
            // 忘记密码
            case R.id.btn_forpwd: {
                // This reuses this activity's own Intent, with all its extras, retargeted to
                // ForgotPwdActivity instead of building a new one.
                Intent intent = getIntent();
                intent.setClass(UserAccountLoginActivity.this, ForgotPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_agreement: {
                Intent intent = new Intent(UserAccountLoginActivity.this, KnowledgeActivity.class);
                intent.putExtra("intent_url", AppConfig.USER_PROTOCOL_URL);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the tick whenever the screen stops means the user has to agree again after
        // coming back from any other screen.
        agreePrivacyCheckBox.setChecked(false); //界面不可见时清除用户协议勾选
    }

    private boolean checkAgreement() {
        // Shows the reminder toast only when unchecked, then returns the live checkbox state.
        if (!agreePrivacyCheckBox.isChecked()) {
            showToast(getString(R.string.user_agree_tips));
        }
        return agreePrivacyCheckBox.isChecked();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // The click gate is released and the typed user name is captured before the switch, so the
        // error dialogs restore exactly what was in the field when the reply arrived.
        clickLocked = false;
        lastInputName = userNameEdit.getText().toString();
        switch (msg.what) {
            case 2274:   //获取了城市配置
                CityConfigInfo cityConfigInfo = (CityConfigInfo) msg.obj;
                // initSmsView reads the "showLoginSms" preference again rather than the config
                // object; a null config leaves the SMS row unchanged.
                if (null != cityConfigInfo) {
                    initSmsView();
                }
                break;

            // 登录成功
            case 2000: {
                // Device info is uploaded on every success message, before the payload is
                // inspected.
                userLogic.uploadDeviceInfo();
                LogicResult logicResult = (LogicResult) msg.obj;
                String successMsg = TextUtils.isEmpty(logicResult.getMessage()) ? "登录成功" : logicResult.getMessage();
                UserInfo userInfo = (UserInfo) logicResult.getData();
                if (null != userInfo) {
                    String userName = userNameEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString().trim();
                    // Credentials are stored only when the remember flag is set and both fields
                    // are non-empty; this happens before the local name and password check below.
                    if (SharedPrefsDbUtil.getInstance().getBoolean("remember_pwd" + userKeySuffix, false)
                            && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                        SharedPrefsDbUtil.getInstance().putString("user_name" + userKeySuffix, userName);
                        SharedPrefsDbUtil.getInstance().putString("user_pwd" + userKeySuffix, password);
                    }

                    try {
                        String md5Password = Md5Utils.md5(passwordEdit.getText().toString().trim());
                        // The typed name must equal either the returned name or the returned
                        // phone, and the MD5 of the trimmed typed password must equal the returned
                        // password. Otherwise a failure toast appears and no user is saved. An
                        // exception from hashing is only printed.
                        if ((userName.equals(userInfo.getName()) || userName.equals(userInfo.getPhone())) && md5Password.equals(userInfo.getPassword())) {
                            // An account with no phone and login type "0" is sent to bind a phone
                            // first; request code 100 completes the login in onActivityResult.
                            if (StringUtils.isEmpty(userInfo.getPhone()) && "0".equals(userInfo.getLogin_type())) {// 如果手机号码为空，跳转到绑定手机号码界面
                                // 绑定手机号码
                                Intent intent = new Intent(UserAccountLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("UserInfo", userInfo);
                                startActivityForResult(intent, 100);
                            } else {
                                loginSuccess(successMsg, userInfo);
                            }
                        } else {
                            showToast("登录失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("登录失败");
                }
                break;
            }
            // 登录失败
            case 2001: {
                LogicResult logicResult = (LogicResult) msg.obj;
                String errorMsg = getErrorMessage(logicResult.getMessage());
                // Result code "2" brings up the modal dialog, which refills the name and clears
                // the password; any other code gets a plain toast.
                if (TextUtils.equals("2", logicResult.getCode())) {
                    showErrorDialog(errorMsg, true, thirdPartyFrom, lastInputName);
                } else {
                    showToast(errorMsg);
                }
                break;
            }
            case 1996: // 获取验证码成功
                showToast(getErrorMessage(msg.obj, "获取验证码成功"));
                break;
            case 1997: // 获取验证码失败
                LogicResult logicResult = (LogicResult) msg.obj;
                String errorMsg = getErrorMessage(logicResult.getMessage());
                if (TextUtils.equals("2", logicResult.getCode())) {
                    showErrorDialog(errorMsg, true, thirdPartyFrom, lastInputName);
                } else {
                    showToast(errorMsg);
                }
                // After a failed code request, the countdown duration is reset to 0.
                codeButton.setDurationMillis(0L);
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI for every request and result code, before this
        // screen's own handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled. For request 100, an empty message makes
        // loginSuccess fall back to the user_login_success string.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:// 绑定手机号回调
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("UserInfo");
                    if (userInfo != null) {
                        loginSuccess("", userInfo);
                    } else {
                        showToast("登录异常，请重试");
                    }
                    break;
                case 101:
                    // Request code 101 only clears the password field.
                    passwordEdit.setText("");
                    break;
            }
        }
    }

    private void fillPhoneFromIntent(Intent intent) {
        String phone = intent.getStringExtra("mobileNum");
        if (!TextUtils.isEmpty(phone)) {
            userNameEdit.setText(phone);
            passwordEdit.setText("");
        }
    }

    private void loginSuccess(String resultMsg, UserInfo userInfo) {
        // isLogout is set to true only when the returned user carries a password; nothing here
        // sets it back to false.
        if (!TextUtils.isEmpty(userInfo.getPassword())) {
            AppDroid.getInstance().isLogout = true;
        }
        showToast(TextUtils.isEmpty(resultMsg) ? getString(R.string.user_login_success) : resultMsg, true);
        // The steps run in order: toast, popToLogin, saving the user, updateJPushAlias, and
        // loadUserInfo. The screen always finishes, and MainPageUIActivity is opened first only
        // when whereFrom is non-empty.
        AppDroid.getInstance().popToLogin();
        UserDbHelper.getInstance().save(userInfo);
        AppDroid.getInstance().updateJPushAlias();
        AppDroid.getInstance().loadUserInfo();
        Logger.e(TAG, "login success");
        if (!StringUtils.isEmpty(whereFrom)) {
            Intent intent = new Intent(UserAccountLoginActivity.this, MainPageUIActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Kept in a field so that a second error arriving while the dialog is showing is dropped, not
     * stacked.
     */
    private CommonDialog loginErrorDialog;

    /**
     * 登录失败提示框；确认后重新填入输入的用户名并清空密码，等待重新输入
     */
    private void showErrorDialog(String message, boolean clearPassword, String fromThird, final String userName) {
        if (loginErrorDialog != null && loginErrorDialog.isShowing()) {
            return;
        }
        loginErrorDialog = new CommonDialog(this, R.style.adult_dialog);
        loginErrorDialog.setContentLayout(R.layout.dialog_force_exit_layout);
        TextView contentView = loginErrorDialog.findViewById(R.id.tv_error_title);
        TextView confirmView = loginErrorDialog.findViewById(R.id.tv_relogin);
        contentView.setText(message);
        confirmView.setText("确定");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name given by dispatchMessage is restored only when it is non-empty;
                // clearPassword is true at every call shown here.
                if (!TextUtils.isEmpty(userName)) {
                    userNameEdit.setText(userName);
                }
                if (clearPassword) {
                    passwordEdit.setText("");
                }
                loginErrorDialog.dismiss();
            }
        });
        // Outside touches are ignored, so the dialog closes only through the confirm button.
        loginErrorDialog.setCanceledOnTouchOutside(false);
        loginErrorDialog.show();
    }
}
