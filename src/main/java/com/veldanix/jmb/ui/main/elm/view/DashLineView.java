/*
 * Draws one vertical dashed line from the top of the view to its measured height at x = 0. The
 * constructor builds the paint once (colour, 2dp stroke, dash pattern), and onDraw reuses it on
 * every draw.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.veldanix.jmb.utils.DensityUtil2;

public class DashLineView extends View {
    private Paint paint;
    public DashLineView(Context context, @Nullable AttributeSet attrs) {
        // The XML inflation constructor passes 0 as defStyleAttr, so the paint setup lives only in
        // the three-argument constructor.
        this(context, attrs, 0);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);       //打开抗锯齿
        paint.setColor(Color.parseColor("#4A56C1"));
        paint.setStrokeWidth(DensityUtil2.dip2px(context, 2.0F));
        // The pattern is 10 pixels on and 5 pixels off, in raw pixels rather than dp. Phase 0
        // starts the line with a dash at the top.
        PathEffect effects = new DashPathEffect(new float[]{10,5},0);
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sets a software layer on every draw, before the line is drawn with the dash effect.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用软件绘制图层
        canvas.drawLine(0,0,0,getMeasuredHeight(),paint);
        super.onDraw(canvas);
    }
}
