/*
 * Asks the user to draw the saved gesture, then acts on the caller's "gesture_opt" extra:
 * "modify_gesture" moves on to SetGestureLockActivity and "close_gesture" returns RESULT_OK.
 * onGestureFinish counts failures, and the fifth one clears the gesture key, deletes the stored
 * user for the selected city and forces login through a dialog that back and resume both respect.
 * A second path checks the login password in a dialog and, on a match, also moves to
 * SetGestureLockActivity with the same intent extras.
 */
package com.veldanix.jmb.ui.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.ui.gesture.lockview.GestureLockView;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.Md5Utils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

public class CheckGestureLockActivity extends BasicActivity implements GestureLockView.OnGestureFinishListener {
    private final String TAG = "CheckGestureLockActivity";
    private TextView tipView;
    private TextView loginPwdButton;
    private GestureLockView gestureLockView;
    private CommonDialog errorDialog3;

    private Animation shakeAnimation;
    /**
     * Failed attempts in this activity instance; the count only grows, so failures add up until
     * the lockout at maxErrorCount.
     */
    private int errorCount;
    // 最大输入错误次数
    private int maxErrorCount = 5;

    private CommonDialog loginPwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_gesture_lock_layout);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initView() {
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tv_point);
        gestureLockView = (GestureLockView) findViewById(R.id.check_gestureLockView);
        loginPwdButton = (TextView) findViewById(R.id.tv_check_login_pwd);
    }

    private void initData() {
        setTitleBar(true, "验证手势密码", false);
        // 左右抖动动画
        shakeAnimation = new TranslateAnimation(-20, 20, 0, 0);
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatCount(2);// 动画重复2次
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        String gestureKey = SharedPrefsDbUtil.getInstance().getGestureKey();
        // With no saved gesture there is nothing to check against, so the screen closes at once.
        if (StringUtils.isEmpty(gestureKey)) {
            showToast("您还未设置手势密码", true);
            finish();
        } else {
            gestureLockView.setKey(gestureKey);
        }
    }

    private void bindListeners() {
        loginPwdButton.setOnClickListener(this);
        gestureLockView.setOnGestureFinishListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // errorDialog3 is set only by the lockout, so coming back to this screen while that dialog
        // is up goes straight to login without waiting for the relogin tap.
        if (errorDialog3 != null) {
            jumpToLogin();
        }
    }

    @Override
    public void onGestureFinish(boolean success, String key) {
        // 跳转到相应页面
        if (success) {
            Intent intent = getIntent();
            String gestureOpt = intent.getStringExtra("gesture_opt");
            // The incoming intent is reused, so its extras travel on to SetGestureLockActivity,
            // and its result comes back through onActivityResult.
            if (gestureOpt.equals("modify_gesture")) {
                intent.setClass(this, SetGestureLockActivity.class);
                startActivityForResult(intent, 1001);
            } else if (gestureOpt.equals("close_gesture")) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            errorCount++;
            // 输入错误次数达到指定次数, 提示重新登录
            if (errorCount >= maxErrorCount) {
                Logger.log(TAG, "输入手势密码错误次数超过" + maxErrorCount + "次");
                SharedPrefsDbUtil.getInstance().clearGestureKey();
                UserDbHelper.getInstance().deleteByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                showPwdErrorDialog();
            }
            tipView.setTextColor(Color.parseColor("#FF2525"));
            tipView.setVisibility(View.VISIBLE);
            // Remaining tries are maxErrorCount minus errorCount: after the second failure this
            // reads 3, and on the fifth it reads 0 beneath the lockout dialog.
            tipView.setText("密码错误!还剩" + (maxErrorCount - errorCount) + "次输入机会");
            tipView.startAnimation(shakeAnimation);
        }
    }

    private void showPwdErrorDialog() {
        errorDialog3 = new CommonDialog(this, R.style.adult_dialog);
        errorDialog3.setContentLayout(R.layout.dialog_gesture_pwd_error_layout);
        // Touches outside cannot close it, and onBackPressed ignores back while it is set, so the
        // relogin tap or a resume are the ways out.
        errorDialog3.setCanceledOnTouchOutside(false);
        TextView reloginText = errorDialog3.findViewById(R.id.tv_relogin);

        reloginText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLogin();
            }
        });
        errorDialog3.show();
    }

    private void jumpToLogin() {
        errorDialog3.dismiss();
        errorDialog3 = null;
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_check_login_pwd) {
            showCheckLoginPwdDialog();
        }
    }

    /**
     * A wrong password only shows the inline error and keeps the dialog open, while a match closes
     * both the dialog and this activity.
     */
    private void showCheckLoginPwdDialog() {
        loginPwdDialog = new CommonDialog(this, R.style.check_login_pwd_dialog);
        loginPwdDialog.setContentLayout(R.layout.dialog_check_login_pwd_layout);
        loginPwdDialog.setCanceledOnTouchOutside(false);
        final TextView pwdErrorTip = loginPwdDialog.findViewById(R.id.tv_pwd_error);
        final EditText pwdEdit = loginPwdDialog.findViewById(R.id.edt_password);
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The error tip is hidden again only when the field is emptied, not on every edit.
                if (StringUtils.isEmpty(pwdEdit.getText().toString().trim())) {
                    pwdErrorTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        loginPwdDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPwdDialog.dismiss();
                loginPwdDialog = null;
            }
        });
        loginPwdDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginPwd = AppDroid.getInstance().getUserInfo().getPassword();
                String pwd = pwdEdit.getText().toString().trim();
                if (StringUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                    return;
                }
                try {
                    // The entered text goes through Md5Utils.md5 and must equal the password in
                    // the current user info; any exception along the way counts as a mismatch.
                    if(!Md5Utils.md5(pwd).equals(loginPwd)) {
                        pwdErrorTip.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pwdErrorTip.setVisibility(View.VISIBLE);
                    return;
                }
                loginPwdDialog.dismiss();
                loginPwdDialog = null;
                // 跳转设置手势密码页面
                Intent intent = getIntent();
                // Unlike the gesture path, this starts SetGestureLockActivity without waiting for
                // a result, and this activity finishes without setting one.
                intent.setClass(CheckGestureLockActivity.this, SetGestureLockActivity.class);
                startActivity(intent);
                finish();
            }
        });

        loginPwdDialog.show();
        Window dialogWindow = loginPwdDialog.getWindow();
        // These changes are made after show(): the background is not dimmed, and the dialog is
        // centered, full height and 80 percent of displayWidth wide, so a displayWidth of 1080
        // gives 864.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (AppDroid.getInstance().displayWidth * 0.8);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever SetGestureLockActivity returns is passed on as RESULT_OK with its data, so the
        // caller can read extras such as set_gesture_success.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the lockout dialog is up; otherwise an open login password
        // dialog is dismissed before the default back handling.
        if(errorDialog3 != null) {
            return;
        }
        if(loginPwdDialog != null) {
            loginPwdDialog.dismiss();
            loginPwdDialog = null;
        }
        super.onBackPressed();
    }
}
