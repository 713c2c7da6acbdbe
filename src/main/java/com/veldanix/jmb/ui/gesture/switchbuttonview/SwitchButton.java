/*
 * Draws a pill-shaped on/off toggle on top of a CompoundButton, which supplies click toggling and
 * the checked state. The listener is kept in a field as well as in the superclass, so
 * setChecked(checked, false) can detach it for one change and then restore it. setCheckedState
 * simply forwards to that method.
 */
package com.veldanix.jmb.ui.gesture.switchbuttonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，setChecked(checked, notify) 可在不通知监听器的情况下改变状态
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#2A85FF");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Copy of the listener, used to reinstate it after a silent change.
     */
    private OnCheckedChangeListener checkedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        // Removes the default check mark and background so that only the shapes from onDraw show.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * @param notify 为false时只改变显示状态，不回调监听器
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // The superclass sees no listener during this change, so no callback fires; the saved copy
        // is restored right after.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setCheckedState(boolean checked, boolean notify) {
        setChecked(checked, notify);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51x31 dp, adjusted by resolveSize to the parent's constraints.
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height makes both ends fully round.
        float radius = height / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb leaves a margin of height/15 inside the track; for example, height 30 gives
        // radius 15 and thumb radius 13.
        float thumbRadius = radius - height / 15f;
        // The thumb center sits one radius in from the right edge when checked, and from the left
        // edge otherwise.
        float cx = isChecked() ? width - radius : radius;
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }
}
