/*
 * Gives every list item fixed outer gaps through RecyclerView's item-offset hook, which the layout
 * manager reads for each child before placing it. The three values are set once in the constructor
 * and never change afterwards.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距：horizontalSpace 加在每项左右，verticalSpace 加在每项下方；
 * includeFirst 为 true 时第一项上方也留 verticalSpace。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeFirst;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        // Without the flag the first item sits flush with the top edge of the list.
        this(horizontalSpace, verticalSpace, false);
    }

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, boolean includeFirst) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeFirst = includeFirst;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // For a view that is being removed, the position can be RecyclerView.NO_POSITION (-1),
        // which fails the position == 0 check and so gets no top gap.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = horizontalSpace;
        outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;
        // Only position 0 gets a top gap, so two neighbouring items are separated by one bottom
        // gap, not two. With verticalSpace 8, item 0 has 8 above and 8 below, and item 1 has 0
        // above and 8 below.
        outRect.top = (includeFirst && position == 0) ? verticalSpace : 0;
    }
}
