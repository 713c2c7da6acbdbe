/*
 * Joins an ItemSource adapter with a PageLoader2 so that page requests and their results stay in
 * step. A caller starts a request with loadPage, which the pager turns into fetchPage, and then
 * passes the result list to setData or replaceData. Those replace or append the adapter's items
 * and call finishLoading, which commits or rolls back the pager's index and notifies the adapter
 * when it commits. Each loadPage needs a finishing call before the next one, because PageLoader2
 * throws while a load is pending.
 */
package com.veldanix.jmb.framework.paging;

import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.framework.ui.base.adapterview.ItemSource;

import java.util.List;

/**
 * 用于多线程分页时避免错乱的辅助类
 */
public class PageLoader<T> {

    PageLoader2 pager;
    ItemSource<T> adapter;

    public PageLoader(ItemSource<T> adapter, PageLoader2 pager) {
        this.adapter = adapter;
        initPager(pager);
    }

    private void initPager(PageLoader2 pager) {
        this.pager = pager;
        // Resets the index to one before page 0 and the size to 10, whatever the subclass's
        // getDefaultPageSize returned.
        pager.setStartPage(PageLoader2.FIRST_PAGE).setPageSize(PageLoader2.DEFAULT_PAGE_SIZE);
    }

    /**
     * True while the pager's index is at or before the first page, that is before any load or
     * while the first page loads; setData uses it to choose between replacing and appending.
     */
    public boolean canLoadMore() {
        return pager.isPageValid();
    }

    public void loadPage(boolean reset) {
        pager.loadPage(reset);
    }

    public void finishLoading(boolean reset) {
        pager.finishLoading(reset);
        if(reset) {
            notifyDataChanged();
        }
    }

    /**
     * The old item list is read before setItems, so on a refresh the test below looks at what was
     * shown before. Example: 5 items are shown and a refresh returns an empty list; the items are
     * replaced, and finishLoading(true) commits and notifies. With nothing shown and an empty or
     * null page, finishLoading(false) rolls the index back and nothing is notified.
     */
    public final void setData(List<T> data) {
        List<T> items = adapter.getItems();
        if(canLoadMore()) {
            adapter.setItems(data);
        } else {
            if (data != null) {
                // Appends into the list that getItems returned, and relies on the notify from
                // finishLoading(true) below.
                items.addAll(data);
            }
        }

        if (items != null && items.size() > 0 && data != null && data.size() == 0) {
            finishLoading(true);
        } else {
            finishLoading(data != null && data.size() > 0);
        }
    }

    public final void replaceData(List<T> data) {
        adapter.setItems(data);
        if (data != null && data.size() > 0) {
            finishLoading(true);
        } else {
            // An empty replacement still commits the pager's index but skips the adapter notify.
            pager.finishLoading(true);
        }
    }

    public void onItemRemoved() {
        pager.onItemRemoved();
    }

    public void onItemsRemoved(int removedCount) {
        pager.onItemsRemoved(removedCount);
    }

    public List<T> getData() {
        return adapter.getItems();
    }

    public T getItem(int position) {
        return adapter.getItem(position);
    }

    public void notifyDataChanged() {
        // An adapter that is none of these three types is not notified.
        if(adapter instanceof BaseAdapter) {
            ((BaseAdapter)adapter).notifyDataSetChanged();
        } else if(adapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter)adapter).notifyDataSetChanged();
        } else if(adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter)adapter).notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return pager.loading;
    }

    public void load(boolean reset) {
        loadPage(reset);
    }

    public void loadData(boolean reset) {
        loadPage(reset);
    }

    public void requestData(boolean reset) {
        loadPage(reset);
    }

    public void requestPage(boolean reset) {
        loadPage(reset);
    }

    public void onDataLoaded(List<T> data) {
        setData(data);
    }

    public void onLoadFinished(List<T> data) {
        setData(data);
    }

    public void onLoadSuccess(List<T> data) {
        setData(data);
    }

    public void onPageLoaded(List<T> data) {
        setData(data);
    }

    public void setPageData(List<T> data) {
        setData(data);
    }

    public void appendData(List<T> data) {
        setData(data);
    }

    public List<T> getList() {
        return getData();
    }

    public boolean isFirstPage() {
        return canLoadMore();
    }

    public boolean isRefresh() {
        return canLoadMore();
    }

    public boolean hasData() {
        return isLoading();
    }

    public boolean isLoaded() {
        return isLoading();
    }

    public void setFirstPage(boolean reset) {
        finishLoading(reset);
    }

    public void resetState(boolean reset) {
        finishLoading(reset);
    }

    public void setNoMoreData(boolean reset) {
        finishLoading(reset);
    }

    public void onLoadFailed(boolean reset) {
        finishLoading(reset);
    }

    public void showEmpty() {
        notifyDataChanged();
    }

    public void notifyNoMoreData() {
        notifyDataChanged();
    }
}
