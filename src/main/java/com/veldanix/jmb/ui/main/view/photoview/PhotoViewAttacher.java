/*
 * Attaches zoom, pan and tap handling to an existing ImageView by switching it to matrix scaling
 * and taking over its touch listener. The drawn matrix is always baseMatrix followed by
 * suppMatrix. baseMatrix fits the drawable into the view (recomputed in update), and suppMatrix
 * holds the user's zoom and pan (changed by the gesture callbacks). Every change ends in
 * applyMatrix, which combines the two and pushes the result to the view. getScale and
 * getDisplayRect read this state back, for the zoom limits and to map taps onto the picture.
 */
package com.veldanix.jmb.ui.main.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinch zooms, double tap toggles
 * between fitted and 2x, a drag moves the zoomed picture, and a single tap on the picture is
 * reported with its relative position (0..1).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * Fits the drawable into the view. It is rebuilt by update and never changed by gestures.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, in view coordinates. It holds only uniform scales and translations.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix holding base and supp combined. It is also used to map the drawable bounds
     * for tap hit-tests.
     */
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        // setImageMatrix only takes effect in MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    // The tap position is made relative to the picture's on-screen rectangle. On a
                    // rect of left 0, top 100, 400x200, a tap at (100, 200) reports (0.25, 0.5).
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    } else {
                        // Taps outside the picture, or with no drawable, are still reported but
                        // with -1, -1.
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, -1f, -1f);
                    }
                }
                // Single taps are consumed even when no listener is set.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A small tolerance treats a scale that is only float-noise above 1 as unzoomed.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    // Zooms 2x around the tapped point, so that point stays under the finger.
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only while zoomed. The negated distances move the picture with the
                // finger.
                if (getScale() > 1.01f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is adjusted so the result lands exactly on a limit. At scale 2.8 with
                // a factor of 1.2, the target 3.36 exceeds 3, so the factor becomes 3/2.8 ≈ 1.071
                // and the scale ends at 3.
                float target = getScale() * factor;
                if (target < 1f) {
                    factor = 1f / getScale();
                } else if (target > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // The initial fit. If the view has no size yet, update defers itself with a post.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * Fits the current picture to the view again; call it after the picture has changed.
     */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // Zero or missing sizes leave baseMatrix as identity, so the picture is drawn unscaled.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly and centres the picture. A 400x200 drawable in a 200x300
            // view gets scale 0.5 and ends up as 200x100 at y = 100.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        } else if (drawable != null && (viewWidth <= 0 || viewHeight <= 0)) {
            // not laid out yet: fit once the view has its size
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                        update();
                    }
                }
            });
        }
        // Runs in every branch, so a reset zoom is shown even when the fit could not be computed.
        applyMatrix();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads only the x scale of suppMatrix, which is the zoom relative to the fitted size.
        // This works because suppMatrix is only ever scaled uniformly.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the last applied matrix, giving where the
        // picture currently sits in the view.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void applyMatrix() {
        // Base first, then supp, so the user's zoom and pan act on the already-fitted picture in
        // view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event so the detectors always see complete gestures.
        return true;
    }
}
