/*
 * Controls notification settings: the server-synced remind-push switch, plus local vibrate and
 * ring switches stored through SharedPrefsDbUtil. initData loads the user stored for the selected
 * city and sets the switches before initListeners attaches the change listener. Toggling remind
 * push shows a loading view and calls userLogic.updateRemindPush. The result comes back through
 * dispatchMessage, which stores or reverts the flag. When remind push is on and NotificationUtils2
 * reports notifications disabled, a dialog offers to open the app's system settings.
 */
package com.veldanix.jmb.ui.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.gesture.switchbuttonview.SwitchButton;
import com.veldanix.jmb.utils.NotificationUtils2;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

public class SettingsActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton messageRemindSwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton ringDownSwitch;
    private LinearLayout ringLayout;
    private RelativeLayout ringRowLayout;
    /**
     * Loaded for the selected city in initData and read by the remind switch handler and both
     * result messages. It may be null.
     */
    private UserInfo userInfo;
    /**
     * Created on first need and reused afterwards, so at most one such dialog instance exists.
     */
    private CommonDialog openMsgDialog;
    private UserLogic userLogic;

    @Override
    protected void initView() {
        // userLogic is only created here, and the remind switch handler calls it. It is attached
        // to the activity handler, so its results arrive in dispatchMessage.
        userLogic = new UserLogic();
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_layout);
        findViews();
        // initData runs before initListeners, so the switch states it sets are not yet seen by
        // onCheckedChanged.
        initData();
        initListeners();
    }

    private void findViews() {
        messageRemindSwitch = findViewById(R.id.sb_message_remind);
        vibrateSwitch = findViewById(R.id.sb_vibrate_setting);
        ringDownSwitch = findViewById(R.id.sb_ring_down_setting);
        ringLayout = findViewById(R.id.ll_ring_view);
        ringRowLayout = findViewById(R.id.rl_ring_view);
    }

    private void initData() {
        initTitleBar(true, "消息提醒设置", false);
        userInfo = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        updateSwitches(true);
        // Without a user for the selected city the remind switch keeps its layout default. A tap
        // on it is then reverted, because userInfo is null.
        if (userInfo != null){
            boolean isRemindPush = TextUtils.equals("1",userInfo.getRemind_is_push());
            messageRemindSwitch.setChecked(isRemindPush);
            if (isRemindPush){
                checkNotificationEnabled();
            }
        }
    }

    private void initListeners() {
        ringLayout.setOnClickListener(this);
        ringRowLayout.setOnClickListener(this);
        messageRemindSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        ringDownSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * With true it loads the stored vibrate and ring flags into their switches and shows the ring
     * row only when ring is on. With false it only unchecks the remind switch.
     */
    private void updateSwitches(boolean isChecked) {
        if(isChecked){
            vibrateSwitch.setCheckedState(SharedPrefsDbUtil.getInstance().isVibrate(), false);
            if (SharedPrefsDbUtil.getInstance().isRingdown()){
                ringDownSwitch.setCheckedState(true, false);
                ringLayout.setVisibility(View.VISIBLE);
            } else {
                ringDownSwitch.setCheckedState(false, false);
                ringLayout.setVisibility(View.GONE);
            }
        } else {
            messageRemindSwitch.setCheckedState(false, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = compoundButton.getId();
        if (i == R.id.sb_message_remind) {
            if (userInfo == null) {
                messageRemindSwitch.setCheckedState(!isChecked, false);
                return;
            }
            // The switch already shows the new state. dispatchMessage either keeps it on success
            // or restores the stored value on failure.
            showLoading("正在同步信息，请稍等", false);
            userLogic.updateRemindPush(userInfo.getName(), isChecked);
        } else if (i == R.id.sb_vibrate_setting) {
            SharedPrefsDbUtil.getInstance().setVibrate(isChecked);
            vibrateSwitch.setCheckedState(isChecked, false);
        } else if (i == R.id.sb_ring_down_setting) {
            SharedPrefsDbUtil.getInstance().setRingdown(isChecked);
            ringDownSwitch.setCheckedState(isChecked, false);
            // Re-reads the ring flag just saved, so the ring row is shown or hidden to match.
            updateSwitches(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Both the ring container and its inner row open the ring picker.
        if (i == R.id.ll_ring_view || i == R.id.rl_ring_view) {
            startActivity(new Intent(this, RingSettingActivity.class));
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1998:
                // Stores the switch's current state as "1" or "0" in userInfo and in the user
                // database, then syncs the switch to that stored value.
                LogicResult result = (LogicResult) msg.obj;
                showToast(!TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : "设置成功");
                userInfo.setRemind_is_push(messageRemindSwitch.isChecked() ? "1" : "0");
                UserDbHelper.getInstance().updateRemindIsPush(userInfo);
                messageRemindSwitch.setChecked(TextUtils.equals("1", userInfo.getRemind_is_push()));
                // Each time the flag is saved as on, notification permission is checked again.
                if (TextUtils.equals("1", userInfo.getRemind_is_push())){
                    checkNotificationEnabled();
                }
                break;
            case 1999:
                showToast(msg.obj != null && !StringUtils.isBlank((String) msg.obj) ? (String) msg.obj : "登录同步失败，请重试");
                // On failure the switch returns to the last stored value, undoing the tap.
                messageRemindSwitch.setCheckedState(TextUtils.equals("1", userInfo.getRemind_is_push()),false);
                break;
        }
    }

    private void checkNotificationEnabled() {
        if (!NotificationUtils2.isNotificationEnabled(this)){
            showOpenMsgDialog();
        }
    }

    private void showOpenMsgDialog() {
        // A dialog that is already showing is left alone. An existing but hidden one is reshown
        // without rebuilding its views.
        if (openMsgDialog != null && openMsgDialog.isShowing()){
            return;
        }
        if (openMsgDialog != null){
            openMsgDialog.show();
            return;
        }
        openMsgDialog = new CommonDialog(this, R.style.adult_dialog);
        openMsgDialog.setContentLayout(R.layout.dialog_open_msg_layout);
        RelativeLayout cancelBtn = openMsgDialog.findViewById(R.id.btn_cancel_open);
        TextView openMsgView = openMsgDialog.findViewById(R.id.new_msg_go_open);
        cancelBtn.setOnClickListener(v -> {
            onCancelOpenClick(v);
        });
        openMsgView.setOnClickListener(v -> {
            onGoOpenClick(v);
        });
        // Not cancelable, so it closes only through its cancel or open buttons.
        openMsgDialog.setCancelable(false);
        openMsgDialog.show();
    }
    private void onCancelOpenClick(View view) {
        this.openMsgDialog.dismiss();
    }

    private void onGoOpenClick(View view) {
        // Notification state is checked again at tap time. If notifications are still disabled
        // this opens system app settings for this package. Otherwise it starts this screen again.
        // The dialog is dismissed in both cases.
        if (!NotificationUtils2.isNotificationEnabled(this)){
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        this.openMsgDialog.dismiss();
    }

}
