/*
 * Draws multi-line text justified to both edges by taking over onDraw. It uses the TextView's own
 * Layout only to find where lines break, then paints each line itself with the view's paint. Lines
 * that end a paragraph, or hold fewer than two characters, are drawn left-aligned. Every other
 * line has its leftover width shared evenly between its characters. setNeedLeft(true), a missing
 * layout or empty text hands drawing back to the plain TextView.
 */
package com.veldanix.jmb.ui.inquiry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 两端对齐的多行文本：除每段最后一行外，字间距拉开铺满整行；setNeedLeft(true) 时按普通左对齐显示.
 */
public class JustifyTextView extends AppCompatTextView {

    /**
     * When true the text is drawn left-aligned as a plain TextView does.
     */
    private boolean needLeft = false;

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedLeft(boolean needLeft) {
        this.needLeft = needLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CharSequence text = getText();
        if (needLeft || layout == null || text == null || text.length() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Drawing through canvas.drawText bypasses TextView's own colour handling, so the current
        // state colour is copied onto the paint first.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // The first baseline is taken as top padding plus text size, and each later line moves
        // down by getLineHeight().
        float lineY = getPaddingTop() + getTextSize();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.subSequence(lineStart, lineEnd).toString();
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String drawn = line.replace("\n", "");
            if (lastOfParagraph || drawn.length() < 2) {
                canvas.drawText(drawn, getPaddingLeft(), lineY, paint);
            } else {
                float lineWidth = paint.measureText(drawn);
                // Example: viewWidth 300, line width 270 and 7 characters give gap = 30 / 6 = 5,
                // added after every character so the last one ends at the right edge.
                float gap = (viewWidth - lineWidth) / (drawn.length() - 1);
                float x = getPaddingLeft();
                for (int k = 0; k < drawn.length(); k++) {
                    String c = String.valueOf(drawn.charAt(k));
                    canvas.drawText(c, x, lineY, paint);
                    x += paint.measureText(c) + gap;
                }
            }
            lineY += getLineHeight();
        }
    }
}
