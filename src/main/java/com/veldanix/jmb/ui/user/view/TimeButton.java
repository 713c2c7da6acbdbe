/*
 * A countdown button for code requests. A click first runs the listener set from outside, then
 * starts a java.util.Timer that fires once a second and posts to a Handler; the Handler shows the
 * seconds left and re-enables the button when time runs out. The button stays disabled while
 * counting. setDurationMillis(0) cancels a countdown, and saveState and restoreState carry the
 * remaining time across button instances through the shared AppDroid.timestamps map.
 */
package com.veldanix.jmb.ui.user.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时按钮
 */

public class TimeButton extends AppCompatButton implements android.view.View.OnClickListener{

    /**
     * Read when a click starts the timer; at 0 the next click shows the idle text without
     * counting.
     */
    private volatile long durationMillis = 60*1000;    // 默认间隔60秒
    /**
     * Drops by 1000 on each tick and is shown before it is decreased.
     */
    private long remainMillis;
    private String countdownSuffix = "秒后重新获取";
    private String idleText = "获取验证码";
    private Timer timer;
    private TimerTask timerTask;
    private OnClickListener clickListener;

    /**
     * Keys into AppDroid.timestamps for the remaining millis and the wall-clock time at which they
     * were saved.
     */
    private final String timeKey = "time";
    private final String cTimeKey = "ctime";

    Map<String,Long> savedState = new HashMap<>();

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Only prepares a new Timer and task and leaves scheduling to the caller; with a duration of 0
     * nothing is created and timer keeps its previous value.
     */
    private void startTimer() {
        if(durationMillis >0){
            remainMillis = durationMillis;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.error("yung",""+remainMillis/1000);
                    // The timer thread does not touch the view; it posts to handler, which runs
                    // the text update on the looper of the thread that created the button.
                    handler.sendEmptyMessage(1);
                }
            };
        }
    }

    /**
     * 让按钮即刻结束"倒计时"状态，即显示恢复到idle状态（可重新接受点击）
     */
    public void expire(){
        remainMillis = 0;
        // One message makes the handler show 0 and then drop below zero, which restores the idle
        // text and stops the timer.
        handler.sendEmptyMessage(1);
    }

    private void stopTimer(){
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null){
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Trace with 60000 ms: the click shows 60, the first tick shows 60 again and leaves 59000, and
     * the tick that shows 0 leaves -1000, so the button is re-enabled with the idle text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TimeButton.this.setText(remainMillis / 1000 + countdownSuffix);
            remainMillis -= 1000;
            if (remainMillis < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(idleText);
                stopTimer();
            }
        }
    };

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The constructors pass this button, which becomes the real View listener; any other
        // listener is only stored and called from onClick, so outside code cannot replace the
        // countdown handling.
        if(l instanceof TimeButton){
            super.setOnClickListener(l);
        }else {
            this.clickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        // The outside listener runs first so it can change or zero durationMillis before
        // startTimer reads it.
        if(clickListener != null){
            clickListener.onClick(v);
        }

        //数据初始化
        startTimer();

        //按钮显示的文本
        if(remainMillis > 0 && timer != null) {

            // The schedule below uses delay 0, so the first tick comes at once and one follows
            // each second.
            this.setText(remainMillis / 1000 + countdownSuffix);
            //禁用按钮
            this.setEnabled(false);
            //开始倒计时
            timer.schedule(timerTask, 0, 1000);
        }else {
            this.setText(idleText);
        }
    }

    public void saveState(){

        if(AppDroid.timestamps == null){
            AppDroid.timestamps = new HashMap<>();
        }
        // Saving the clock time with the remaining millis lets restoreState subtract how long the
        // button was gone.
        AppDroid.timestamps.put(timeKey,remainMillis);
        AppDroid.timestamps.put(cTimeKey,System.currentTimeMillis());
        // 停止定时器
        this.stopTimer();

        Logger.error("yung","onDestroy");

    }

    public void restoreState(Bundle savedInstanceState){

        Logger.error("yung",""+AppDroid.timestamps);
        if(AppDroid.timestamps == null){
            return;
        }
        if(AppDroid.timestamps.size()<=0){
            return;
        }

        //间隔毫秒数
        long gap = System.currentTimeMillis() - AppDroid.timestamps.get(cTimeKey)
                - AppDroid.timestamps.get(timeKey);
        // Worked case: 40000 ms saved and restored 15000 ms later gives a gap of -25000, so 25000
        // ms remain; a positive gap means the countdown already ended, so nothing is restored. The
        // map is cleared in both cases, so a saved state is used at most once.
        AppDroid.timestamps.clear();
        if(gap > 0){
            return;
        }

        startTimer();
        // Set after startTimer, which would otherwise reset it to the full duration.
        remainMillis =  Math.abs(gap);

        //开始倒计时
        timer.schedule(timerTask, 0, 1000);
        this.setText(gap + countdownSuffix);
        //禁用按钮
        this.setEnabled(false);
    }

    public TimeButton setCountdownSuffix(String countdown){
        countdownSuffix = countdown;
        return this;
    }

    public TimeButton setIdleText(String idle){
        idleText = idle;
        // The text changes at once, even mid-countdown, until the next tick overwrites it.
        this.setText(idle);

        return this;
    }

    public TimeButton setDurationMillis(long millis){
        durationMillis = millis;
        // A nonzero value only affects the next click; zero also stops a running countdown and
        // re-enables the button.
        if(millis == 0){
            stopTimer();
            setIdleText(idleText);
            setEnabled(true);
        }
        return this;
    }

    /**
     * setTextAfter and setCountdownText forward to setCountdownSuffix, setTextBefore and
     * setNormalText to setIdleText, and setLength to setDurationMillis.
     */
    public TimeButton setTextAfter(String countdown){
        return setCountdownSuffix(countdown);
    }

    public TimeButton setCountdownText(String countdown){
        return setCountdownSuffix(countdown);
    }

    public TimeButton setTextBefore(String idle){
        return setIdleText(idle);
    }

    public TimeButton setNormalText(String idle){
        return setIdleText(idle);
    }

    public TimeButton setLength(long millis){
        return setDurationMillis(millis);
    }

    /**
     * 停止倒计时定时器
     */
    public void clearTimer(){
        // Stops ticking without resetting the text or the enabled state, unlike
        // setDurationMillis(0).
        stopTimer();
    }
}
