/*
 * Template for ViewPager page transformers. transformPage clamps the position to -1..1, resets the
 * page's transform state, then calls the subclass's onTransform and an optional onPostTransform
 * hook. By default each page is shifted back by its own scroll offset, so subclasses animate it in
 * place, and pages at either edge are hidden.
 */
package com.veldanix.jmb.ui.jzkt.transformersviewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * @describe: A empty {@link PageTransformer} implementation which is a base
 *            class for other {@link PageTransformer} implementations.
 */

public abstract class BaseTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Pages further away, such as at -2.5, are treated as -1, so the hooks never see values
        // outside -1..1.
        position = position < -1.0F ? -1.0F : position > 1.0F ? 1.0F : position;
        onPreTransform(page, position);
        onTransform(page, position);
        onPostTransform(page, position);
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // This cancels the pager's own offset: a 1080px page at position 0.5 gets -540px, so it
        // stays in the visible slot.
        page.setTranslationX(isFixedPosition() ? 0 : -width * position);

        if(isFadeEnabled()) {
            page.setAlpha(position <= -1.0f || position >= 1.0f ? 0.0f : 1.0f);
            page.setEnabled(false);
        }else{
            page.setEnabled(true);
            page.setAlpha(1);
        }
    }

    /** 是否固定位置 */
    protected boolean isFixedPosition() {
        return false;
    }
    /** 是否隐藏屏幕外的页面 */
    protected boolean isFadeEnabled() {
        return true;
    }

    protected abstract void onTransform(View page, float position);

    protected void onPostTransform(View page, float position) {

    }

    protected static final float max(float val, float max) {
        // This acts as a lower bound: max(0.3f, 0.5f) gives 0.5f, and max(0.8f, 0.5f) gives 0.8f.
        return val < max ? max :val;
    }

}
