/*
 * Draws an ID-card viewfinder over the preview. A translucent mask covers everything outside the
 * frame rectangle, and a 4 px green outline marks the frame itself. The frame is the one passed to
 * setPreviewSize, or is computed from the view size at draw time when none was given.
 */
package com.veldanix.cid_ocr_library.cid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框：在相机预览上画出身份证放置区域（按预览尺寸的比例居中）。
 */
public final class ViewfinderView2 extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private Rect frame;

    public ViewfinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#60000000"));
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
    }

    /**
     * 预览尺寸变化后重画；frame 为取景框位置，为 null 时按身份证比例在视图中居中
     */
    public void setPreviewSize(int width, int height, Rect frame) {
        // width and height are not stored; only frame is kept, and null switches back to the
        // computed frame.
        this.frame = frame;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    private Rect getFrame() {
        if (frame != null) {
            return frame;
        }
        int width = getWidth();
        int height = getHeight();
        // 身份证宽高比约 1.58
        int frameWidth = width * 4 / 5;
        int frameHeight = (int) (frameWidth / 1.58f);
        // Caps the height at 80% of the view and derives the width again. For a 1000x600 view,
        // 800/1.58 = 506 exceeds 480, so the frame becomes 758x480 at left 121, top 60.
        if (frameHeight > height * 4 / 5) {
            frameHeight = height * 4 / 5;
            frameWidth = (int) (frameHeight * 1.58f);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFrame();
        int width = getWidth();
        int height = getHeight();
        // These four rectangles cover the area outside the frame without overlapping. The strips
        // above and below are full width, and the side strips span only rect.top to rect.bottom,
        // so no pixel is darkened twice.
        canvas.drawRect(0, 0, width, rect.top, maskPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, maskPaint);
        canvas.drawRect(0, rect.bottom, width, height, maskPaint);
        canvas.drawRect(rect, framePaint);
    }
}
