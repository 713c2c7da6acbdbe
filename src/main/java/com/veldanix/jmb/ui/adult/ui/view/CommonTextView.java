/*
 * TextView that applies 1.2 times line spacing in every constructor.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提示内容文本控件（多行说明文字），行距略放宽以便阅读。
 */
public class CommonTextView extends TextView {

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Extra spacing is 0 and the multiplier 1.2, so a 20px line becomes 24px.
        setLineSpacing(0, 1.2f);
    }
}
