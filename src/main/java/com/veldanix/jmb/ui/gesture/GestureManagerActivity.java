/*
 * Settings for the gesture lock: one switch turns it on or off, a second controls the trajectory
 * preference, and rows lead to changing the gesture or, when opened from GesturePwdLoginActivity,
 * to logging in again. Toggling the main switch updates the rows and the stored opened flag at
 * once. It then starts SetGestureLockActivity (request 1000) or CheckGestureLockActivity with
 * "close_gesture" (request 1002), and onActivityResult corrects the flag from what comes back.
 * Changing the gesture goes through CheckGestureLockActivity with "modify_gesture" under request
 * 1001.
 */
package com.veldanix.jmb.ui.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.ui.gesture.switchbuttonview.SwitchButton;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

public class GestureManagerActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton gesturePwdSwitch;
    private RelativeLayout trajectoryLayout;
    private SwitchButton trajectorySwitch;
    private RelativeLayout modifyPwdLayout;
    private View landDivider1;
    private View landDivider2;
    private LinearLayout forgetPwdContainer;
    private RelativeLayout forgetPwdLayout;

    private CommonDialog forgetPwdDialog;

    /**
     * Holds the "from_activity" extra. Only "GesturePwdLoginActivity" changes behaviour: it shows
     * the forget row and opens the main page after the gesture is closed.
     */
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_manager_layout);
        initViews();
        initData();
        // bindListeners runs after initData, so the setChecked calls that restore the saved state
        // happen before any listener is attached.
        bindListeners();
    }

    @Override
    protected void initView() { }

    private void initViews() {
        gesturePwdSwitch = (SwitchButton) findViewById(R.id.sb_gesture_pwd);
        trajectoryLayout = (RelativeLayout) findViewById(R.id.rl_gestrue_trajectory);
        trajectorySwitch = (SwitchButton) findViewById(R.id.sb_gestrue_trajectory);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.rl_modify_gesture_pwd);
        landDivider1 = findViewById(R.id.view_land1);
        landDivider2 = findViewById(R.id.view_land2);
        forgetPwdContainer = (LinearLayout) findViewById(R.id.ll_forget_gesture_pwd);
        forgetPwdLayout = (RelativeLayout) findViewById(R.id.rl_forget_gesture_pwd);
    }

    private void initData() {
        setTitleBar(true, "手势", false);
        updateSwitchState(SharedPrefsDbUtil.getInstance().isGesturePwdOpened(), false);
        fromActivity = getIntent().getStringExtra("from_activity");
        if("GesturePwdLoginActivity".equals(fromActivity)) {
            forgetPwdContainer.setVisibility(View.VISIBLE);
        } else {
            forgetPwdContainer.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        modifyPwdLayout.setOnClickListener(this);
        forgetPwdLayout.setOnClickListener(this);
        gesturePwdSwitch.setOnCheckedChangeListener(this);
        trajectorySwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_modify_gesture_pwd) {
            // 跳转手势解锁密码页面
            Intent intent = new Intent(this, CheckGestureLockActivity.class);
            intent.putExtra("gesture_opt", "modify_gesture");
            startActivityForResult(intent, 1001);
        } else if (id == R.id.rl_forget_gesture_pwd) {
            showForgetPwdDialog();
        }
    }

    /**
     * Shows the trajectory and modify rows and both dividers only while the lock is on, and syncs
     * the switches. The trajectory switch is the inverse of the stored flag, checked when
     * isGestureTrajectoryShown is false; when the lock is off, that switch keeps its last state
     * and is only hidden.
     */
    private void updateSwitchState(boolean isOpen, boolean withAnim) {
        if (isOpen) {
            trajectoryLayout.setVisibility(View.VISIBLE);
            modifyPwdLayout.setVisibility(View.VISIBLE);
            landDivider1.setVisibility(View.VISIBLE);
            landDivider2.setVisibility(View.VISIBLE);
            if (SharedPrefsDbUtil.getInstance().isGestureTrajectoryShown()) {
                trajectorySwitch.setChecked(false, withAnim);
            } else {
                trajectorySwitch.setChecked(true, withAnim);
            }
        } else {
            trajectoryLayout.setVisibility(View.GONE);
            modifyPwdLayout.setVisibility(View.GONE);
            landDivider1.setVisibility(View.GONE);
            landDivider2.setVisibility(View.GONE);
        }
        gesturePwdSwitch.setChecked(isOpen, withAnim);
    }

    private void showForgetPwdDialog() {
        forgetPwdDialog = new CommonDialog(this, R.style.adult_dialog);
        forgetPwdDialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView cancelText = forgetPwdDialog.findViewById(R.id.tv_cancel);
        TextView reloginText = forgetPwdDialog.findViewById(R.id.tv_relogin);

        cancelText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwdDialog.dismiss();
                forgetPwdDialog = null;
            }
        });
        reloginText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwdDialog.dismiss();
                forgetPwdDialog = null;
                Intent intent = new Intent(GestureManagerActivity.this, UserLoginActivity.class);
                // Relogin turns the gesture lock off, resets the trajectory flag and clears the
                // saved key, then starts UserLoginActivity and logs out through AppDroid.
                SharedPrefsDbUtil.getInstance().setGesturePwdOpened(false);
                SharedPrefsDbUtil.getInstance().setGestureTrajectoryShown(false);
                SharedPrefsDbUtil.getInstance().clearGestureKey();
                startActivity(intent);
                AppDroid.getInstance().logout();
            }
        });
        forgetPwdDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The switch was already turned on when it was tapped; a missing intent or a false
            // set_gesture_success extra turns it back off and stores false.
            case 1000:
                boolean isSetSuccess = false;
                if (data != null) {
                    isSetSuccess = data.getBooleanExtra("set_gesture_success", false);
                }
                updateSwitchState(isSetSuccess, false);
                SharedPrefsDbUtil.getInstance().setGesturePwdOpened(isSetSuccess);
                break;
            case 1001:
                // CheckGestureLockActivity passes SetGestureLockActivity's data back under
                // RESULT_OK, so this extra comes from the set screen.
                if (data != null && data.getBooleanExtra("set_gesture_success", false)) {
                    showToast("设置成功");
                }
                break;
            case 1002:
                // Anything other than RESULT_OK, such as backing out of the check, means the
                // gesture was not verified, so the switch and the stored flag go back to on.
                if (resultCode != RESULT_OK) {
                    updateSwitchState(true, false);
                    SharedPrefsDbUtil.getInstance().setGesturePwdOpened(true);
                } else if (resultCode == RESULT_OK && "GesturePwdLoginActivity".equals(fromActivity)) {
                    Intent intent = new Intent(this, MainPageUIActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.sb_gesture_pwd:
                // Turning on leads to setting a new gesture; turning off first requires drawing
                // the current one.
                if (isChecked) {
                    // 开启手势密码
                    Intent intent = new Intent(GestureManagerActivity.this, SetGestureLockActivity.class);
                    startActivityForResult(intent, 1000);
                } else {
                    // 跳转手势解锁密码页面
                    Intent intent = new Intent(GestureManagerActivity.this, CheckGestureLockActivity.class);
                    intent.putExtra("gesture_opt", "close_gesture");
                    startActivityForResult(intent, 1002);
                }
                // The new state is shown and stored before the started screen returns. The 1000
                // and 1002 branches of onActivityResult correct it if that screen does not
                // succeed.
                updateSwitchState(isChecked, false);
                SharedPrefsDbUtil.getInstance().setGesturePwdOpened(isChecked);
                break;
            case R.id.sb_gestrue_trajectory:
                // The stored flag is the opposite of the switch: checked stores
                // isGestureTrajectoryShown false and unchecked stores true, which matches the
                // inverse reading in updateSwitchState.
                if (isChecked) {
                    trajectorySwitch.setChecked(true, false);
                    SharedPrefsDbUtil.getInstance().setGestureTrajectoryShown(false);
                } else {
                    trajectorySwitch.setChecked(false, false);
                    SharedPrefsDbUtil.getInstance().setGestureTrajectoryShown(true);
                }
                break;
            default:
                break;
        }
    }
}
