/*
 * Stand-in for RoundButton of the RoundCorners library (com.kproduce.roundcorners), which cannot be had
 * here: a plain Button whose background is a rounded rectangle (RoundBackground).
 * Only the members the app calls exist.
 */
package com.kproduce.roundcorners;

import android.content.Context;
import android.util.AttributeSet;

public class RoundButton extends android.widget.Button {

    private final RoundBackground round;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        round = new RoundBackground(this);
    }

    @Override
    public void setBackgroundColor(int color) {
        round.setColor(color);
    }
}
