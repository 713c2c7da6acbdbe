/*
 * Downloads a spoken verification code as an audio file and lets the user play it in a popup and
 * type the code. fetchVoice builds a URL from the child code and the user name and hands it to
 * PdfDownloader along with the main-thread handler. On a 200 result the handler checks the saved
 * file, shows the popup and starts a 120-second countdown. While the countdown runs, tapping the
 * play area plays the file. When it ends, the player is released, the file deleted and the
 * get-code button enabled again. Requests and submitted codes go to the host through
 * VoiceCodeCallback, and dismissing the popup or calling release stops the countdown and the
 * player and drops pending messages.
 */
package com.veldanix.jmb.ui.appointment.specific.voice;

import android.content.ContentValues;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.pdfview.download.PdfDownloader;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;
import razerdp.widget.QuickPopup;

/**
 * 语音验证码播放控制器
 */
public class VoiceCodeController {

    /**
     * The countdown text runs from 120 down to 0.
     */
    private static final int MAX_COUNTDOWN_SECONDS = 120;

    private final BasicActivity activity;
    private final VoiceCodeCallback callback;
    private Disposable countDownDisposable;
    // 音频在本地的存储地址
    private String audioPath;
    // 音频播放器
    private MediaPlayer mediaPlayer;
    /**
     * The handler is bound to the main looper, so the popup and toasts run on the UI thread. what
     * 200 means success with msg.obj as the saved path, and any other code shows the retry toast.
     * The loading dialog is hidden for every result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.hideLoadingDialog();
            if (msg.what == 200) {
                audioPath = msg.obj.toString();
                if (!new File(audioPath).exists()) {
                    activity.showToast(activity.getString(R.string.common_request_failure_and_retry));
                    return;
                }
                showDialog();
                startCountDown();
            } else {
                activity.showToast(activity.getString(R.string.common_request_failure_and_retry));
            }
        }
    };
    private QuickPopup popup;
    private RelativeLayout playView;
    // 倒计时
    private TextView countDownText;
    // 获取验证码
    private Button getCodeButton;
    // 播放
    private CheckBox playCheckBox;

    public VoiceCodeController(BasicActivity activity, VoiceCodeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void fetchVoice(String childCode) {
        // The file is saved under the name verCode.mp3, and the outcome is posted to the handler.
        PdfDownloader.getInstance().download(buildVoiceUrl(childCode), handler, "verCode.mp3");
    }

    private void showDialog() {
        // If the popup is already open, no new one is built. The handler still calls
        // startCountDown afterwards, so a repeated download only restarts the countdown.
        if (popup != null && popup.isShowing())
            return;
        popup = PopupUtils.createPopup(activity, R.layout.dialog_play_mp3_layout);
        playView = (RelativeLayout) popup.findViewById(R.id.rl_play_view);
        ImageView closeButton = (ImageView) popup.findViewById(R.id.image_close);
        TextView confirmButton = (TextView) popup.findViewById(R.id.tv_confirm);
        EditText codeEdit = (EditText) popup.findViewById(R.id.ed_ver_code);
        countDownText = (TextView) popup.findViewById(R.id.tv_remainder_time);
        getCodeButton = (Button) popup.findViewById(R.id.btn_get);
        playCheckBox = (CheckBox) popup.findViewById(R.id.cb_play);

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled before playback starts. playAudio unchecks it again if the
                // file is missing or playback setup fails.
                playCheckBox.toggle();
                playAudio();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRequestCode();
            }
        });

        closeButton.setOnClickListener(v -> popup.dismiss());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().onEvent(activity, "1_26");
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    activity.showToast(activity.getString(R.string.specific_voice_ver_code_null_tip));
                    return;
                }
                callback.onSubmitCode(code);
                // Dismissing triggers the dismiss listener below, which releases the countdown and
                // the player and deletes the audio file.
                popup.dismiss();
            }
        });

        // Clearing popup after release makes the next showDialog build a fresh popup with new view
        // references.
        popup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.hideKeyboard();
                release();
                popup = null;
            }
        });
    }

    private void startCountDown() {
        // Any running countdown is disposed first, so two timers never update the same views.
        cancelCountDown();
        // interval emits 0, 1, 2 and so on once a second, starting at once. take(121) stops after
        // the emission numbered 120, and the map turns n into 120 - n. For example, after 5
        // seconds the text shows 115, and the last value is 0, followed by onComplete.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(MAX_COUNTDOWN_SECONDS + 1)
                .map(aLong -> MAX_COUNTDOWN_SECONDS - aLong)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept so cancelCountDown can stop the timer. During the
                        // countdown the play area is clickable and the get-code button is greyed
                        // out and disabled.
                        countDownDisposable = d;
                        playView.setClickable(true);
                        getCodeButton.setEnabled(false);
                        getCodeButton.setTextColor(Color.parseColor("#9C9C9C"));
                    }

                    @Override
                    public void onNext(Long aLong) {
                        countDownText.setText(String.format(activity.getString(R.string.specific_count_down_seconds), aLong));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
                        // resetPlayer deletes the audio file. After the countdown, playing would
                        // find no file, so a new code has to be requested through the get-code
                        // button.
                        resetPlayer();
                        countDownText.setText(activity.getString(R.string.specific_voice_ver_code_reacquire));
                        playView.setClickable(false);
                    }
                });
    }

    private void playAudio() {
        File file = new File(audioPath);
        // A missing or zero-length file unchecks the play box and shows the file-missing toast
        // instead of playing.
        if (file.exists() && file.length() > 0) {
            try {
                // 设置音源
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioPath);
                // 设置流媒体类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 异步准备
                mediaPlayer.prepareAsync();
                // 设置准备就绪监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // The play area stays unclickable while audio plays, so taps cannot start
                        // overlapping players. The completion listener restores it.
                        playView.setClickable(false);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playView.setClickable(true);
                        playCheckBox.setChecked(false);
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, which makes the play area clickable again and unchecks the box.
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                activity.showToast(activity.getString(R.string.specific_voice_ver_code_play_failure));
                playCheckBox.setChecked(false);
            }
        } else {
            playCheckBox.setChecked(false);
            activity.showToast(activity.getString(R.string.specific_file_no_exist));
        }
    }

    /**
     * 验证码语音参数封装
     */
    private String buildVoiceUrl(String childCode) {
        // ContentValues serves as the list of query pairs, child_code and user_name, for the code
        // URL.
        ContentValues values = new ContentValues();
        values.put("child_code", childCode);
        values.put("user_name", AppDroid.getInstance().getUserInfo().getName());
        return StringUtils.buildUrl(AppConfig.getBespeakCodeUrl(), values);
    }

    /**
     * 重置语音播放
     */
    private void resetPlayer() {
        // stop is called only while playing, then release frees the native player. Clearing the
        // field lets the next play create a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playCheckBox != null) {
            playCheckBox.setChecked(false);
        }
        if (!TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
            new File(audioPath).delete();
        }
    }

    private void cancelCountDown() {
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
    }

    /**
     * Removing every pending message keeps a download result already queued on the handler from
     * opening the popup after release.
     */
    public void release() {
        //释放定时器
        cancelCountDown();
        //释放语音
        resetPlayer();
        //释放消息队列
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Implemented by the host: onRequestCode is called when the get-code button is tapped, and
     * onSubmitCode is called with the trimmed, non-empty code just before the popup closes.
     */
    public interface VoiceCodeCallback {

        /**
         * 获取验证码按钮 回调接口
         */
        void onRequestCode();

        /**
         * 提交验证码 回调接口
         */
        void onSubmitCode(String code);
    }
}
