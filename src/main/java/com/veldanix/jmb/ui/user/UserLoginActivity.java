/*
 * Offers login through third-party platforms via UMShareAPI, or by account on a separate screen. A
 * platform tap first needs the agreement box checked. It then sets loginInProgress, which blocks
 * further taps until a platform callback or a UserLogic reply clears it. authListener builds a
 * city-prefixed user id from the platform data and passes it to UserLogic.thirdPartyLogin, whose
 * result arrives in dispatchMessage. finishLogin sends users without a phone to BindPhoneActivity
 * and re-enters through onActivityResult with the bound user. Users with a phone are saved, shown
 * a toast and either returned to the caller or sent to the main page.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.view.LinkClickableSpan;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserLoginActivity extends BasicActivity {

    private UserLogic userLogic;
    private final String TAG = "UserLoginActivity";
    private Button loginButton;
    private ImageView wxIcon;
    private ImageView qqIcon;
    private RelativeLayout operateLayout;
    private CheckBox agreeCheck;
    private TextView privacyView;

    /**
     * Starts as "0" and is set to "2" for SHARE_MEDIA.WEIXIN or "1" for SHARE_MEDIA.QQ in
     * onComplete; any other platform keeps the previous value.
     */
    private String loginType = "0";
    /**
     * Read once when the activity object is built and used as the suffix of the remember_pwd
     * preference key.
     */
    private String userKeySuffix = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
    private String fromWhere;

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        // Replies from UserLogic come back through this handler, bound to the activity lifecycle.
        userLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);

        initViews();
        setupPrivacyText();
        initListeners();
    }

    private void setupPrivacyText() {
        setTitleBar(true, "", false);

        // The clickable span covers index 5 to the end of the privacy text; for a 20-character
        // string that is characters 5 to 19. LinkMovementMethod is what lets the span receive
        // taps, and a highlight colour of 0 hides the tap background.
        SpannableString spannableString = new SpannableString(privacyView.getText().toString());
        // 所有链接变色与点击事件
        LinkClickableSpan linkClickableSpan2 = new LinkClickableSpan(this, "#218DF9", 4, null);
        // 整段文字分别设置点击事件，记得设置LinkMovementMethod
        spannableString.setSpan(linkClickableSpan2, 5, privacyView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyView.setText(spannableString);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setHighlightColor(0);
    }

    private void initViews() {
        loginButton = findViewById(R.id.btn_account_login);
        wxIcon = findViewById(R.id.iv_login_wx);
        qqIcon = findViewById(R.id.iv_login_qq);
        operateLayout = findViewById(R.id.rl_operate);
        agreeCheck = findViewById(R.id.cb_agree_app_privacy);
        privacyView = findViewById(R.id.tv_app_privacy);
        // Passed on to the account login and phone binding screens; finishLogin uses it to decide
        // whether to open the main page.
        fromWhere = getIntent().getStringExtra("where_form");
    }

    private void initListeners() {
        titleLeftButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }
    /**
     * True from a platform tap until a callback or reply clears it; onClick ignores every tap
     * while it is set, the back button included.
     */
    private boolean loginInProgress = false;

    @Override
    protected void onStop() {
        super.onStop();
        // The agreement must be checked again each time the screen comes back after being stopped.
        agreeCheck.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        if (loginInProgress) return;
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_account_login:
                Intent intent = new Intent(this, UserAccountLoginActivity.class);
                intent.putExtra("where_form", fromWhere);
                startActivity(intent);
                break;
            case R.id.iv_login_qq:
                if (!checkAgreement()) return;
                // Only the QQ path sets this flag before getPlatformInfo; the WEIXIN path skips
                // it.
                Tencent.setIsPermissionGranted(true);
                loginInProgress = true;
                showLoading(getString(R.string.common_request_data_loading));
                UMShareConfig qqConfig = new UMShareConfig();
                // isNeedAuthOnGetUserInfo(true) asks for authorisation before user info is
                // fetched; authListener receives the outcome.
                qqConfig.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(this).setShareConfig(qqConfig);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.iv_login_wx:
                if (!checkAgreement()) return;
                loginInProgress = true;
                showLoading(getString(R.string.common_request_data_loading));
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(this).setShareConfig(config);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    private boolean checkAgreement() {
        // Shows a reminder toast when the box is unchecked and returns the box state.
        if (!agreeCheck.isChecked()) {
            showToast(getString(R.string.user_agree_tips));
        }
        return agreeCheck.isChecked();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Any reply from UserLogic re-enables taps before its case is handled.
        loginInProgress = false;
        switch (msg.what) {
            // 登录成功
            case 2000:
                userLogic.uploadDeviceInfo();
                LogicResult result = (LogicResult) msg.obj;
                String successTip = getString(R.string.user_login_success);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    successTip = result.getMessage();
                }
                UserInfo userInfo = (UserInfo) result.getData();
                if (userInfo != null) {
                    // Only login types "1" and "2" go on to finishLogin, with the remember_pwd
                    // flag turned off for the current city suffix; any other type shows nothing
                    // and leaves the screen open.
                    if("1".equals(userInfo.getLogin_type())
                            || "2".equals(userInfo.getLogin_type())){
                        SharedPrefsDbUtil.getInstance().putBoolean("remember_pwd" + userKeySuffix, false);
                        // Type "1" sets isQqLogin and type "2" sets isWxLogin; each
                        // flag is false for the other type.
                        AppDroid.getInstance().isQqLogin = TextUtils.equals("1",userInfo.getLogin_type());
                        AppDroid.getInstance().isWxLogin = TextUtils.equals("2",userInfo.getLogin_type());
                        finishLogin(successTip, userInfo);
                    }
                } else {
                    showToast(getString(R.string.user_login_failure));
                }
                break;
            // 登录失败
            case 2001:
                showToast(getErrorMessage(msg.obj));
                break;
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platfrom) {
            // For SHARE_MEDIA.WEIXIN the busy state is cleared as soon as the request starts, so
            // taps are accepted again from that point.
            if (SHARE_MEDIA.WEIXIN == platfrom) {
                loginInProgress = false;
                dismissLoading();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String cityTag = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
            // Without a selected city code no user id can be built, so the login is abandoned
            // here.
            if (TextUtils.isEmpty(cityTag)) {
                loginInProgress = false;
                dismissLoading();
                showToast(getString(R.string.select_city_again));
                return;
            }
            // The id is the first four characters of the city code followed by the platform uid:
            // city "ABCDEF" and uid "u1" give "ABCDu1".
            String userId = cityTag.substring(0, 4) + data.get("uid");
            String userPhoto = data.get("iconurl");
            String nickname = data.get("name");
            if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                loginType = "2";
            } else if (SHARE_MEDIA.QQ.equals(platform)) {
                loginType = "1";
            }
            showProgress(getString(R.string.user_login), true);
            userLogic.thirdPartyLogin(userId, null, null, userPhoto, loginType, nickname);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loginInProgress = false;
            dismissLoading();
            String errorTip = getString(R.string.user_login_failure);
            if (!TextUtils.isEmpty(t.getMessage())) {
                // A message containing "2008" is shown as the app_not_installed text; any other
                // non-empty message is shown as it is.
                errorTip = t.getMessage().contains("2008") ? getString(R.string.app_not_installed) : t.getMessage();
            }
            showToast(errorTip);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loginInProgress = false;
            dismissLoading();
            // Only a cancelled QQ login unchecks the agreement box.
            if (SHARE_MEDIA.QQ.equals(platform)) agreeCheck.setChecked(false);

            showToast(getString(R.string.user_cancel_login));
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so platform authorisation can complete. Request 100
        // is the phone-binding result, whose UserInfo extra re-enters finishLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) return;
               switch (requestCode) {
                   case 100:
                       UserInfo userInfo = (UserInfo) data.getSerializableExtra("UserInfo");
                       if(userInfo != null){
                           finishLogin("",userInfo);
                       }else {
                           showToast(getString(R.string.user_login_failure));
                       }
                       break;
               }
        }
    }

    private void finishLogin(String successTips, UserInfo userInfo){
        // The userHasPhone flag is set before branching; without a phone nothing is saved here,
        // and the binding screen's answer comes back as request 100.
        AppDroid.getInstance().userHasPhone = !TextUtils.isEmpty(userInfo.getPhone());
        if(!AppDroid.getInstance().userHasPhone){
            Intent pintent = new Intent(this, BindPhoneActivity.class);
            pintent.putExtra("UserInfo",userInfo);
            pintent.putExtra("where_form",fromWhere);
            startActivityForResult(pintent,100);
            return;
        }

        // The user is saved before updateJPushAlias and loadUserInfo run.
        UserDbHelper.getInstance().save(userInfo);
        AppDroid.getInstance().updateJPushAlias();
        AppDroid.getInstance().loadUserInfo();
        showToast(TextUtils.isEmpty(successTips) ? getString(R.string.user_login_success) : successTips, true);
        Logger.e(TAG,"login success");
        // When fromWhere holds no caller, the main page is opened before this screen closes;
        // otherwise closing returns to the caller.
        if(!StringUtils.isNotEmpty(fromWhere)){
            Intent main = new Intent(this, MainPageUIActivity.class);
            startActivity(main);
        }
        finish();
    }
}
