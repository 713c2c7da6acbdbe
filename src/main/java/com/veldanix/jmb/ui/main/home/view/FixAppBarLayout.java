/*
 * An AppBarLayout behavior that puts its own OverScroller into the private scroller field of the
 * header behavior by reflection. This lets onNestedPreScroll abort the header's running fling as
 * soon as a nested scroll starts. For non-touch nested scrolls it also stops the scrolling child
 * while the bar's top offset is 0. Touch events pass straight to the base behavior.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 类描述:替换 HeaderBehavior 的 mScroller，在嵌套预滚动时终止其惯性滚动
 */

public class FixAppBarLayout extends AppBarLayout.Behavior {
    private static final String TAG = "AppBarLayoutBehavior";

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleTouchEvent(parent, child, ev);
    }

    /**
     * Null when the no-argument constructor is used, and then no abort happens.
     */
    private OverScroller scroller; //在初始化的时候对此对象进行赋值

    /**
     * Does not install the scroller; only the XML constructor does.
     */
    public FixAppBarLayout() {
    }

    public FixAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectScroller(context);
    }

    private void injectScroller(Context context) {
        // Guards against installing a second scroller into the same field.
        if (scroller != null) {
            return;
        }

        scroller = new OverScroller(context);

        try {
            // Goes two levels up from AppBarLayout.Behavior, past the base behavior, to the header
            // behavior that declares the field.
            Class<?> clz = AppBarLayout.Behavior.class.getSuperclass().getSuperclass(); //AppBarLayout.Behavior 的父类 BaseBehavior 的父类 HeaderBehavior
            Field scrollerField = clz.getDeclaredField("scroller");
            scrollerField.setAccessible(true);
            // If the lookup or set fails, the exception is dropped and the header keeps its own
            // scroller, so the abort below no longer reaches it.
            scrollerField.set(this, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // computeScrollOffset returns true while a fling is still running, and only then is it
        // aborted.
        if (scroller != null && scroller.computeScrollOffset()) {
            scroller.abortAnimation();
        }

        // A fling from the child while the bar's top offset is 0 is stopped here.
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, type);
        }

        // The base pre-scroll still runs after either stop.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    public boolean handleTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();
        // Passes the event to the base behavior and returns its result.
        return super.onTouchEvent(parent, child, ev);
    }

}
