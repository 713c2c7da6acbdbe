/*
 * BaseAdapter over a list of items that inflates every row from one layout and keeps a
 * CommonViewHolder in each row's tag, so recycled rows skip the view lookups; subclasses fill rows
 * in convert or bindView. The list is held by reference: setItems, addItems and removeItem change
 * it in place without notifying, so callers call notifyDataSetChanged afterwards.
 */
package com.veldanix.jmb.framework.ui.base.adapterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter implements ItemSource<T> {

    protected Context context;
    protected List<T> items;
    int layoutId;

    public CommonAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Out-of-range positions give null: with 3 items, position 3 or -1 returns null.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position > getCount() - 1 || items == null) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CommonViewHolder viewHolder;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            viewHolder = new CommonViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CommonViewHolder) convertView.getTag();
        }

        convert(viewHolder, position);

        return view;
    }

    /**
     * Fills a row; subclasses override convert or bindView.
     */
    protected void convert(CommonViewHolder viewHolder, int position) {
        bindView(viewHolder, position);
    }

    protected void bindView(CommonViewHolder viewHolder, int position) {
    }

    @Override
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    /**
     * Creates the list on first use; otherwise adds into the list passed in earlier.
     */
    public void addItems(List<T> newItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(newItems);
    }

    /**
     * Positions at or past the end are ignored: with 2 items, removeItem(2) does nothing.
     */
    public void removeItem(int position) {
        if (getCount() > position) {
            getItems().remove(position);
        }
    }

}
