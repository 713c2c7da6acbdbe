/*
 * Stand-in for RoundLinearLayout of the RoundCorners library (com.kproduce.roundcorners), which cannot be had
 * here: a plain LinearLayout whose background is a rounded rectangle (RoundBackground).
 * Only the members the app calls exist.
 */
package com.kproduce.roundcorners;

import android.content.Context;
import android.util.AttributeSet;

public class RoundLinearLayout extends android.widget.LinearLayout {

    private final RoundBackground round;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        round = new RoundBackground(this);
    }

    @Override
    public void setBackgroundColor(int color) {
        round.setColor(color);
    }
}
