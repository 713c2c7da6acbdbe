/*
 * Adds no behavior of its own. Both constructors forward directly to RecyclerHelper, so it works
 * exactly like that class.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页列表辅助类，用法同 {@link RecyclerHelper}
 */
public class ListPageHelper extends RecyclerHelper {

    public ListPageHelper(Context context) {
        super(context);
    }

    public ListPageHelper(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
