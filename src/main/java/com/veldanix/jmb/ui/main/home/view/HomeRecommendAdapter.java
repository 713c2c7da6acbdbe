/*
 * Wraps a multi-type list so that, when showEmpty is set and there are no real items, the adapter
 * reports one placeholder row at position 0 and makes its empty layout visible. Changing the flag
 * compares whether the placeholder was shown and is now shown, and sends only the matching insert
 * or remove at position 0. Real rows get no binding of their own here.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.MultiTypeRecycleViewAdapter;

import java.util.List;

public class HomeRecommendAdapter extends MultiTypeRecycleViewAdapter {

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;

    private boolean showEmpty = false;

    public HomeRecommendAdapter(Context context, List items, AdapterItemListener listener) {
        super(context, items, listener);
    }

    public void setShowEmpty(boolean showEmpty) {
        // Both states use the real item count from the superclass. For example, turning the flag
        // from false to true with zero items gives wasShown false and isShown true, so the row is
        // inserted.
        boolean wasShown = this.showEmpty && super.getItemCount() == 0;
        this.showEmpty = showEmpty;
        boolean isShown = showEmpty && super.getItemCount() == 0;
        // Announces the placeholder row at 0 only when its visibility actually changes.
        if(isShown && !wasShown) {
            notifyItemInserted(0);
        }else if(!isShown && wasShown) {
            notifyItemRemoved(0);
        }
    }

    /**
     * Acts as setShowEmpty(false): the placeholder row is removed only if it was on screen.
     */
    public void hideEmpty() {
        boolean wasShown = showEmpty && super.getItemCount() == 0;
        showEmpty = false;
        if(wasShown) {
            notifyItemRemoved(0);
        }
    }

    @Override
    public int getItemCount() {
        if(showEmpty && super.getItemCount() == 0) {
            return 1;
        }else {
            return super.getItemCount();
        }
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        // Only the placeholder row is bound; other positions keep their layout as inflated.
        if(position == 0 && showEmpty && super.getItemCount() == 0) {
            holder.getView(R.id.empty_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(!showEmpty || super.getItemCount() > 0) {
            return TYPE_ITEM;
        }else {
            // With showEmpty set and no real items, position 0 is the empty type.
            if(position == 0) return TYPE_EMPTY;
            else return TYPE_ITEM;
        }
    }
}
