/*
 * WebView that, when a touch begins, asks the nearest ScrollView or ViewPager among its ancestors
 * to stop intercepting touches so the page can scroll itself. Once the page reaches an edge and
 * over-scrolls, it hands touches back to that ancestor.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class ScrollCompatibleWebView extends WebView {
    /**
     * Limits the ancestor search: findScrollableParent checks depth + 1 levels, so 3 covers the
     * direct parent and up to three more levels above it.
     */
    int parentDepth = 3;//父view的depth,请根据自己layout设置.

    public ScrollCompatibleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollCompatibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCompatibleWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent scrollableParent = findScrollableParent(this, parentDepth);
            if (scrollableParent != null) {
                // Disallowing interception on a parent also applies to its ancestors for the rest
                // of this gesture; the framework resets it at the next down event.
                scrollableParent.requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onTouchEvent(ev);
    }

    private ViewParent findScrollableParent(View scrollableChild, int depth) {
        if (depth < 0) {
            return null;
        }

        ViewParent parent = scrollableChild.getParent();
        if (parent == null) {
            return null;
        }

        // Only these two container types count; any other scrolling container is passed through
        // while the search goes on upward.
        if (parent instanceof ScrollView || parent instanceof ViewPager) {
            return parent;
        }

        return findScrollableParent((View) parent, depth - 1);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // A clamped axis means the content has hit an edge, so the ancestor may take over the rest
        // of the drag, for example to flip a ViewPager page.
        if (clampedX || clampedY) {
            ViewParent scrollableParent = findScrollableParent(this, parentDepth);
            if (scrollableParent != null) {
                scrollableParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
