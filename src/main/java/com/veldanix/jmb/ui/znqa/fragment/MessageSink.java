package com.veldanix.jmb.ui.znqa.fragment;

import com.veldanix.jmb.ui.znqa.view.ChatMessage;

/**
 * 接收助手回答的界面
 */
public interface MessageSink {
    void onMessage(ChatMessage message);
}
