/*
 * Runs a two-round setup of a gesture key. The first valid drawing from GestureLockView is held in
 * firstKey, and the second drawing must match it. Only then is the key saved through
 * SharedPrefsDbUtil, the gesture-password flag turned on, and RESULT_OK returned with a true
 * "set_gesture_success" extra. Drawings below the point minimum are rejected without changing the
 * round. A mismatch drops firstKey, so setup starts over from the first drawing.
 */
package com.veldanix.jmb.ui.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.gesture.lockview.GestureLockView;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

/**
 * 设置手势密码：绘制两次一致后保存，结果以 "set_gesture_success" 返回
 */
public class SetGestureLockActivity extends BasicActivity implements GestureLockView.OnGestureFinishListener {
    // 最少连接点数
    private static final int MIN_POINT_COUNT = 4;

    private TextView tipView;
    private GestureLockView gestureLockView;
    /**
     * Null means the next accepted drawing is the first round; otherwise it holds the first
     * drawing waiting for confirmation.
     */
    private String firstKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_lock_layout);
        tipView = (TextView) findViewById(R.id.tv_point);
        gestureLockView = (GestureLockView) findViewById(R.id.set_gestureLockView);
        setTitleBar(true, "设置手势密码", false);
        tipView.setText("请绘制手势密码");
        // No key is set on the view here, so it reports every drawing as a success; only the key
        // string is used by this activity.
        gestureLockView.setOnGestureFinishListener(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onGestureFinish(boolean success, String key) {
        // The key has one digit per connected point, so its length is the point count: "012" has 3
        // points and is rejected, while "0124" has 4 and passes.
        if (key == null || key.length() < MIN_POINT_COUNT) {
            showTip("至少连接" + MIN_POINT_COUNT + "个点，请重新绘制", true);
            return;
        }
        if (firstKey == null) {
            firstKey = key;
            showTip("请再次绘制手势密码", false);
            return;
        }
        // A mismatch clears firstKey rather than keeping it, so the user must draw the full
        // pattern twice again.
        if (!firstKey.equals(key)) {
            firstKey = null;
            showTip("两次绘制不一致，请重新绘制", true);
            return;
        }
        // The key and the opened flag are stored before the result is set, so the caller sees them
        // as soon as it receives RESULT_OK.
        SharedPrefsDbUtil.getInstance().setGestureKey(key);
        SharedPrefsDbUtil.getInstance().setGesturePwdOpened(true);
        Intent intent = new Intent();
        intent.putExtra("set_gesture_success", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showTip(String tip, boolean isError) {
        // Red text marks errors and dark grey marks normal prompts; the view is made visible in
        // case the layout starts it hidden.
        tipView.setTextColor(isError ? Color.parseColor("#FF2525") : Color.parseColor("#333333"));
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }
}
