/*
 * Runs a chat screen in which the user types or holds to speak, and each request is shown in a
 * RecyclerView as a sent message and forwarded to the assistant session with sendText. Replies
 * come back through onMessage, because initAiui registers this fragment as the session's
 * MessageSink, and appendMessage adds them to the same list. Holding the hint text shows a
 * microphone popup, switches to mode 4 and starts a configured SpeechRecognizer. Releasing it
 * either cancels or stops, depending on whether the finger left the bounds, and recognized text
 * takes the same path as typed text. A separate PcmRecorder streams raw buffers in modes 0 and 1,
 * and the mode field is shared by the UI binding, the touch handling and the buffer callback.
 */
package com.veldanix.jmb.ui.znqa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.aiui.data.audio.recorder.PcmRecorder;
import com.iflytek.aiui.error.AIUIError;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.sunflower.FlowerCollector;
import com.veldanix.jmb.R;
import com.veldanix.jmb.databinding.FragmentZnqaLayoutBinding;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.znqa.ChatAssistant;
import com.veldanix.jmb.ui.znqa.view.BottomPopupWindow;
import com.veldanix.jmb.ui.znqa.view.ChatListAdapter;
import com.veldanix.jmb.ui.znqa.view.ChatMessage;
import com.veldanix.jmb.ui.znqa.view.ScrollSpeedLinearLayoutManger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能问答的聊天界面
 */

public class ChatFragment extends BasicFragment implements PcmRecorder.PcmRecordListener, MessageSink {
    /**
     * Used both as the log tag and as the page name that FlowerCollector.onPageStart in onResume
     * and onPageEnd in onPause pair up.
     */
    private static String TAG = "ChatFragment";
    private FragmentZnqaLayoutBinding binding;
    private SpeechRecognizer recognizer;      // 语音识别对象
    private BottomPopupWindow micPopup;  //语音输入框
    private ImageView recordingIcon;  //语音输入框上的按钮图标
    private ChatListAdapter adapter; //聊天的adapter

    /**
     * Reset on ACTION_DOWN, recomputed on each ACTION_MOVE and read once on ACTION_UP, so a finger
     * that slides out and then back in does not cancel.
     */
    private boolean pendingCancel = false; // 语音输入的时候标记是否是上滑取消语音输入

    //数据模型
    private List<ChatMessage> messages; // 存储对话的集合
    private ChatSession assistant;
    /**
     * Values used here: 3 is the default keyboard layout, 2 is reached from the voice icon toggle,
     * 4 is set while the hint is held, 0 or 1 make onResume start the recorder, and only 1 lets
     * recorded buffers reach calculateVolume.
     */
    private int mode; //模式
    //语音参数
    private static final float MAX_PCM_AMPLITUDE = Short.MAX_VALUE;
    // 20 * log10(32767)
    private static final float DB_OFFSET = 90.3087F;
    /**
     * Non-null only while a recording is running; startRecording and stopRecording use the null
     * check as their running flag.
     */
    private PcmRecorder recorder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_znqa_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs first so the binding already lays out mode 3 before the listeners below are
        // attached.
        setMode(3);

        initRecognizer();

        setupRecyclerView();

        initAiui(); // 初始化AIUI

        setupMicButton(); // 处理语音输入

        setupSendButton(); // 处理键盘输入
    }

    private void initAiui() {
        // The callback is built with create and handed to init, and the sink is set right after,
        // so later replies reach onMessage and then appendMessage.
        assistant.init(getActivity(), assistant.create(new AssistantCallback(getActivity())));
        assistant.setMessageSink(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Mode was set to 3 in onActivityCreated, so this starts the recorder only once something
        // has switched to mode 0 or 1; the null check in startRecording prevents a second recorder
        // on repeated resumes.
        if(mode == 0 || mode == 1){
            startRecording();
        }
        FlowerCollector.onResume(getActivity());
        FlowerCollector.onPageStart(TAG);
    }

    @Override
    public void onMessage(ChatMessage message) {
        appendMessage(message, true);
    }

    private SharedPreferences mSharedPreferences;
    private boolean translateEnabled = false;
    /**
     * Reports any init code other than SUCCESS as a toast showing the numeric code.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showToast("" + code);
            }
        }
    };
    /**
     * Passed as engine_type each time configureRecognizer runs.
     */
    private String engineType = "cloud";


    private void initRecognizer() {
        recognizer = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        // Read again in configureRecognizer on every press, so a changed preference applies from
        // the next voice input.
        mSharedPreferences = getActivity().getSharedPreferences("", Activity.MODE_PRIVATE);
    }

    private void setupRecyclerView() {
        ScrollSpeedLinearLayoutManger mLinearLayoutManager = new ScrollSpeedLinearLayoutManger(getActivity());
        mLinearLayoutManager.applyScrollSpeed();
        binding.chatList.setLayoutManager(mLinearLayoutManager);
        binding.chatList.setClipChildren(true);
        binding.chatList.setVerticalScrollBarEnabled(true);
        // createInitialMessages returns the messages field itself, so the adapter starts with that
        // list and its single received entry.
        adapter = new ChatListAdapter(getActivity(), createInitialMessages()); // 创建adapter对象, 传入初始化消息
        binding.chatList.setAdapter(adapter);//绑定adapter
        binding.chatList.addOnScrollListener(new RecyclerView.OnScrollListener() { //滑动时收起键盘
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when dragging begins, so the keyboard is hidden once per drag rather
                // than on every state change.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    View focus = getActivity().getCurrentFocus();
                    if (focus != null) {
                        hideKeyboard(focus.getWindowToken());
                    }
                }
            }
        });
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input after a send also comes through here and disables the button
                // again.
                if(!TextUtils.isEmpty(s.toString())){ //有内容时可以点击发送按钮
                    binding.emotionSend.setEnabled(true);
                }else{ //没有内容禁止点击发送按钮
                    binding.emotionSend.setEnabled(false);
                }
            }
        });
    }

    private void setMode(int fragmentMode) { //对不同模式的ui变化
        mode = fragmentMode;
        binding.setMode(mode);
        // Applies the new mode now instead of on the next frame, so layout changes are in place
        // before the popup or recognizer starts.
        binding.executePendingBindings(); // immediate refresh layout
    }

    private void setupSendButton() { // 发送按钮
        binding.emotionSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInput();//发送输入的内容
            }
        });
        binding.emotionSend.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one Enter press from sending twice; returning
                // true consumes the event.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){//回车键按下
                    sendInput();//发送输入的内容
                    return true;
                }
                return false;
            }
        });
    }

    public static final Pattern EMPTY_PATTERN = Pattern.compile("", Pattern.DOTALL);
    /**
     * Reads the input, rejects empty text with a toast, then shows the text as a sent message,
     * forwards it and clears the field.
     */
    private void sendInput(){//发送输入的内容
        String request = binding.messageInput.getText().toString();
        if(TextUtils.isEmpty(request) || EMPTY_PATTERN.matcher(request).matches()){ //输入内容判空
            Toast.makeText(getActivity(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //构造ChatMessage对象
        ChatMessage msg = new ChatMessage();
        msg.setType(ChatMessage.TYPE_SENT);
        msg.setContent(request);
        // Appended before sendText so the user's line is already in the list when a reply arrives
        // through onMessage.
        appendMessage(msg,true);
        assistant.sendText(request);
        binding.messageInput.setText("");//清空输入内容
    }

    //相应长按时产生语音输入框的点击事件处理
    private void setupMicButton() {
        binding.voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 3 and 2; from any other mode the icon returns to 3.
                setMode(mode == 3 ? 2 : 3);
                hideKeyboard(v.getWindowToken());
            }
        });
        //处理语音输入框上的按钮的点击事件
        View content = View.inflate(getActivity(), R.layout.layout_microphone, null);
        recordingIcon = content.findViewById(R.id.iv_recording_icon);
        micPopup = new BottomPopupWindow(getActivity(), content);
        // Returning true for every event keeps this view receiving the MOVE and UP events that
        // follow a DOWN.
        binding.hintText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int moveX = (int)event.getX();// 触摸点相对控件左边位置x坐标
                int moveY = (int)event.getY(); // 触摸点相对控件顶部位置y坐标

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN://按下
                        pendingCancel = false;
                        ( binding.hintText).setPressed(true);
                        if ( binding.hintText.isPressed()) {
                            micPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                            setMode(4);
                            startListening();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For example, with a 100px-high hint, y = -60 marks a cancel and moving
                        // back to y = -40 clears it.
                        pendingCancel = isOutOfBounds(moveX, moveY);
                        break;
                    case MotionEvent.ACTION_UP://弹起
                        boolean isCanceling = pendingCancel;
                        // cancel drops the session without a result, while stopListening ends
                        // input and leaves the recognizer to deliver text to onResult.
                        if (isCanceling) {
                            recognizer.cancel();
                        } else {
                            recognizer.stopListening();
                        }
                        ( binding.hintText).setPressed(false);
                        micPopup.dismiss();
                        setMode(3);
                        stopRecording();
                        break;
                }
                return true;
            }
        });
        // The popup can also be dismissed without ACTION_UP, so this resets the pressed state and
        // stops the recorder too; stopRecording is harmless to run twice thanks to its null check.
        micPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {//设置窗体消失事件
            @Override
            public void onDismiss() {
                ( binding.hintText).setPressed(false);
                stopRecording();
            }
        });
    }


    private boolean isOutOfBounds(int mx , int my){ //判断触摸点是否超出控件范围
        // Allows 50px of slack above and below but none sideways; with a 200 by 80 view, (210, 10)
        // is out while (100, 120) is still in because 120 ≤ 130.
        return mx < 0 ||  mx > binding.hintText.getWidth() || my < -50 || my > binding.hintText.getHeight()  + 50;
    }

    private void stopRecording(){  //停止录音
        if(recorder != null){
            // Cleared after stopping so the next startRecording builds a fresh recorder.
            recorder.stopRecord(true);
            recorder = null;
        }
    }

    private void startRecording(){ //开始录音
        try {
            if(recorder == null){
                // If the constructor throws, recorder stays null; if startRecording throws, the
                // instance remains assigned and the null check then blocks a retry.
                recorder = new PcmRecorder(16000, 40);
                recorder.startRecording(this);
            }
        } catch (AIUIError e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard(IBinder ibinder){
        Activity currentActivity = getActivity();
        // Returns early when the fragment is no longer attached, since there is no activity to
        // reach the input service through.
        if(currentActivity == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) currentActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ibinder,0);
    }

    @Override
    public void onRecordStarted(boolean success) {

    }

    @Override
    public void onRecordReleased() {

    }

    @Override
    public void onError(AIUIError error) {

    }

    @Override
    public void onRecordBuffer(byte[] data, int offset, int length) {
        // The copy is posted instead of the original array, so the runnable holds its own bytes.
        final byte[] chunk = Arrays.copyOfRange(data, offset, length);
        final int currentMode = mode;
        // mode is read inside the runnable on the UI thread, so the check uses the value current
        // when it runs.
        getActivity().runOnUiThread(new Runnable() { //在主线程上计算音量
            @Override public void run() {
                if (mode == 1) {
                    calculateVolume(chunk);
                }
            }
        });

    }

    /**
     * Decodes little-endian 16-bit samples, averages their absolute values, converts the ratio to
     * decibels, adds DB_OFFSET and scales by 0.25; a mean of 3276 gives about 0.1, then -20 dB,
     * then 70.3, and returns 17. An odd trailing byte is dropped by the length / 2, and an
     * all-zero buffer gives log10(0), which is -Infinity and casts to Integer.MIN_VALUE.
     */
    private int calculateVolume(byte[] audioData) {
        short[] shorts = new short[audioData.length / 2];
        // to turn bytes to shorts as either big endian or little endian.
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

        if (shorts.length > 0) {
            // An int is enough because each term is at most 32768, so it holds over sixty thousand
            // full-scale samples.
            int sum = 0;
            for (short s : shorts)
            {
                sum += Math.abs(s);
            }
            // sum / shorts.length is integer division, so the mean is truncated before it is
            // divided by the float.
            double amplitude = sum / shorts.length / MAX_PCM_AMPLITUDE;
            return (int)((20.0 * Math.log10(amplitude) + DB_OFFSET) * 0.25);
        } else {
            return 0;
        }
    }


    //初始化，创建默认消息
    private List<ChatMessage> createInitialMessages() {
        // The list opens with one received message whose content is empty; messages is created
        // lazily on this first call.
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.setContent("");
        chatMsg.setType(ChatMessage.TYPE_RECEIVED);
        if(messages == null){
            messages = new ArrayList<>();
        }
        messages.add(chatMsg);
        return messages;
    }

    private int errorCode = ErrorCode.SUCCESS;

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // 根据音量更新录音图标的等级
            int amplitude = (i * 8000 / 100) + 5000;
            if(recordingIcon != null) {
                // setLevel returns true only when the level changed, so the redraw is requested
                // only then.
                if (recordingIcon.getDrawable().setLevel(amplitude)) {
                    recordingIcon.getDrawable().invalidateSelf();
                }
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            Log.d(TAG, recognizerResult.getResultString());
            // The flag was set in configureRecognizer before this session started, and it selects
            // the handler for every result.
            if(translateEnabled){
                handleTranslateResult(recognizerResult);
            } else{
                handleResult(recognizerResult);
            }
        }

        @Override
        public void onError(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private void startListening(){ //开始监听
        // 移动数据分析，收集开始听写事件
        FlowerCollector.onEvent(getActivity(), "iat_recognize");
        //设置参数
        configureRecognizer();
        // Any code other than SUCCESS shows a toast, and no recognizer callbacks follow for that
        // press.
        errorCode = recognizer.startListening(recognizerListener);
        if (errorCode != ErrorCode.SUCCESS) {
            showToast("");
        }
    }

    public void configureRecognizer() {

        // 清空参数
        recognizer.setParameter("params", null);

        // 设置听写引擎
        recognizer.setParameter("engine_type", engineType);

        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");

        // Reread from preferences on each press; when set, it adds the translation parameters
        // below and routes results to handleTranslateResult.
        translateEnabled = mSharedPreferences.getBoolean("translate", false);
        if( translateEnabled ){
            Log.i( TAG, "translate enable" );
            recognizer.setParameter( "", "1" );
            recognizer.setParameter( "addcap", "translate" );
            recognizer.setParameter( "", "its" );
        }

        // 设置语言
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // Both branches set language and accent; only the accent differs, null in one and the
        // stored preference in the other.
        if (lag.equals("")) {
            recognizer.setParameter("language", "");
            // 设置语言区域
            recognizer.setParameter("accent", null);
            if( translateEnabled ){
                recognizer.setParameter( "orilang", "" );
                recognizer.setParameter( "translang", "" );
            }
        } else {
            recognizer.setParameter("language", "");
            recognizer.setParameter("accent", lag);
            if( translateEnabled ){
                recognizer.setParameter( "orilang", "" );
                recognizer.setParameter( "translang", "" );
            }
        }
        // Preference values are passed as strings, falling back to "4000", "1000" and "0" when
        // nothing is stored.
        recognizer.setParameter("", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        recognizer.setParameter("", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        recognizer.setParameter("", mSharedPreferences.getString("iat_punc_preference", "0"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("audio_format","wav");
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"");
    }

    private void handleResult(RecognizerResult recognizerResult) {
        // The text is extracted by ChatAssistant.parseText; an empty result adds nothing, and
        // anything else takes the same sent-message path as typed input.
        String text = ChatAssistant.parseText(recognizerResult.getResultString());
        try {
            new JSONObject(recognizerResult.getResultString()).optString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(text)){
            return;
        }
        ChatMessage msg = new ChatMessage();
        msg.setType(ChatMessage.TYPE_SENT);
        msg.setContent(text);
        appendMessage(msg, true);
        assistant.sendText(text);
    }

    private void handleTranslateResult(RecognizerResult recognizerResult) {
        // Both fields must parse as non-empty, or the user is told to check that translation is
        // enabled.
        String parsedFirst = ChatAssistant.parseField(recognizerResult.getResultString(),"");
        String parsedSecond = ChatAssistant.parseField(recognizerResult.getResultString(),"");
        if(TextUtils.isEmpty(parsedFirst) || TextUtils.isEmpty(parsedSecond)){
            showToast("解析结果失败，请确认是否已开通翻译功能。");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel ends any running session before destroy frees the recognizer.
        if( null != recognizer ){
            recognizer.cancel();
            recognizer.destroy();
        }
    }
    @Override
    public void onPause() {
        // 开放统计 移动数据统计分析
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(getActivity());
        super.onPause();
    }

    public void appendMessage(ChatMessage chatMessage, boolean animate){
        if(chatMessage != null){
            // beforeAddMessage is called before each add; a null message adds nothing but still
            // scrolls to the last item.
            adapter.beforeAddMessage();
            adapter.addMessage(chatMessage);
        }
        if(animate){
            // The 200 ms delay lets the new item be laid out before the smooth scroll targets
            // position getItemCount() - 1; new Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //延时滚动到最后一条消息
                    binding.chatList.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }, 200);
        }else{
            binding.chatList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Shows text as a received message with an animated scroll, the same way onMessage shows
     * replies.
     */
    public void addTextMessage(String message){// 添加一条文本消息
        ChatMessage msg = new ChatMessage();
        msg.setType(ChatMessage.TYPE_RECEIVED);
        msg.setContent(message);
        appendMessage(msg, true);
    }

    //重置对话
    public void resetChat() {
        // Resets only the assistant session; the messages already in the list stay.
        assistant.reset();
    }
}
