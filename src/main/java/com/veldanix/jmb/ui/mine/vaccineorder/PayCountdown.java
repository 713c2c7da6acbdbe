/*
 * Runs one app-wide payment countdown that shows the remaining whole minutes in a TextView and
 * shows a timeout dialog when the time runs out. startCountdown builds an Rx interval on the io
 * scheduler, observes it on the main thread, and keeps elapsedSeconds between runs, so after
 * cancel() a new start resumes from the last tick. On completion it shows "0", calls reset(),
 * dismisses the caller's dialog, and, if the activity is still alive, calls the listener and shows
 * the timeout dialog. reset() zeroes the elapsed time and drops the subscription, so the next
 * start counts the full time again.
 */
package com.veldanix.jmb.ui.mine.vaccineorder;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.user.view.LinkClickableSpan;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PayCountdown {
    private boolean finished = false;
    private static PayCountdown instance;
    private long elapsedSeconds = 0L;//已经倒计时时间
    private long remainingSeconds = 0L;//剩余时间
    private int remainingMinutes = 0;//剩余时间——分钟
    private int remainderSeconds = 0;//剩余时间——秒
    private Context appContext;
    private Disposable disposable;
    private LinkClickableSpan highlightSpan;//高亮显示
    private RelativeSizeSpan sizeSpan;//字体大小
    private CommonDialog timeoutDialog;//超时提示dialog
    private BasicActivity activity;
    private PayCountdownListener listener;
    private String orderType;
    private boolean resetPending;


    private PayCountdown() {
        appContext = AppDroid.getInstance().getApplicationContext();
    }

    /**
     * Creates the single instance on first call; every caller then shares its timer, activity,
     * listener and dialog state.
     */
    public static PayCountdown getInstance() {
        if (instance == null) {
            instance = new PayCountdown();
        }
        return instance;
    }

    public void setListener(PayCountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 启动倒计时
     *
     * @param totalSeconds 总时间
     * @param seconds      首次计时前的延迟（秒）
     * @param textView     要显示时间的控件
     */
    public void startCountdown(BasicActivity activity, long totalSeconds, long seconds, final TextView textView, CommonDialog dialog, int resID) {
        startCountdown(activity, totalSeconds, seconds, textView, dialog, resID, "");
    }

    /**
     * 启动倒计时
     *
     * @param totalSeconds 总时间
     * @param seconds      首次计时前的延迟（秒）
     * @param textView     要显示时间的控件
     * @param orderType    订单类型，为空时提示预约支付超时，非空时提示登记支付超时
     */
    public void startCountdown(BasicActivity activity, long totalSeconds, long seconds, final TextView textView, CommonDialog dialog, int resID, String orderType) {
        // While a countdown is still running, the call returns and its new arguments are ignored.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        resetPending = true;
        this.finished = false;
        this.activity = activity;
        this.orderType = orderType;
        final long startSeconds = elapsedSeconds;
        // Rounds up to whole minutes: with 125 seconds left, 125 / 60 is 2 with remainder 5, so
        // the display starts at 3.
        remainingMinutes = (int) (totalSeconds - startSeconds) / 60;
        remainderSeconds = (int) (totalSeconds - startSeconds) % 60;
        if (remainderSeconds != 0) {
            remainingMinutes = remainingMinutes + 1;
        }

        // Emits elapsedSeconds, elapsedSeconds+1, and so on up to totalSeconds-1, one per
        // second after the given delay. elapsedSeconds is reset to 0 only by reset().
        Observable.intervalRange(startSeconds, Math.max(0L, totalSeconds - startSeconds), seconds, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) //子线程运行
                .observeOn(AndroidSchedulers.mainThread()) // 主线程运行
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Stored on each tick, so cancel() followed by another start resumes from
                        // this second.
                        elapsedSeconds = aLong;
                        remainingSeconds = totalSeconds - aLong;

                        // For 125s, the tick at 5 leaves 120 remaining, so 3 drops to 2. The first
                        // tick is skipped, so the starting value is not counted down at once.
                        if (aLong != startSeconds && remainingSeconds % 60 == 0) {//每隔一分钟 更新
                            remainingMinutes = remainingMinutes - 1;
                            if (!resetPending) {
                                updateText(textView, remainingMinutes, resID);
                            }
                        }
                        // The first tick after a start writes the rounded-up minutes, so the text
                        // shows a value before the first minute boundary; resetPending is set
                        // again only by startCountdown.
                        if (resetPending) {
                            resetPending = false;
                            updateText(textView, remainingMinutes, resID);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onComplete() {
                        if (textView != null) {
                            // The format string receives "0" as text here, while ticks pass an
                            // int.
                            updateText(textView, "0", resID);
                        }
                        finished = true;
                        // reset() runs before the timeout dialog is built, so its dismissal only
                        // affects a dialog left from an earlier run.
                        PayCountdown.this.reset();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The listener and timeout dialog are skipped when the stored activity is
                        // null or finishing.
                        BasicActivity currentActivity = activity;
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            if (listener != null) {
                                listener.onTimeout();
                            }
                            showTimeoutDialog();
                        }
                    }
                });
    }

    private void updateText(final TextView textView, Object t, int resID) {
        if (textView != null) {
            BasicActivity currentActivity = activity;
            if (currentActivity != null && !currentActivity.isFinishing()) {
                // Only these three screens get the highlighted, enlarged number; other screens get
                // plain formatted text.
                if (activity instanceof MineAppointMentDetailActivity || activity instanceof AdultQmdjDetailActivity || activity instanceof AppointmentNewActivity) {
                    SpannableString ss = new SpannableString(String.format(appContext.getResources().getString(resID), t));
                    if (highlightSpan == null) {
                        highlightSpan = new LinkClickableSpan(appContext, "#FF295B", 0, null);
                    }
                    // Assumes the value starts right after one leading character of the format:
                    // for 3 the span covers [1, 2), and for 12 it covers [1, 3).
                    ss.setSpan(highlightSpan, 1, String.valueOf(t).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//给时间的高亮颜色
                    if (sizeSpan == null) {
                        sizeSpan = new RelativeSizeSpan(1.15f);
                    }
                    ss.setSpan(sizeSpan, 1, String.valueOf(t).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//给时间字号
                    textView.setText(ss);
                } else {
                    textView.setText(String.format(appContext.getResources().getString(resID), t));
                }
            }
        }
    }


    /**
     * 显示超时提示
     */
    public void showTimeoutDialog() {
        String tip;
        if (TextUtils.isEmpty(orderType)) {
            // Reads activity, so startCountdown must have set it before this public method is
            // called.
            tip = activity.getString(R.string.specific_appointment_pay_timeout);
        } else {
            tip = activity.getString(R.string.specific_register_pay_timeout);
        }
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
        // Built on AppDroid's current context rather than the stored activity, and made
        // non-cancelable below, so only the button closes it.
        timeoutDialog = new CommonDialog(AppDroid.getInstance().getCurrentContext(), R.style.adult_dialog);
        timeoutDialog.setContentLayout(R.layout.dialog_force_exit_layout);
        TextView title = timeoutDialog.findViewById(R.id.tv_error_title);
        TextView relogin = timeoutDialog.findViewById(R.id.tv_relogin);

        title.setText(tip);

        relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutDialog.dismiss();
                // With a listener the caller handles the confirmation; without one it returns to
                // MainPageUIActivity with FLAG_ACTIVITY_CLEAR_TOP.
                if (listener != null) {
                    listener.onConfirm("");
                } else {
                    Intent intent = new Intent(appContext, MainPageUIActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppDroid.getInstance().getCurrentContext().startActivity(intent);
                }
            }
        });

        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.setCancelable(false);
        timeoutDialog.show();
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    /**
     * Set true by onComplete and back to false by the next startCountdown; reset() leaves it
     * unchanged.
     */
    public boolean isFinished() {
        return finished;
    }


    /**
     * 取消倒计时
     */
    public void cancel() {
        // Stops the ticks without calling onComplete and keeps elapsedSeconds, so no timeout
        // dialog appears and a later start resumes from the same second.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

    }

    /**
     * 重置data
     */
    public void reset() {
        // The next start counts from zero; remainingMinutes and sizeSpan are kept, and
        // startCountdown recomputes the minutes.
        elapsedSeconds = 0;
        remainingSeconds = 0;
        if (highlightSpan != null) {
            highlightSpan = null;
        }
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cleared so the running check in startCountdown lets a new countdown start.
        disposable = null;

    }


    public interface PayCountdownListener {
        /**
         * Called on the main thread when time runs out, before the timeout dialog appears, only if
         * the activity is not finishing.
         */
        void onTimeout();

        /**
         * Called with an empty string when the timeout dialog's button is tapped.
         */
        void onConfirm(String msg);
    }
}
