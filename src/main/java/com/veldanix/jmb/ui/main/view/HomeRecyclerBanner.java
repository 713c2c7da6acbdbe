/*
 * Shows a horizontally paged, endlessly looping carousel: a RecyclerView with a PagerSnapHelper
 * moves one page at a time, and its adapter reports a huge item count and maps positions back onto
 * the list by modulo. setDataWithReset loads a list, jumps to a position deep in that range and
 * starts autoScrollTask, which the handler reposts every intervalMillis to advance one page.
 * setPlaying is the single start and stop switch; touches, window attach and detach, and data
 * changes all go through it, so a pause on finger-down is undone on lift.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件
 */

public class HomeRecyclerBanner extends FrameLayout {


    /**
     * Called by the adapter with the item behind a tapped image page; native pages do not report
     * clicks.
     */
    public interface OnPagerClickListener {
        void onPagerClick(Object object);
    }

    private List<Object> dataList = new ArrayList<>();

    private WrapContentLinearLayoutManager layoutManager;
    public HomeRecyclerBannerAdapter adapter;

    RecyclerView recyclerView;
    OnPagerClickListener pagerClickListener;

    private int intervalMillis = 5000;
    Context context;

    LinearLayout indicatorLayout;
    int dotSize;
    GradientDrawable normalDot;
    GradientDrawable selectedDot;

    volatile int currentIndex;
    volatile boolean playing;

    public HomeRecyclerBanner(Context context) {
        this(context, null);
    }

    public HomeRecyclerBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRecyclerBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Converts 6dp to pixels with rounding, e.g. density 3.0 gives 18.5, truncated to 18.
        dotSize = (int) (context.getResources().getDisplayMetrics().density * 6.0F + 0.5F);

        selectedDot = new GradientDrawable();
        selectedDot.setSize(dotSize, dotSize);
        // A corner radius of at least half the size rounds the square drawable into a dot.
        selectedDot.setCornerRadius(dotSize);
        selectedDot.setColor(0xffffffff);

        normalDot = new GradientDrawable();
        normalDot.setSize(dotSize, dotSize);
        normalDot.setCornerRadius(dotSize);
        normalDot.setColor(0xff0094ff);

        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams symbolParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setPadding(dotSize * 2, dotSize * 2, dotSize * 2, dotSize * 2);

        symbolParam.gravity = Gravity.BOTTOM;
        addView(recyclerView, params);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false);

        recyclerView.setLayoutManager(layoutManager);

        // Items that are Views become native pages; anything else is treated as an image item,
        // which the adapter casts to AdInfo.
        adapter = new HomeRecyclerBannerAdapter(context, null, new AdapterItemListener() {
            @Override
            public int getViewType(Object object, int pos) {
                if (object instanceof View) {
                    return HomeRecyclerBannerAdapter.ITEM_TYPE_NATIVE;
                }
                return HomeRecyclerBannerAdapter.ITEM_TYPE_IMAGE;
            }

            /**
             * 获取布局资源ID
             */
            @Override
            public int getLayoutRes(int itemViewType) {
                // VIEW_TYPE_NATIVE and ITEM_TYPE_NATIVE are both 1, so this matches the type
                // returned by getViewType above.
                if (itemViewType == HomeRecyclerBannerAdapter.VIEW_TYPE_NATIVE) {
                    return R.layout.item_home_lunbo_native_ad;
                }
                return R.layout.ad_view;
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnPagerClickListener(OnPagerClickListener listener) {
        pagerClickListener = listener;
        adapter.setOnItemClickListener(listener);
    }

    private Handler handler = new Handler();
    /**
     * Each run moves from the first visible page to the next and reposts itself, a loop that only
     * removeCallbacks in setPlaying ends. Because the adapter count is Integer.MAX_VALUE for two
     * or more items, the position can keep rising.
     */
    private volatile Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            currentIndex = layoutManager.findFirstVisibleItemPosition();
            currentIndex++;
            recyclerView.smoothScrollToPosition(currentIndex);
            onAutoScroll();
            handler.postDelayed(this, intervalMillis);
        }
    };

    private void onAutoScroll() {
    }

    public synchronized void setPlaying(boolean play) {
        // Starting needs more than one item and the not-playing state; the flag check keeps a
        // second chain of posts from running alongside the first.
        if (!playing && play && adapter != null && dataList.size() > 1) {
            handler.postDelayed(autoScrollTask, intervalMillis);
            playing = true;
        } else if (playing && !play) {
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
            playing = false;
        }
    }

    public void clearData() {
        indicatorLayout.removeAllViews();
        dataList.clear();
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
    }

    public int setData(List<Object> array) {
        return setDataWithReset(array, false);
    }

    public int setDataWithReset(List<Object> array, boolean reset) {
        // Scrolling stops first so the old task cannot move the list while items and position are
        // swapped; array must not be null.
        setPlaying(false);

        boolean hasNativeView = false;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) instanceof View) {
                hasNativeView = true;
                break;
            }
        }


        indicatorLayout.removeAllViews();
        adapter.setItems(array);
        adapter.notifyDataSetChanged();
        dataList.clear();
        dataList.addAll(array);
        // Only lists of two or more items loop, get indicator dots and auto-scroll; 0 or 1 items
        // stay as a static page at position 0.
        if (array.size() > 1) {
            if (reset) {
                currentIndex = 0;
            }

            if (!hasNativeView && (array.get(array.size() - 1) instanceof View)) {
                currentIndex = array.size() * 100 + array.size() - 1;
            } else {
                // A multiple of the size maps to the first item under the adapter's modulo and
                // leaves room to swipe backwards: for 3 items the start is 300, and 300 % 3 = 0.
                currentIndex = array.size() * 100;
            }

            adapter.notifyDataSetChanged();
            Logger.e("currentIndex","------"+currentIndex);
            recyclerView.scrollToPosition(currentIndex);
            for (int i = 0; i < array.size(); i++) {
                ImageView dotItem = new ImageView(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dotParams.leftMargin = dotSize / 2;
                dotParams.rightMargin = dotSize / 2;


                if (currentIndex == 0) {
                    dotItem.setImageDrawable(i == 0 ? normalDot :
                            selectedDot);
                } else {
                    dotItem.setImageDrawable(i == 0 % currentIndex ?
                            normalDot : selectedDot);
                }

                indicatorLayout.addView(dotItem, dotParams);
            }

            setPlaying(true);
        } else {
            currentIndex = 0;

            adapter.notifyDataSetChanged();
        }

        return array.size();
    }

    /**
     * Returns the banner's own list, not a copy, so changes made by the caller alter it directly.
     */
    public List<Object> getAdapterDataList() {
        return dataList;
    }
    int touchDownX, touchDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                setPlaying(false);
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int deltaX = x - touchDownX;
                int deltaY = y - touchDownY;

                // The banner keeps the gesture when horizontal movement exceeds half the vertical:
                // dx 10 and dy 15 give 20 > 15, so the parent may not intercept; dx 5 and dy 15
                // give 10 < 15, so the parent may scroll.
                getParent().requestDisallowInterceptTouchEvent(Math.abs(deltaX) * 2 > Math.abs
                        (deltaY));
                setPlaying(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                setPlaying(true);
                break;

            case MotionEvent.ACTION_UP:
                setPlaying(true);
                break;
        }
        // Events are only observed here; they still reach the RecyclerView for paging.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlaying(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the reposting loop when detached, so it does not keep scrolling a view that is off
        // screen.
        setPlaying(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
