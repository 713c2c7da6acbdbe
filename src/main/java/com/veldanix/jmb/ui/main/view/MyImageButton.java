/*
 * Image button that can also paint a text string over its image, in a color chosen with setColor.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class MyImageButton extends AppCompatImageButton {

    private String text;
    private int color;

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = null;
    }

    public void setText(String txt) {
        text = txt;
    }

    public String getText() {
        return text;
    }

    public void setColor(int c) {
        color = c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) return;
        Paint text_paint = new Paint();
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setColor(color);
        // With center alignment the text is centered on x = 15 with its baseline at y = 20, in
        // pixels, whatever the button's size. color stays 0, fully transparent, until setColor is
        // called, and setText does not invalidate, so new text shows at the next redraw.
        canvas.drawText(text,15,20,text_paint);

    }
}
