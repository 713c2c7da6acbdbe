/*
 * Stand-in for RoundLinearLayout of the RoundCorners library (com.kproduce.roundcorners), which cannot be had
 * here: a plain LinearLayout whose background is a rounded rectangle with an optional stroke, drawn by a
 * GradientDrawable. Only the members the app calls exist.
 */
package com.kproduce.roundcorners;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class RoundLinearLayout extends android.widget.LinearLayout {

    private final GradientDrawable shape = new GradientDrawable();
    private float radius;
    private int strokeWidth;
    private int strokeColor;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            shape.setColor(((ColorDrawable) bg).getColor());
            shape.setCornerRadius(radius);
            super.setBackground(shape);
        }
    }

    private void apply() {
        shape.setCornerRadius(radius);
        shape.setStroke(strokeWidth, strokeColor);
        super.setBackground(shape);
    }

    @Override
    public void setBackgroundColor(int color) {
        shape.setColor(color);
        apply();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        apply();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = Math.round(width);
        apply();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        apply();
    }
}
