/*
 * RecyclerView that switches between itself and an empty view whenever its adapter's item count
 * reaches zero. It can also cap its measured height and stop parents from taking its touches. An
 * observer on the current adapter reruns the empty check after full changes, inserts and removes,
 * and setAdapter and setEmptyView rerun it as well.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持空视图和最大高度的 RecyclerView：适配器没有数据时显示 emptyView 并隐藏列表。
 */
public class RecyclerViewSupportEmpty extends RecyclerView {

    private View emptyView;
    /** 最大高度（像素），0 表示不限制 */
    private int maxHeight;
    /** 为 true 时请求父布局不要拦截触摸事件（嵌套在可滚动布局中时使用） */
    private boolean interceptTouchEvent;

    /**
     * Moves and in-place item changes do not change the count, so only these three events are
     * observed.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewSupportEmpty(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewSupportEmpty(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewSupportEmpty(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // The observer is removed from the old adapter first, so that adapter's later changes no
        // longer toggle this view.
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty. The list is set GONE, not just hidden, so it takes up
        // no layout space.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced by AT_MOST maxHeight. For example, with
            // maxHeight 500 px under an exact 800 px parent, the list measures at most 500 px.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent && getParent() != null) {
            // The request is sent on every event while enabled, so scrolling parents do not
            // intercept the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
