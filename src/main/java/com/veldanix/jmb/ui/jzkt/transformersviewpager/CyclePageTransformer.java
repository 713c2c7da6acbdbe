/*
 * Page transformer for a carousel: each page is scaled about its centre by its distance from the
 * current page and tagged with that position as a Float.
 */
package com.veldanix.jmb.ui.jzkt.transformersviewpager;

import android.content.Context;
import android.view.View;

/**
 * 轮播图的翻页效果：当前页正常大小，两侧的页缩小显示。
 * 每页的 tag 记下它相对当前页的位置（Float，负数在左、正数在右），点击时据此决定翻页方向。
 */
public class CyclePageTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.85F;

    private final SimpleViewPager viewPager;
    private final Context context;

    public CyclePageTransformer(SimpleViewPager viewPager, Context context) {
        this.viewPager = viewPager;
        this.context = context;
    }

    @Override
    protected void onTransform(View page, float position) {
        // Example: position 0 gives 1 and ±0.5 gives 0.925, while ±1 and beyond stay at MIN_SCALE
        // 0.85.
        float scale = max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setPivotX(page.getWidth() / 2F);
        page.setPivotY(page.getHeight() / 2F);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTag(position);
    }

    @Override
    protected boolean isFixedPosition() {
        return true;
    }

    @Override
    protected boolean isFadeEnabled() {
        return false;
    }
}
