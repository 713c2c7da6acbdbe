/*
 * Adds up the per-character widths of a string measured with the given paint, truncating to int at
 * each step so fractions are lost: widths 2.6 and 2.6 give 4, not 5.
 */
package com.veldanix.jmb.ui.main.view;

import android.graphics.Paint;

public class TextWidthUtils {
    public static int measureTextWidth(Paint paint, String str){
        int width = 0;
        int len = str.length();
        float[] widths = new float[len];
        paint.getTextWidths(str, widths);
        for(int j=0; j<len; j++){
            width = (int) (width + widths[j]);
        }
        return width;
    }

}
