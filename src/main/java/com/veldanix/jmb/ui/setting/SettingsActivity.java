/*
 * Holds the notification settings, which are backed by two stores. The message-reminder switch is
 * synced to the server through UserLogic and mirrored into the saved UserInfo, while the vibrate
 * and ring switches write directly to AppConfig. updateRingViews re-reads AppConfig to set those
 * two switches and shows the ring picker row only while ringing is on, and tapping that row opens
 * RingSettingActivity. Server replies arrive as codes 1998 and 1999, which either commit the
 * switch state to UserInfo or put the switch back to the stored value.
 */
package com.veldanix.jmb.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.manager.UserInfoManager;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.gesture.switchbuttonview.SwitchButton;

public class SettingsActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {
    private UserLogic userLogic;

    private SwitchButton messageRemindSwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton ringDownSwitch;
    private LinearLayout ringLinearView;
    private RelativeLayout ringRelativeView;

    /**
     * Loaded once in initData for the current user id. It may be null, and then the reminder
     * switch cannot be changed.
     */
    private UserInfo userInfo;

    @Override
    protected void initLogic() {
        userLogic = new UserLogic();
        userLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        messageRemindSwitch = (SwitchButton) findViewById(R.id.sb_message_remind);
        vibrateSwitch = (SwitchButton) findViewById(R.id.sb_vibrate_setting);
        ringDownSwitch = (SwitchButton) findViewById(R.id.sb_ring_down_setting);
        ringLinearView = (LinearLayout) findViewById(R.id.ll_ring_view);
        ringRelativeView = (RelativeLayout) findViewById(R.id.rl_ring_view);

    }

    private void initData() {
        initTitle(true, "消息提醒设置", false);

        // Without stored user info, the reminder switch keeps its layout default.
        userInfo = UserInfoManager.getInstance().getUserInfo(AppConfig.getInstance().getCurrentUserId());
        if (userInfo != null) {
            // The stored flag is the string "1" for on; any other value, including null, shows as
            // off.
            boolean state = "1".equals(userInfo.getMessageRemind());
            messageRemindSwitch.setChecked(state);
        }
        updateRingViews(true);
    }

    private void setListeners() {
        ringLinearView.setOnClickListener(this);
        ringRelativeView.setOnClickListener(this);
        // Listeners are attached only after initData has set the initial states, so those
        // setChecked calls never reach onCheckedChanged.
        messageRemindSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        ringDownSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * With true, the vibrate and ring switches and the ring row follow AppConfig. With false, only
     * the reminder switch is turned off.
     */
    private void updateRingViews(boolean isShow) {
        if (isShow) {
            vibrateSwitch.setChecked(AppConfig.getInstance().isVibrateEnabled(), false);
            if (AppConfig.getInstance().isRingEnabled()) {
                ringDownSwitch.setChecked(true, false);
                ringLinearView.setVisibility(View.VISIBLE);
            } else {
                ringDownSwitch.setChecked(false, false);
                ringLinearView.setVisibility(View.GONE);
            }
        } else {
            messageRemindSwitch.setChecked(false, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_message_remind://消息提醒
                // Each toggle goes to the server, and the reply is handled as 1998 or 1999. Without
                // user info the tap is reverted.
                if (userInfo == null) {
                    messageRemindSwitch.setChecked(!isChecked, false);
                    break;
                }
                showLoadingDialog("正在同步信息，请稍等", false);
                // The requested state goes to the server for the user's id. The switch already
                // shows it, and the stored UserInfo is updated only on 1998.
                userLogic.setMessageRemind(userInfo.getUserId(), isChecked);
                break;
            case R.id.sb_vibrate_setting://震动
                AppConfig.getInstance().setVibrateEnabled(isChecked);
                vibrateSwitch.setChecked(isChecked, false);
                break;
            case R.id.sb_ring_down_setting://铃声
                // After the value is saved, updateRingViews re-reads AppConfig, which shows or
                // hides the ring picker row.
                AppConfig.getInstance().setRingEnabled(isChecked);
                ringDownSwitch.setChecked(isChecked, false);
                updateRingViews(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_ring_view:
            case R.id.rl_ring_view:
                startActivity(new Intent(SettingsActivity.this, RingSettingActivity.class));
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1998://设置用户消息提醒成功
                // msg.obj is cast to LogicResult, and its message replaces the default toast text
                // when it is non-empty.
                LogicResult model = (LogicResult) msg.obj;
                showToast(!TextUtils.isEmpty(model.getMessage()) ? model.getMessage() : "设置成功");
                // The switch's current state is taken as the confirmed value, stored as "1" or
                // "0", saved through UserInfoManager, and then applied back to the switch.
                userInfo.setMessageRemind(messageRemindSwitch.isChecked() ? "1" : "0");
                UserInfoManager.getInstance().saveUserInfo(userInfo);
                messageRemindSwitch.setChecked("1".equals(userInfo.getMessageRemind()));
                break;
            case 1999://设置用户消息提醒失败
                // A non-empty String in msg.obj is shown; otherwise the fixed retry text is used.
                showToast(msg.obj != null && !StringUtils.isEmpty((String) msg.obj) ? (String) msg.obj : "登录同步失败，请重试！");
                // Failure restores the switch from the last saved value in userInfo, undoing the
                // user's tap.
                messageRemindSwitch.setChecked("1".equals(userInfo.getMessageRemind()), false);
                break;
        }
    }


}
