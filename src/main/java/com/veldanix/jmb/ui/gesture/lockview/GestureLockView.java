/*
 * Draws a 3x3 grid of points and turns a touch drag into a key string. Touch events add points
 * through selectAt, and onDraw renders the circles, a path through the chosen centers, and a
 * trailing segment to the finger. On lift, finishGesture builds the key and compares it with the
 * key from setKey, where no key means success. It then reports to the listener and schedules
 * clearRunnable to wipe the drawing after 500 ms. Centers and radius come from onSizeChanged, and
 * selected, finished and error are the state shared between touch handling and drawing.
 */
package com.veldanix.jmb.ui.gesture.lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图。手指抬起时回调 OnGestureFinishListener：
 * 设置了密码(setKey)时比较绘制结果与密码；未设置时视为录入，总是成功。
 * 密码为依次连接的点的序号(0-8)组成的字符串。
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void onGestureFinish(boolean success, String key);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#2A85FF");
    private static final int COLOR_ERROR = Color.parseColor("#FF2525");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Centers of the nine points, indexed 0-8 row by row and filled in onSizeChanged.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float pointRadius;
    /**
     * Indices in the order they were connected; no index appears twice because every add is
     * guarded by contains.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Last finger position for the trailing segment; -1 means none yet, which onDraw tests with
     * touchX >= 0.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Set once the gesture is reported; it blocks further move and up handling until the next down
     * calls reset.
     */
    private boolean finished;
    /**
     * Makes the selected circles and the path use the error color; it is set when the drawn key
     * does not match.
     */
    private boolean error;

    private String key;
    private OnGestureFinishListener onGestureFinishListener;

    /**
     * Posted by finishGesture so the finished pattern stays visible briefly before it is cleared.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.onGestureFinishListener = listener;
    }

    /**
     * 清除当前绘制
     */
    public void reset() {
        // Cancels a pending delayed clear, so an earlier post cannot wipe a gesture that starts
        // after this reset.
        removeCallbacks(clearRunnable);
        selected.clear();
        finished = false;
        error = false;
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Falls back to 300 dp when the width is unconstrained or zero.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is square: the side is the width, shrunk to the height when the height is
        // bounded and smaller.
        int size = width;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > 0) {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each cell is a third of the shorter side, and each center sits in the middle of its
        // cell. For example, w=h=300 gives cell 100, radius 20, and point 4 (row 1, column 1) at
        // (150, 150).
        float cell = Math.min(w, h) / 3f;
        pointRadius = cell / 5f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = cell * (i % 3) + cell / 2f;
            centerY[i] = cell * (i / 3) + cell / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineColor = error ? COLOR_ERROR : COLOR_SELECTED;
        for (int i = 0; i < 9; i++) {
            // Selected circles take the line color (blue, or red on error) and also get a filled
            // dot one third of the radius.
            boolean isSelected = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pointRadius / 10f + 1);
            paint.setColor(isSelected ? lineColor : COLOR_NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], pointRadius, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], pointRadius / 3f, paint);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < selected.size(); i++) {
            int index = selected.get(i);
            if (i == 0) {
                path.moveTo(centerX[index], centerY[index]);
            } else {
                path.lineTo(centerX[index], centerY[index]);
            }
        }
        // The trailing segment to the finger is drawn only while drawing and after a move has
        // recorded a position.
        if (!finished && touchX >= 0) {
            path.lineTo(touchX, touchY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pointRadius / 6f + 1);
        paint.setColor(lineColor);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                // Stops parent views such as scroll containers from taking over the drag once it
                // starts inside the grid.
                getParent().requestDisallowInterceptTouchEvent(true);
                selectAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (finished) {
                    break;
                }
                selectAt(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up with no point selected ends without a callback; finished prevents a second
                // report from a later cancel.
                if (finished || selected.isEmpty()) {
                    break;
                }
                finishGesture();
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture's events, even when the
        // down hit no point.
        return true;
    }

    private void selectAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            // The hit radius is 1.5 times the point radius, since 2.25 is 1.5 squared. Only the
            // first unselected point in range is taken per event.
            if (!selected.contains(i) && dx * dx + dy * dy <= pointRadius * pointRadius * 2.25f) {
                // 跨过的中间点一并选中
                if (!selected.isEmpty()) {
                    int last = selected.get(selected.size() - 1);
                    int lr = last / 3, lc = last % 3, r = i / 3, c = i % 3;
                    // A middle point exists only when both the row sum and the column sum are
                    // even, meaning the endpoints are two apart in a line. Going from 0 (0,0) to 8
                    // (2,2) adds middle (1,1) = 4, while going from 0 to 5 (1,2) has an odd column
                    // sum and adds nothing.
                    if ((lr + r) % 2 == 0 && (lc + c) % 2 == 0) {
                        int middle = (lr + r) / 2 * 3 + (lc + c) / 2;
                        if (!selected.contains(middle)) {
                            selected.add(middle);
                        }
                    }
                }
                selected.add(i);
                invalidate();
                return;
            }
        }
    }

    private void finishGesture() {
        finished = true;
        StringBuilder builder = new StringBuilder();
        for (int index : selected) {
            builder.append(index);
        }
        String drawnKey = builder.toString();
        // With no key set, every drawing succeeds, which is how recording mode works.
        boolean success = key == null || key.equals(drawnKey);
        error = !success;
        invalidate();
        // The clear is posted before the listener runs, so a listener that calls reset also
        // cancels it.
        postDelayed(clearRunnable, 500);
        if (onGestureFinishListener != null) {
            onGestureFinishListener.onGestureFinish(success, drawnKey);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending clear so it does not run after the view leaves the window.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }
}
