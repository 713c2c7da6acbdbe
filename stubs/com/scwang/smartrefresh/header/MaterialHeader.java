/*
 * Stand-in for SmartRefreshLayout 1.x MaterialHeader (com.scwang.smartrefresh.header), which cannot
 * be had here: a header showing a round progress bar while refreshing, built on the served 2.x
 * kernel's SimpleComponent.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    protected final ProgressBar mProgress;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.FixedFront;
        mProgress = new ProgressBar(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mProgress, lp);
        mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints the progress bar with the first of the given colour resources.
     */
    public MaterialHeader setColorSchemeResources(int... colorIds) {
        // Colours after the first are ignored, whereas the library spinner cycles through all the
        // given colours.
        if (colorIds != null && colorIds.length > 0) {
            int color = androidx.core.content.ContextCompat.getColor(getContext(), colorIds[0]);
            mProgress.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(color));
        }
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        mProgress.setVisibility(newState == RefreshState.None ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgress.setVisibility(View.INVISIBLE);
        return 0;
    }
}
