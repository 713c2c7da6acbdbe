/*
 * Binds a list of BinderDBInfo entries to rows that show each entry's name, with one row drawn as
 * selected. setItems, or its alias setData, swaps the list and refreshes it, while
 * setSelectedPosition only records the index, so the highlight moves on the next redraw. getView
 * reuses recycled rows through a ChildViewHolder kept in each row's tag.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {

    private Context context;
    private List<BinderDBInfo> items;
    /**
     * Holds whichever row getView bound last, and is overwritten on every call.
     */
    public ChildViewHolder holder;
    /**
     * Starts at 0, so the first row is highlighted until another index is set.
     */
    private int selectedPosition = 0;

    public ChildListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<BinderDBInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setData(List<BinderDBInfo> items) {
        setItems(items);
    }

    public void setSelectedPosition(int position) {
        // Does not call notifyDataSetChanged, so the caller must refresh the list for the new row
        // to be drawn as selected.
        this.selectedPosition = position;
    }

    public class ChildViewHolder {
        public TextView nameText;
        public ImageView checkIcon;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jzyyd_child_list_item_layout, null);
            holder = new ChildViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_child_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.ic_chosen);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position).getName());
        // Both branches set all four properties because a recycled row keeps whatever the previous
        // position left on it.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_F6F5F5));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.blue_2F7FE8));
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameText.getPaint().setFakeBoldText(true);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.grey_2E2E2E));
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.nameText.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }
}
