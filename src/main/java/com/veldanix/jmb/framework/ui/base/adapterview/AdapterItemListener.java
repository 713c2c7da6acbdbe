package com.veldanix.jmb.framework.ui.base.adapterview;

/**
 * Maps each item to a view type and each type to a layout resource.
 */
public abstract class AdapterItemListener<T> {
    public abstract int getViewType(T data, int position);

    public abstract int getLayoutRes(int viewType);

}
