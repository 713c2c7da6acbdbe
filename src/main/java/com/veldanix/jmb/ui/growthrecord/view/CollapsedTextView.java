/*
 * Text view that can be capped to a number of lines with an ellipsis at the end. It can show a
 * drawable on its right, and it forwards any click on itself to clickSpanListener, passing itself
 * as the view.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 可折叠的文本：折叠时最多显示 collapsedLines 行并在末尾显示展开图标，点击回调 clickSpanListener
 */
public class CollapsedTextView extends AppCompatTextView {

    /**
     * Starts unlimited; non-positive values passed to setCollapsedLines also mean unlimited.
     */
    private int collapsedLines = Integer.MAX_VALUE;
    private Drawable expandedDrawable;
    private View.OnClickListener clickSpanListener;

    public CollapsedTextView(Context context) {
        this(context, null);
    }

    public CollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's own click listener is used for forwarding, so callers set clickSpanListener
        // instead; a null listener makes clicks do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickSpanListener != null) {
                    clickSpanListener.onClick(CollapsedTextView.this);
                }
            }
        });
    }

    public void setCollapsedLines(int collapsedLines) {
        // For example, 3 caps the text at three lines, while 0 or -1 becomes Integer.MAX_VALUE.
        this.collapsedLines = collapsedLines > 0 ? collapsedLines : Integer.MAX_VALUE;
        setMaxLines(this.collapsedLines);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setExpandedDrawable(Drawable expandedDrawable) {
        this.expandedDrawable = expandedDrawable;
        if (expandedDrawable != null) {
            // Bounds must be set because setCompoundDrawables draws with the drawable's current
            // bounds rather than its intrinsic size.
            expandedDrawable.setBounds(0, 0, expandedDrawable.getIntrinsicWidth(), expandedDrawable.getIntrinsicHeight());
        }
        // Passing null removes any right drawable shown before.
        setCompoundDrawables(null, null, expandedDrawable, null);
    }

    public void setClickSpanListener(View.OnClickListener listener) {
        this.clickSpanListener = listener;
    }
}
