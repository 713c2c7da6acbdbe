/*
 * Subclass that adds nothing to the Material TabLayout; every constructor passes straight through,
 * so layouts can name this class and keep the library's behavior.
 */
package com.veldanix.jmb.ui.main.home.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用内使用的TabLayout，与Material的TabLayout相同（Tab、OnTabSelectedListener等沿用其定义）。
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
