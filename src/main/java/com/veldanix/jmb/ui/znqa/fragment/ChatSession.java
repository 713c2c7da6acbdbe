package com.veldanix.jmb.ui.znqa.fragment;

import android.content.Context;

import com.veldanix.jmb.ui.znqa.ChatAssistant;

/**
 * 智能问答会话：一个应用内只有一个会话，所以成员都是静态的。
 * 用户的文字交给 ChatAssistant 回答，回答经 AssistantCallback 回到界面。
 */
public class ChatSession {

    private static AssistantCallback callback;
    private static MessageSink pendingSink;

    /**
     * 创建会话的回调
     */
    public static AssistantCallback create(AssistantCallback assistantCallback) {
        return assistantCallback;
    }

    public static void init(Context context, AssistantCallback assistantCallback) {
        callback = assistantCallback;
        if (callback != null && pendingSink != null) {
            callback.setMessageSink(pendingSink);
        }
    }

    public static void setMessageSink(MessageSink sink) {
        pendingSink = sink;
        if (callback != null) {
            callback.setMessageSink(sink);
        }
    }

    public static void sendText(String text) {
        if (callback != null) {
            callback.onAnswer(ChatAssistant.answer(text));
        }
    }

    /**
     * 重置会话
     */
    public static void reset() {
        callback = null;
        pendingSink = null;
    }
}
