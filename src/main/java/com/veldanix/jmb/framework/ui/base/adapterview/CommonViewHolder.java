/*
 * Row holder usable by list and RecyclerView adapters: it keeps the row root, caches view lookups
 * by id, and records, in insertion order and without duplicates, the ids that should get click or
 * long-click listeners.
 */
package com.veldanix.jmb.framework.ui.base.adapterview;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    /** 同 rootView */
    public View convertView;
    SparseArray<View> viewCache;

    // 可点击的组件id
    private final LinkedHashSet<Integer> clickIds = new LinkedHashSet<>();
    // 长按监听的组件id
    private final LinkedHashSet<Integer> longClickIds = new LinkedHashSet<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        convertView = itemView;
        viewCache = new SparseArray<>();
    }

    /**
     * A missing id caches null, so it is looked up again on each call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View v = viewCache.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            viewCache.put(id, v);
        }
        return (T) v;
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }

    /**
     * 获取长按监听的id集合
     */
    public HashSet<Integer> getLongClickIds() {
        // Returns the live set, so changes made by the caller affect the holder.
        return longClickIds;
    }

    /**
     * 获取可点击的id列表
     */
    public HashSet<Integer> getClickIds() {
        return clickIds;
    }

    /**
     * Returns the holder so calls can be chained.
     */
    public CommonViewHolder addClickId(int id) {
        clickIds.add(id);
        return this;
    }

    public CommonViewHolder addLongClickId(int id) {
        longClickIds.add(id);
        return this;
    }

}
