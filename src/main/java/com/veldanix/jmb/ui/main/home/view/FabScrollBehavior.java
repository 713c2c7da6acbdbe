/*
 * Hides a floating action button while vertical nested scrolling moves the content forward and
 * shows it again on scrolling back. Only vertical nested scrolls are accepted. Each scroll event
 * goes to the base behavior first, then the sign of dyConsumed picks hide, which slides the button
 * down by its height plus bottom margin, or show, which returns it to 0. Both use a linear
 * ViewPropertyAnimator, so a newer call takes over a running one, and a zero dyConsumed leaves the
 * button where it is.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 类描述: Fab平滑滑动
 */

public class FabScrollBehavior extends FloatingActionButton.Behavior {
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    /**
     * This constructor is the one CoordinatorLayout uses when the behavior is named in layout XML.
     */
    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   final FloatingActionButton child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The base behavior still runs before the button is moved.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        if (dyConsumed > 0) {
            hideFab(child);
        } else if (dyConsumed < 0) {
            showFab(child);
        }

    }

    private void hideFab(FloatingActionButton child) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Moving by height plus margin takes the button fully off the bottom edge, for example 168
        // + 48 = 216 px.
        int margin = params.bottomMargin;
        child
                .animate()
                .translationY(child.getHeight() + margin)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    private void showFab(FloatingActionButton child) {
        child
                .animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // This is an exact comparison, so a scroll that reports both axes is refused.
        final boolean scrollState = nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
        return scrollState;
    }
}
