/*
 * Edit text that stops a scrolling parent from stealing drags while its own text can scroll, then
 * hands interception back when the touch ends.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 可在 ScrollView 中滚动自身内容的输入框：内容超出高度时，触摸滑动交给输入框处理
 */
public class EditTextWithScrollView extends AppCompatEditText {

    public EditTextWithScrollView(Context context) {
        super(context);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims the touch only when there is content above or below to scroll to; otherwise the
        // parent scrolls as usual.
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Released on up or cancel, so the next touch starts with the parent free to
                // intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
