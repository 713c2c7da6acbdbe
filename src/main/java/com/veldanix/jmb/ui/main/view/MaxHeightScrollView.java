/*
 * Scroll view whose height grows with its content up to maxHeight and then stops, leaving the rest
 * to scroll.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;

/**
 * 最大高度限制的scrollview
 */
public class MaxHeightScrollView extends ScrollView {


    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // Without an XML value, the limit is 70% of AppDroid's displayHeight, e.g. 2000 gives 1400px.
        maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightScrollView_mhs_maxHeight,
               (int) (AppDroid.getInstance().displayHeight * 0.7));//默认为视觉高度的70%
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined: with maxHeight 1400 the view may
        // measure up to 1400px even if the parent offered 500, and shorter content keeps its own
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight,
                MeasureSpec.AT_MOST));
    }
}
