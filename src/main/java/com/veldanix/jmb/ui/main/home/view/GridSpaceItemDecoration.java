/*
 * Adds grid spacing: each item gets horizontalSpace on its left and verticalSpace below, except
 * items in the first column, whose left gap is set to zero.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration{

    int horizontalSpace;
    int verticalSpace;
    int spanCount;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = horizontalSpace;
        outRect.bottom = verticalSpace;
        // The column is the layout position modulo spanCount, so with spanCount 3, positions 0, 3
        // and 6 are in the first column. A spanCount of 0 throws ArithmeticException.
        if(parent.getChildLayoutPosition(view)%spanCount==0){
            outRect.left = 0;
        }
    }

    public GridSpaceItemDecoration(int horizontalSpace, int verticalSpace, int spanCount) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.spanCount=spanCount;
    }
}
