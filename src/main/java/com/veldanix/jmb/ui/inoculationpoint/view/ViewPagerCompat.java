/*
 * ViewPager that leaves horizontal drags on an embedded map view to that view instead of turning
 * them into page swipes.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * <pre>
 *     desc   : 类似百度地图等View冲突的ViewPagerCompat
 * </pre>
 */
public class ViewPagerCompat extends ViewPager {
    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // 这里的v就是返回的事件作用的对象
        if (v.getClass().getName().equals("com.baidu.mapapi.map.MapView")) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
