/*
 * Base adapter for ListView-style lists that inflates each row once and reuses it through
 * convertView. createHolder runs only for new rows, while bind runs for every position shown.
 */
package com.veldanix.jmb.framework.ui.base.adapterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器：每行从 layoutId 生成一次，createHolder 生成的行缓存放在行视图的 tag 里，
 * bind 填充一行。没有列表时行数为 0。
 */
public abstract class HolderListAdapter<T, H> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    private final int layoutId;

    protected HolderListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Expects a non-null list. ListView only asks for positions below getCount, which is 0
        // when data is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable across setData calls.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(createHolder(convertView));
        }
        bind((H) convertView.getTag(), getItem(position), position);
        return convertView;
    }

    /** 新生成的行视图的缓存（放进行的 tag）；默认就是行视图本身，bind 时再按 id 查找 */
    @SuppressWarnings("unchecked")
    protected H createHolder(View view) {
        // This default only fits when H is a View type. Any other holder type needs an override,
        // or bind gets the row view cast to H.
        return (H) view;
    }

    protected abstract void bind(H holder, T item, int position);
}
