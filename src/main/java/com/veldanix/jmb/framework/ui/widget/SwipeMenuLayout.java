/*
 * Horizontally scrolling ViewGroup. The first visible child is laid out at the layout's full
 * width, and every other visible child is placed to its right, out of view. Touch handling turns a
 * horizontal drag into a scrollX between 0 and the total menu width, then on release snaps to
 * fully open or fully closed. onMeasure computes menuWidth, which both the touch code and openMenu
 * use as the scroll limit, so before the first measure pass openMenu does not move anything.
 */
package com.veldanix.jmb.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单布局：第一个子视图为内容，其余子视图为菜单，排在内容右侧；向左滑动露出菜单。
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * When false, both touch methods hand everything to ViewGroup, so the menu moves only through
     * openMenu and restoreView.
     */
    private boolean swipeEnable = true;
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable makes the default onTouchEvent claim ACTION_DOWN. This view therefore
        // keeps receiving the MOVE and UP events that dragging needs, even when no child takes the
        // touch.
        setClickable(true);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * 收起菜单
     */
    public void restoreView() {
        scrollTo(0, 0);
    }

    public void openMenu() {
        // Jumps straight to the open position, with no animation.
        scrollTo(menuWidth, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Reset on every pass because the menu widths are summed afresh.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = Math.max(height, child.getMeasuredHeight());
            } else {
                // Menus take their natural width and exactly the content's height. If the first
                // child is GONE, height is still 0 here, so the menus are measured at a height of
                // 0.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        // Only the content's size is reported, so the menus never widen the layout and can be
        // reached only by scrolling.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content fills the layout's own measured width, which is not always child 0's
            // measured width. The menus follow from that right edge: a 400 px layout with menus of
            // 80 and 60 places them at 400–480 and 480–540.
            int w = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + w, getMeasuredHeight());
            left += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX and lastX are set only here, so onTouchEvent depends on ACTION_DOWN having
                // passed through this method.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is compared, so a vertical movement of any length is
                // never intercepted.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops a scrolling parent from taking the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true sends this event and the later ones to onTouchEvent and
                    // cancels the touch for the child.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Repeats the slop check for touches that were never intercepted, for example when
                // no child handled ACTION_DOWN.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A finger moving left gives a positive dx and scrolls the content left. With
                // scrollX 40, menuWidth 120 and a 30 px move left, the target is 70; from 110, the
                // same move is clamped to 120.
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                int target = (int) Math.max(0, Math.min(menuWidth, getScrollX() + dx));
                scrollTo(target, 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Half-way rule with integer division: for menuWidth 120, a scrollX of 61
                    // opens the menu and 60 closes it.
                    if (getScrollX() > menuWidth / 2) {
                        openMenu();
                    } else {
                        restoreView();
                    }
                    dragging = false;
                    // A drag release is consumed here and skips super.onTouchEvent, so it does not
                    // also count as a click on this view.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
