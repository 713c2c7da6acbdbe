/*
 * An ImageView that zooms by scaling the whole view with setScaleX/setScaleY rather than an image
 * matrix. Every touch goes to a ScaleGestureDetector for pinch and a GestureDetector for taps.
 * Both feed setScale, which clamps to 1–3. While the view is zoomed in, it asks its parent not to
 * intercept, so a surrounding pager does not steal drags.
 */
package com.veldanix.jmb.ui.main.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的图片 view：双指缩放（1～3 倍），双击在原始大小与 2 倍之间切换，单击回调 OnPhotoTapListener。
 */
public class PhotoView extends AppCompatImageView {

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置在 view 宽度中的比例（0～1）
         * @param y 点击位置在 view 高度中的比例（0～1）
         */
        void onPhotoTap(ImageView view, float x, float y);
    }

    private static final float MIN_SCALE = 1F;
    private static final float MID_SCALE = 2F;
    private static final float MAX_SCALE = 3F;

    private OnPhotoTapListener photoTapListener;
    /**
     * The current zoom shared by both detectors. It always stays within MIN_SCALE..MAX_SCALE
     * because every change goes through setScale.
     */
    private float scale = MIN_SCALE;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    // The tap position is divided by the view size. A tap at (270, 480) on a
                    // 540x960 view reports (0.5, 0.5).
                    photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below 2 jumps to 2, and anything at 2 or above returns to 1. So 1.4
                // becomes 2, and 2.6 becomes 1.
                setScale(scale < MID_SCALE ? MID_SCALE : MIN_SCALE);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch is applied incrementally. At scale 2 with a factor of 1.1, the new value
                // is 2.2; repeated factors stop at 3.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setScale(float newScale) {
        // Clamps before storing. For example, 0.7 becomes 1 and 3.5 becomes 3.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        // The view scales about its pivot, which by default is its centre.
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // At scale 1 nothing is requested, so the parent pager can still swipe between pictures.
        if (scale > MIN_SCALE && getParent() != null) {
            // 放大时不让外层的 ViewPager 拦截滑动
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }
}
