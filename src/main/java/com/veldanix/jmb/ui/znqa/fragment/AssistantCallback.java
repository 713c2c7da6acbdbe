package com.veldanix.jmb.ui.znqa.fragment;

import android.app.Activity;

import com.veldanix.jmb.ui.znqa.view.ChatMessage;

/**
 * 把助手的回答包装成聊天消息，在主线程交给界面
 */
public class AssistantCallback {

    private final Activity activity;
    private MessageSink sink;

    public AssistantCallback(Activity activity) {
        this.activity = activity;
    }

    void setMessageSink(MessageSink sink) {
        this.sink = sink;
    }

    public void onAnswer(String answer) {
        final ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.TYPE_RECEIVED);
        message.setContent(answer);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sink != null) {
                    sink.onMessage(message);
                }
            }
        });
    }
}
