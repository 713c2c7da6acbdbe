/*
 * A GridView measured at full content height. onMeasure swaps the height spec for AT_MOST at
 * Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold, so all rows are laid out
 * instead of being bounded by the parent.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BtnsGridView extends GridView {
    public BtnsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public BtnsGridView(Context context) {
        super(context);
    }
    public BtnsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
