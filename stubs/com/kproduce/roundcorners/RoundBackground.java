/*
 * Part of the stand-in for the RoundCorners library (com.kproduce.roundcorners), which cannot be had here:
 * the rounded background with an optional stroke that RoundButton, RoundTextView and RoundLinearLayout draw.
 */
package com.kproduce.roundcorners;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

class RoundBackground {

    private final GradientDrawable shape = new GradientDrawable();
    private final View view;
    private int strokeWidth;
    private int strokeColor;

    /** Takes over the view's plain colour background, as a rounded rectangle. */
    RoundBackground(View view) {
        this.view = view;
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                view.getResources().getDisplayMetrics()));
        if (view.getBackground() instanceof ColorDrawable) {
            setColor(((ColorDrawable) view.getBackground()).getColor());
        }
    }

    void setColor(int color) {
        shape.setColor(color);
        view.setBackground(shape);
    }

    void setStrokeWidth(float width) {
        strokeWidth = Math.round(width);
        shape.setStroke(strokeWidth, strokeColor);
        view.setBackground(shape);
    }

    void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke(strokeWidth, strokeColor);
        view.setBackground(shape);
    }
}
