/*
 * Shows placeholder and error drawables shrunk to a fraction of the view's size and centered. When
 * the real image arrives, it restores the view's original scale type and clears the background.
 * Load start and failure store the drawable and wait for Glide to measure the view. The size
 * callback then either re-applies a resource already received or scales the pending drawable
 * through fitToSize.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

public class ScaledImageTarget extends DrawableImageViewTarget {
    /**
     * Scale type captured at construction and restored for the loaded image, since fitToSize
     * switches the view to CENTER_INSIDE.
     */
    ImageView.ScaleType scaleType;

    float sizeFactor = 0.4f;

    int backgroundRes;

    /**
     * Last loaded image; it is never cleared, so once it is set the size callback shows it instead
     * of a later placeholder.
     */
    Drawable resource;

    Drawable drawable;

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        showResource(resource, transition);
    }
    
    public ScaledImageTarget(ImageView imageView, float sizeFactor, int backgroundRes) {
        super(imageView);
        scaleType = imageView.getScaleType();

        // Negative values, including the -1 passed by the shorter constructors, keep the default
        // of 0.4.
        if (sizeFactor >= 0) {
            this.sizeFactor = sizeFactor;
        }

        this.backgroundRes = backgroundRes;
    }

    public ScaledImageTarget(ImageView imageView) {
        this(imageView, -1, -1);
    }

    public ScaledImageTarget(ImageView imageView, float sizeFactor) {
        this(imageView, sizeFactor, -1);
    }

    public ScaledImageTarget(ImageView imageView, int backgroundRes) {
        this(imageView, -1, backgroundRes);
    }

    SizeReadyCallback sizeReadyCallback = new SizeReadyCallback() {
        @Override
        public void onSizeReady(int width, int height) {
            if (resource != null) {
                setResource(resource);
            } else {
                fitToSize(width, height);
            }
        }
    };

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Passing null makes the base class clear the view instead of showing the placeholder at
        // full size; fitToSize shows the placeholder once the view size is known.
        super.onLoadStarted(null);
        setPendingDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(null);
        setPendingDrawable(errorDrawable);
    }

    public void showResource(Drawable resource, Transition<? super Drawable> transition) {
        this.resource = resource;
        ImageView imageView = getView();
        // Undoes the background and CENTER_INSIDE that fitToSize applied before the base class
        // displays the resource.
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(scaleType);
        super.onResourceReady(resource, transition);
    }

    // Shrinks the pending drawable so its larger side stays within sizeFactor of the view's shorter side.
    public void fitToSize(int width, int height) {

        ImageView imageView = getView();

        // A backgroundRes of -1, the default in the shorter constructors, leaves the background
        // as it is.
        if (backgroundRes != -1) {
            imageView.setBackgroundResource(backgroundRes);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Drawable img = drawable;
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();

        // Stays -1 when the drawable already fits or reports no intrinsic size (-1), so such
        // drawables are shown unscaled.
        float factor = -1;

        // Worked case: a 1000x500 view with sizeFactor 0.4 and a 300x300 drawable takes this
        // branch; 300 exceeds 0.4*500=200, so factor is 200/300 and the drawable is redrawn at
        // 200x200.
        if (width > height) {
            if (h > sizeFactor * height) {
                factor = height * sizeFactor / h;
            }

        } else {
            if (w > sizeFactor * width) {
                factor = width * sizeFactor / w;
            }
        }

        if (factor != -1) {
            img = scaleDrawable(img,(int)(factor * w),(int)(factor * h));
            imageView.setImageDrawable(img);
        } else {
            imageView.setImageDrawable(img);
        }
      
    }

    void setPendingDrawable(Drawable placeholder) {
        // A null drawable leaves the view as the base class left it and skips the size request.
        if (placeholder == null)
            return;
        drawable = placeholder;
        getSize(sizeReadyCallback);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, half the memory of ARGB_8888, since they need no alpha
        // channel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's own bounds to its intrinsic size, and those bounds stay in effect
        // after this call.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    static Drawable scaleDrawable(Drawable drawable,int w, int h){
        int oldWidht = drawable.getIntrinsicWidth();
        int oldHeight = drawable.getIntrinsicHeight();

        Bitmap icon = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / oldWidht);
        float scaleHeight = ((float)h / oldHeight);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(icon, 0, 0, oldWidht, oldHeight, matrix, true);
        return new BitmapDrawable(scaledBitmap);
    }

    public static Bitmap circleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int border = 20;
        int pic_with;

        if (bitmap.getWidth() < bitmap.getHeight()) {
            pic_with = bitmap.getWidth();
        } else {
            pic_with = bitmap.getHeight();
        }
        int outer_with = pic_with + border;

        // Keeps the top-left square of side min(width, height), so the bottom or right of a
        // non-square bitmap is cut off; a 100x80 input gives an 80x80 crop inside a 100x100
        // result.
        Bitmap sbmp = Bitmap.createBitmap(bitmap, 0, 0, pic_with, pic_with);

        Bitmap myBitmap = Bitmap.createBitmap(outer_with, outer_with, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        myCanvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        myCanvas.drawBitmap(sbmp, border / 2, border / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // With DST_ATOP and an opaque white source, opaque pixels of the bitmap keep their colour,
        // and uncovered pixels, including the 10-pixel frame, turn white.
        myCanvas.drawRect(new RectF(0, 0, pic_with + border, pic_with + border), paint);

        return myBitmap;
    }
}
