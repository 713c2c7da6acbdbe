/*
 * List adapter whose row layout depends on each item: the AdapterItemListener delegate maps an
 * item to a view type and that type to a layout, so the superclass gets -1 in place of a fixed
 * layout.
 */
package com.veldanix.jmb.framework.ui.base.adapterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T> extends CommonAdapter<T> {

    private AdapterItemListener<T> typeDelegate;

    protected BaseListAdapter(Context context, List<T> items, AdapterItemListener<T> typeDelegate) {
        super(context, items, -1);
        this.typeDelegate = typeDelegate;
    }

    /**
     * Types mapped to -1 get a plain empty View with no holder, and a recycled row is reused with
     * the holder stored in its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A type mapped to layout -1 gets an empty view.
        if (typeDelegate.getLayoutRes(getItemViewType(position)) == -1)
            return new View(context);

        CommonViewHolder viewHolder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(typeDelegate.getLayoutRes(getItemViewType(position)), parent, false);
            viewHolder = new CommonViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CommonViewHolder) convertView.getTag();
            view = convertView;
        }
        convert(viewHolder, position);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return typeDelegate.getViewType(getItem(position), position);
    }
}
