/*
 * A BadgeView that stays visible with empty text and zero padding, so only its round background
 * shows as a dot.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jauker.widget.BadgeView;

/**
 * 成人接种的提示小圆点：没有数字，只显示一个圆形背景。
 */
public class CrjzBadgeView extends BadgeView {

    public CrjzBadgeView(Context context) {
        this(context, null);
    }

    public CrjzBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHideOnNull(false);
        setText("");
        setPadding(0, 0, 0, 0);
    }
}
