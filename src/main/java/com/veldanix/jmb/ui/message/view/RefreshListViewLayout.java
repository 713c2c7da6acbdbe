/*
 * A SwipeRefreshLayout that, for an AbsListView child, decides from the list's scroll position
 * whether the child can still scroll up. A pull therefore starts a refresh only when the list is
 * at its very top. Other children use the default check.
 */
package com.veldanix.jmb.ui.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 包着消息列表的下拉刷新布局：列表未滚到顶部时不触发刷新.
 */
public class RefreshListViewLayout extends SwipeRefreshLayout {

    public RefreshListViewLayout(Context context) {
        super(context);
    }

    public RefreshListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                AbsListView list = (AbsListView) child;
                // The list can scroll up if a row above the first visible one exists, or if the
                // first row's top is pushed above the padding. An empty list counts as at the top.
                return list.getChildCount() > 0
                        && (list.getFirstVisiblePosition() > 0
                        || list.getChildAt(0).getTop() < list.getPaddingTop());
            }
        }
        // Reached only when no child is an AbsListView.
        return super.canChildScrollUp();
    }
}
