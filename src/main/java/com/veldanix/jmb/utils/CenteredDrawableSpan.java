/*
 * Places a drawable on a text line so its vertical middle matches the middle of the font. getSize
 * enlarges the line metrics when the drawable is taller than the font, and draw shifts the
 * drawable to that middle.
 */
package com.veldanix.jmb.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片 span（图标须已设置 bounds）。
 */
public class CenteredDrawableSpan extends ImageSpan {

    public CenteredDrawableSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drawableHeight = rect.height();
            // Example: ascent -28 and descent 7 give a font height of 35 and a middle at -11; a 50
            // pixel drawable widens the line to ascent -36 and descent 14.
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = Math.min(pfm.ascent, centerY - drawableHeight / 2);
            fm.descent = Math.max(pfm.descent, centerY + drawableHeight / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is rect.right, which equals the drawable's width only when its bounds start at
        // 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline, so y plus half of descent plus ascent is the font's middle; the
        // drawable's top goes half its height above that. save and restore keep the translation
        // from affecting later drawing.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
