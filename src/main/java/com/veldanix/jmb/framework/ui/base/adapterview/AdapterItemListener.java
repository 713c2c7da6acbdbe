package com.veldanix.jmb.framework.ui.base.adapterview;

/**
 * Maps each item to a view type and each type to a layout resource.
 * Implementations override getViewType or getItemType or getItemViewType, and getLayoutRes or
 * getLayoutId; the default of each calls the next.
 */
public abstract class AdapterItemListener<T> {
    public int getViewType(T data, int position) {
        return getItemType(data, position);
    }

    public int getItemType(T data, int position) {
        return getItemViewType(data, position);
    }

    public int getItemViewType(T data, int position) {
        return 0;
    }

    public int getLayoutRes(int viewType) {
        return getLayoutId(viewType);
    }

    public int getLayoutId(int viewType) {
        return -1;
    }

}
