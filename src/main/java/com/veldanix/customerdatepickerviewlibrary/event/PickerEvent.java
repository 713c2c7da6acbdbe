/*
 * Value posted through EventBus for a picker result: a numeric type, the chosen text and a code.
 * All three are set once in the constructor, and only type and content have getters.
 */
package com.veldanix.customerdatepickerviewlibrary.event;

/**
 * 选择器选择结果事件，通过EventBus发送
 */
public class PickerEvent {
    /**
     * 1 性别，2 职业，3 地点，4 日期
     */
    private int type;
    private String content;
    private String code;

    public PickerEvent(int type, String content, String code) {
        this.type = type;
        this.content = content;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
