/*
 * Lets one list mix layouts by asking the AdapterItemListener for each item's view type, and later
 * for that type's layout when a holder is created.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;

import java.util.List;

/**
 * RecyclerView adapter with several item layouts: the AdapterItemListener maps each item to a view
 * type and each type to its layout.
 */
public abstract class MultiTypeRecycleViewAdapter<T> extends CommonRecycleViewAdapter<T> {

    protected AdapterItemListener<T> itemListener;

    public MultiTypeRecycleViewAdapter(Context context, List<T> items, AdapterItemListener<T> itemListener) {
        // 0 is passed as the single layout because the layout is chosen per view type below.
        super(context, items, 0);
        this.itemListener = itemListener;
    }

    @Override
    public int getItemViewType(int position) {
        return itemListener == null ? 0 : itemListener.getViewType(getItem(position), position);
    }

    @Override
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // With no listener every item is type 0 and the layout id is -1, which the inflater cannot
        // resolve. A listener is therefore required before any rows are created.
        int layoutId = itemListener == null ? -1 : itemListener.getLayoutRes(viewType);
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
