/*
 * Lets one RecyclerView.Adapter also act as a ListView ListAdapter. Implementers supply
 * getItemCount and a listObservers collection, which forwardChanges can build, so ListView
 * observers hear about RecyclerView notifications. The default methods map count, emptiness and
 * observer registration onto these two.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 同时用作 ListView 适配器的 RecyclerView 适配器：行数即 getItemCount，只有一种行类型，所有行可点；
 * ListView 的观察者登记在 listObservers() 上，由 {@link #forwardChanges} 把 RecyclerView 的刷新通知转给它们。
 */
public interface RecyclerListAdapter extends ListAdapter {

    int getItemCount();

    DataSetObservable listObservers();

    /** 建一个观察者集合，adapter 的每次刷新通知都转给它 */
    static DataSetObservable forwardChanges(RecyclerView.Adapter<?> adapter) {
        final DataSetObservable observable = new DataSetObservable();
        // Every notification, whatever its range, becomes a full notifyChanged, so the ListView
        // redraws all rows. Payload variants of onItemRangeChanged reach the two-argument override
        // through RecyclerView's default.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                observable.notifyChanged();
            }
        });
        return observable;
    }

    @Override
    default boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    default boolean isEnabled(int position) {
        return true;
    }

    @Override
    default void registerDataSetObserver(DataSetObserver observer) {
        listObservers().registerObserver(observer);
    }

    @Override
    default void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers().unregisterObserver(observer);
    }

    @Override
    default int getCount() {
        return getItemCount();
    }

    @Override
    default int getViewTypeCount() {
        // With a single type, the implementer's getItemViewType must return 0 for every position,
        // because ListView needs types below this count.
        return 1;
    }

    @Override
    default boolean isEmpty() {
        // Empty exactly when getItemCount is 0, which ListView checks to decide whether to show
        // its own empty view.
        return getItemCount() == 0;
    }
}
