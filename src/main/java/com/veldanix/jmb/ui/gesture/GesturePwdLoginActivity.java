/*
 * Checks the drawn gesture through GestureLockView, which is given the saved key and reports each
 * attempt to onGestureFinish. Success opens the main page. Failures are counted, and the fifth one
 * clears the gesture setup and the stored user for the selected city before sending the user to
 * password login.
 */
package com.veldanix.jmb.ui.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.ui.gesture.lockview.GestureLockView;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

/**
 * 手势密码登录：绘制正确进入首页，错误次数达到上限后清除手势密码并重新登录
 */
public class GesturePwdLoginActivity extends BasicActivity implements GestureLockView.OnGestureFinishListener {
    // 最大输入错误次数
    private static final int MAX_ERROR_COUNT = 5;

    private TextView tipView;
    /**
     * Held only in memory, so recreating the screen starts the count again at zero.
     */
    private int errorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_gesture_lock_layout);
        tipView = (TextView) findViewById(R.id.tv_point);
        GestureLockView gestureLockView = (GestureLockView) findViewById(R.id.check_gestureLockView);
        TextView forgetView = (TextView) findViewById(R.id.tv_check_login_pwd);
        setTitleBar(false, "手势密码登录", false);
        forgetView.setText("忘记手势密码");
        forgetView.setOnClickListener(this);
        // The view receives the saved key and reports per attempt whether the drawing matched it.
        gestureLockView.setKey(SharedPrefsDbUtil.getInstance().getGestureKey());
        gestureLockView.setOnGestureFinishListener(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_check_login_pwd) {
            Intent intent = new Intent(this, GestureManagerActivity.class);
            intent.putExtra("from_activity", "GesturePwdLoginActivity");
            startActivity(intent);
        }
    }

    @Override
    public void onGestureFinish(boolean success, String key) {
        if (success) {
            startActivity(new Intent(this, MainPageUIActivity.class));
            finish();
            return;
        }
        errorCount++;
        if (errorCount >= MAX_ERROR_COUNT) {
            // Removes the key, switches gesture login off and deletes the stored user for the
            // current city code, so login starts over from the password screen.
            SharedPrefsDbUtil.getInstance().clearGestureKey();
            SharedPrefsDbUtil.getInstance().setGesturePwdOpened(false);
            UserDbHelper.getInstance().deleteByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
            return;
        }
        tipView.setTextColor(Color.parseColor("#FF2525"));
        tipView.setVisibility(View.VISIBLE);
        // After two failures the tip reports 3 remaining chances; the fifth failure leaves before
        // reaching this line.
        tipView.setText("密码错误!还剩" + (MAX_ERROR_COUNT - errorCount) + "次输入机会");
    }
}
