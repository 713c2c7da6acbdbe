/*
 * An ImageView that draws its drawable as a centre-cropped circle, with an optional stroked ring
 * at the rim. Each draw turns the drawable into a bitmap with toBitmap, then paints that bitmap
 * through a BitmapShader. The shader matrix scales and centres the bitmap inside the padded
 * content area. If there is no drawable or no room, drawing falls back to the plain ImageView.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：图片按中心裁剪成圆形，可加一圈边框。
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Border thickness in pixels. The picture circle shrinks by this amount so the ring sits
     * inside the view.
     */
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With nothing to draw or zero content size, the normal ImageView drawing is used instead
        // of the circle.
        if (bitmap == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the shorter side. For example, a 120x80 content area gives a radius of
        // 40.
        float radius = Math.min(width, height) / 2f;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two ratios makes the bitmap cover the whole circle, and the overflow
        // is cropped. For a 200x100 bitmap and a radius of 50, the scale is max(100/200, 100/100)
        // = 1.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle. In the example above, the x offset is cx - 100,
        // so 50 px are cut from each side.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // The same shader paint fills the circle. The picture ends where the border's inner edge
        // begins.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path. A radius of radius - borderWidth/2 therefore puts
            // the ring exactly between radius - borderWidth and radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A ColorDrawable has no intrinsic size. A 2x2 bitmap of its colour is enough because the
        // shader clamps edge pixels outward.
        int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size are rendered at the view size, and at least 1x1 so
        // createBitmap gets a valid size.
        if (w <= 0 || h <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
