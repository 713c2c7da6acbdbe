/*
 * A ViewPager for browsing pictures that catches IllegalArgumentException from the pager's own
 * touch handling and reports the event as unhandled. A multi-finger zoom inside a page therefore
 * cannot crash the pager.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片浏览用的 ViewPager：双指缩放时 ViewPager 可能因手指索引越界抛出 IllegalArgumentException，这里忽略它。
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the gesture with the child page. The failing event is simply
            // dropped.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event counts as not consumed, so the pager does not scroll for it.
            return false;
        }
    }
}
