/*
 * Caches child-view lookups in a SparseArray stored as the parent's tag, so repeated findViewById
 * calls are avoided.
 */
package com.veldanix.jmb.framework.ui.display;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    // found child views are cached in the parent's tag
    public static <T extends View> T findView(View parent, int viewID) {
        // The parent's tag must be null or a SparseArray, or this cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            parent.setTag(viewHolder);
        }
        View childView = (View) viewHolder.get(viewID);
        if (childView == null) {
            childView = parent.findViewById(viewID);
            // A missing view is cached as null, so it is searched for again on the next call.
            viewHolder.put(viewID, childView);
        }
        return (T) childView;
    }

}
