/*
 * Backs an AdapterView such as a ListView with a list of items, inflating each row from a layout
 * chosen by view type and leaving the filling of the row to the subclass's bindItemView. getView
 * reuses any recycled view and inflates only when none is given. getViewTypeCount is the number of
 * registered layouts, so the single-layout constructor yields one type, 0.
 */
package com.veldanix.jmb.framework.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldanix.jmb.framework.ui.display.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected Context context;

    private LayoutInflater inflater;

    /**
     * View type to layout id; the map passed to the second constructor is copied entry by entry.
     */
    private Map<Integer, Integer> itemLayouts = new HashMap<>();

    protected List<T> items;

    public ItemListAdapter(Context context, List<T> items, int itemLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        itemLayouts.put(defaultViewType, itemLayout);
    }

    public ItemListAdapter(Context context, List<T> items, Map<Integer, Integer> itemLayouts) {
        // This constructor sets the context field, so subclasses that use it may rely on the
        // context field.
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        this.itemLayouts.putAll(itemLayouts);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such guard.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when no recycled one is given; a type with no entry in
        // itemLayouts gives null and fails when unboxed.
        if (convertView == null) {
            int itemViewType = getItemViewType(position);
            convertView = inflater.inflate(itemLayouts.get(itemViewType), null);
        }

        bindItemView(position, convertView);

        return convertView;
    }

    protected <V extends View> V findView(View view, int id) {
        return ViewFinder.findView(view, id);
    }

    @Override
    public int getViewTypeCount() {
        return itemLayouts.size();
    }

    private final int defaultViewType = 0;

    /**
     * A subclass with more layouts overrides this to return keys of itemLayouts in the range 0 to
     * getViewTypeCount() minus 1.
     */
    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    protected abstract void bindItemView(int position, View convertView);
}
