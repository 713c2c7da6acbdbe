/*
 * A list that asks a listener for more rows when a scroll comes to rest with the end of the list
 * in view, and shows a loading footer until the caller reports the load is done. onScroll records
 * where the visible range ends and how many items there are. When scrolling goes idle,
 * onScrollStateChanged compares the two, sets isLoading so only one request runs at a time, and
 * calls the listener registered through setInterface. loadComplete clears the flag and hides the
 * footer, so the caller must call it after each load before another can start. Scrolling also
 * hides the soft keyboard when the context is a BasicActivity.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Both are refreshed on every onScroll callback, and equal values mean the visible range
     * reaches the last item.
     */
    int lastVisibleEnd, totalItemCount;

    boolean isLoading = false;

    OnLoadMoreListener2 listener;

    private View footerView;

    private Context context;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Only the footer_layout child is hidden, so the footer view itself stays attached to the
        // list the whole time.
        footerView = layoutInflater.inflate(R.layout.refresh_load_more_layout,
                null);
        footerView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
        addFooterView(footerView);

        // The list listens to its own scroll events, and AbsListView keeps a single scroll
        // listener.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only once the fling or drag has stopped with the end of the list showing,
        // not while it is still moving past the end.
        if (totalItemCount == lastVisibleEnd
                && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footerView.findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
                listener.onLoadMore();
            }
        }
        //滑动的时候隐藏键盘
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (context != null && context instanceof BasicActivity) {
                ((BasicActivity) context).hideKeyboard();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first item 10 with 5 visible gives 15, which matches a total of 15 when the
        // last item is on screen.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public interface OnLoadMoreListener2 {
        public void onLoadMore();
    }

    public void setInterface(OnLoadMoreListener2 listener) {
        this.listener = listener;
    }

    /**
     * Until this runs, isLoading stays true and no further onLoadMore calls are made.
     */
    public void loadComplete() {
        isLoading = false;
        footerView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
    }
}
