/*
 * A Gallery that moves exactly one item per fling by turning each fling into a single left or
 * right key press, and that never intercepts touch or hover events from its children. When a fling
 * lands on item 0 and galleryCount is above 1, the selection jumps to position galleryCount, which
 * setGalleryCount supplies.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ChildrenGallery extends Gallery {
    public ChildrenGallery(Context context) {
        super(context);
    }

    public ChildrenGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChildrenGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return false;
    }

    private int galleryCount;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling maps to DPAD_LEFT, the previous item; a fling with a null event counts
        // as leftward and maps to DPAD_RIGHT.
        this.onKeyDown(this.isRightwardFling(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        if (this.getSelectedItemPosition() == 0) {
            try {
                // For example, with galleryCount 3, landing on item 0 selects position 3.
                if (galleryCount>1)
                this.setSelection(galleryCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean isRightwardFling(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null ? e2.getX() > e1.getX() : false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }
}
