/*
 * Draws a row of star characters as text and colors the first ones as lit. The star size comes
 * from the screen density at construction, onMeasure sizes the view to the star count, and onDraw
 * paints each star one starSize to the right of the one before.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 评分星星：共 starMaxNumber 颗，前 starRating 颗点亮.
 */
public class YStarView extends View {

    private static final String STAR = "★";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int starMaxNumber = 5;
    /**
     * Compared with each star index, so a fractional rating lights the next star as well: 2.5
     * lights stars 0, 1 and 2.
     */
    private float starRating = 0;
    private float starSize;

    public YStarView(Context context) {
        this(context, null);
    }

    public YStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 dp converted to pixels; it is both the text size and the step between stars.
        starSize = 18 * context.getResources().getDisplayMetrics().density;
        paint.setTextSize(starSize);
    }

    public void setStarMaxNumber(int starMaxNumber) {
        // Negative counts become zero; requestLayout is needed because the measured width depends
        // on the count.
        this.starMaxNumber = Math.max(0, starMaxNumber);
        requestLayout();
        invalidate();
    }

    public void setStarRating(float starRating) {
        this.starRating = starRating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (starSize * starMaxNumber) + getPaddingLeft() + getPaddingRight();
        // Height is 1.3 star sizes plus padding, leaving room below the text baseline.
        int height = (int) (starSize * 1.3f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft();
        // drawText takes the baseline, so y is one star size below the top padding.
        float y = getPaddingTop() + starSize;
        for (int i = 0; i < starMaxNumber; i++) {
            paint.setColor(i < starRating ? Color.parseColor("#FFB300") : Color.parseColor("#DDDDDD"));
            canvas.drawText(STAR, x, y, paint);
            x += starSize;
        }
    }
}
