package com.veldanix.jmb.ui.znqa.view;

/**
 * 智能问答的一条消息
 */
public class ChatMessage {

    /** 助手的回答 */
    public static final int TYPE_RECEIVED = 1;
    /** 用户发送的内容 */
    public static final int TYPE_SENT = 2;

    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
