/*
 * A single-line text view that scrolls its text as a marquee even without focus. Setup turns on
 * selection, a single line and marquee ellipsizing, with a repeat limit of Integer.MAX_VALUE, and
 * isFocused always reports true so the scrolling keeps running.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
        this.initMarquee();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initMarquee();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initMarquee();
    }

    private void initMarquee() {
        this.setSelected(true);
        this.setSingleLine(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setMarqueeRepeatLimit(Integer.MAX_VALUE);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Reports no horizontal scrolling in either direction, so parents never see the marquee text
     * as scrollable content.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

}
