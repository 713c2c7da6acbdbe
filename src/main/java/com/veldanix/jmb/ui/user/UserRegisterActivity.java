/*
 * Registers a new account from a phone number, an SMS code and a password. Each onResume asks
 * UserLogic for the user agreement, and when the reply says one exists, AgreementDialog opens;
 * refusing it closes the screen. Clicks on the code button and the register button are checked in
 * onClick before UserLogic sends a request. Results come back through the activity handler to
 * dispatchMessage, which shows a message, resets the countdown button when a code request fails,
 * or on success stores the user and opens the main page.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.ui.user.view.TimeButton;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends BasicActivity implements AgreementDialog.Callback2{

    private EditText phoneEdit;// 手机号
    private EditText codeEdit;// 验证码
    private EditText passwordEdit;// 密码
    private EditText confirmPasswordEdit;// 确认密码
    private Button   registerButton;// 注册按钮
    private TimeButton   codeButton;// 验证码按钮

    /**
     * Created in initView and given this activity's handler, so request results arrive in
     * dispatchMessage; loadAgreement in onResume and the click cases rely on it already being set.
     */
    private UserLogic userLogic;
    // 用户协议弹框
    private AgreementDialog agreementDialog;

    private final String tag = "UserRegisterActivity";

    @Override
    protected void initView() {

        userLogic = new UserLogic();
        userLogic.setHandler(getHandler());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and findViews before bindListeners, because the
        // listeners go on the views that findViews looks up.
        setContentView(R.layout.activity_register_layout);
        findViews();
        initTitleAndDialog();
        bindListeners();
    }

    private void initTitleAndDialog() {
        setTitleBar(true, "注册账号", false);
        agreementDialog = new AgreementDialog(this);
        // The dialog reports confirm or cancel back to this activity through Callback2.
        agreementDialog.setCallback(this);
    }

    private void findViews() {
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_sure_password);
        codeEdit = (EditText) findViewById(R.id.edt_yzm);
        phoneEdit = (EditText) findViewById(R.id.edt_phonenumber);
        registerButton = (Button) findViewById(R.id.btn_regist);
        codeButton = (TimeButton) findViewById(R.id.yzm_btn);
    }

    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        // TimeButton stores this listener and calls it before starting its own countdown, so the
        // checks in onClick can still cancel that countdown.
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning to this screen requests the agreement again and may
        // show the dialog again.
        super.onResume();
        // 加载用户协议
        loadAgreement();
    }

    /**
     * 请求后台接口 加载用户协议
     */
    private void loadAgreement() {
        userLogic.requestAgreement("0");
    }

    @Override
    public void onClick(View v) {

        hideKeyboard();

        switch (v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.yzm_btn:
                //获取验证码
                String phone = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    // A zero duration stops any running timer and leaves durationMillis at zero,
                    // so TimeButton's own click handler, which runs next, starts no countdown and
                    // shows the idle text.
                    codeButton.setDurationMillis(0);
                    showMessage(getString(R.string.phone_empty_error_info));
                    return;
                } else if (!StringUtils.validate(4, phone)) {
                    codeButton.setDurationMillis(0);
                    showMessage(getString(R.string.phone_valid_input));
                    return;
                }
                // A valid number restores the 60-second duration that a failed check may have
                // cleared; TimeButton starts counting from it right after this method returns.
                codeButton
                        .setCountdownSuffix("秒后重新获取")
                        .setIdleText("获取验证码")
                        .setDurationMillis(60 * 1000);
                userLogic.requestSmsCode(phone,"REGISTER");
                break;
            case R.id.btn_regist:
                // The password fields are not trimmed, unlike the phone and code fields, so
                // surrounding spaces reach the space check below instead of being dropped.
                String password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                String identifyCode = codeEdit.getText().toString().trim();
                String phoneNum = phoneEdit.getText().toString().trim();
                // The nickname is always sent empty; this screen has no field for it.
                String userNick = "";

                // The checks run in order, and the first failure shows its message and returns;
                // for example, an empty code together with a bad password reports only the missing
                // code.
                if (StringUtils.isEmpty(phoneNum)) {
                    showMessage(getString(R.string.phone_empty_error_info));
                    return;
                } else if (!StringUtils.validate(4, phoneNum)) {
                    showMessage(getString(R.string.phone_valid_input));
                    return;
                } else if (StringUtils.isEmpty(identifyCode)) {
                    showMessage(getString(R.string.tips_enter_verification_code));
                    return;
                } else if (!StringUtils.validate(5, identifyCode)) {
                    showMessage(getString(R.string.tips_error_verification_code));
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    showMessage(getString(R.string.tips_enter_password));
                    return;
                } else if (StringUtils.containsSpace(password)) {
                    showMessage(getString(R.string.tips_password_has_space));
                    return;
                } else if (!StringUtils.validate(2, password)) {
                    showMessage(getString(R.string.register_pwd_error_info));
                    return;
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    showMessage(getString(R.string.tips_enter_confirmation_password));
                    return;
                } else if (!password.equals(confirmPassword)) {
                    showMessage(getString(R.string.two_pwd_error_info));
                    return;
                }
                showLoadingDialog("正在注册，请稍等", true);
                userLogic.register(userNick, password, confirmPassword, identifyCode, phoneNum, "1");
                break;
            // A click on the loading_view retries the agreement request.
            case R.id.loading_view:
                // 点击加载用户协议异常页面重新加载
                loadAgreement();
                break;
            default:
                break;
        }

    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what){
            // 注册失败
            case 2003:

                showMessage(getErrorMessage(msg.obj,"注册失败，请重试"));

                break;
            // 获取验证码失败
            case 1997:

                // A failed code request cancels the countdown that the click started, so the user
                // can ask for a new code at once.
                codeButton.setDurationMillis(0);

                showMessage(getErrorMessage(msg.obj,getString(R.string.tips_yzm_failure)));

                break;
            // 获取验证码成功
            case 1996:

                showMessage(getErrorMessage(msg.obj,"获取验证码成功"));

                break;
            // 注册成功
            case 2002:

                LogicResult response = (LogicResult)msg.obj;

                // On success, the per-city remember-password flag, keyed by remember_pwd plus the
                // selected city code, is reset to false before the new user is stored.
                showMessage(getErrorMessage(msg.obj,"注册成功"),true);
                // 记住密码初始化
                SharedPrefsDbUtil.getInstance().putBoolean("remember_pwd"+SharedPrefsDbUtil.getInstance().getSelectedCityCode(), false);

                // The result data is cast to UserInfo and saved locally before AppDroid updates
                // the push alias and reloads the user info.
                UserInfo userInfo = (UserInfo)response.getData();

                // 保存用户信息
                UserDbHelper.getInstance().save(userInfo);

                AppDroid.getInstance().updateJPushAlias();
                AppDroid.getInstance().loadUserInfo();

                Intent intent = new Intent(this, MainPageUIActivity.class);
                // CLEAR_TOP removes any activities above an existing MainPageUIActivity in the
                // task, this screen among them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return;
            case 2258:
                // 获取用户协议成功
                if (msg.obj != null){
                    LogicResult logicResult = (LogicResult)msg.obj;
                    AgreementInfo protocolInfo = (AgreementInfo)logicResult.getData();
                    if ("1".equals(protocolInfo.getHas_protocol())){
                        // 有用户协议时才弹框
                        agreementDialog.showAgreement(protocolInfo);
                    }
                }
                closeLoadingView();

                break;
            case 2259:
                // 获取用户协议失败 显示提示文字
                showErrorTip(getErrorMessage(msg.obj,"获取用户协议失败"));
                break;
            default:
                break;
        }

    }

    @Override
    public void onCancel() {
        // 关闭dialog
        agreementDialog.dismiss();
        // Refusing the agreement closes this screen as well as the dialog.
        finish();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onBackPressed() {
        // Back while the agreement dialog is open only closes the dialog and keeps this screen,
        // unlike the dialog's cancel callback, which also finishes the activity.
        if (agreementDialog != null && agreementDialog.isShowing()){
            agreementDialog.dismiss();
            return;
        }

        super.onBackPressed();
    }
}
