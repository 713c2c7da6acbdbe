/*
 * ViewPager with an optional carousel loop driven by a main-thread Handler. startAutoPlay posts
 * autoPlayTask, which advances one page and re-posts itself every AUTO_PLAY_INTERVAL while
 * autoPlay is true. Touch dispatch pauses the pending post on finger down and restarts the full
 * interval on release. Detaching from the window drops the post.
 */
package com.veldanix.jmb.ui.jzkt.transformersviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 轮播图使用的 ViewPager：可自动轮播（每隔 AUTO_PLAY_INTERVAL 毫秒翻到下一页，最后一页之后回到第一页），
 * 手指按下时暂停轮播，抬起后继续。
 */
public class SimpleViewPager extends ViewPager {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlay = false;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop when autoPlay was cleared after this run was already queued.
            if (!autoPlay) {
                return;
            }
            showNextPage();
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播
     *
     * @param autoPlay false 时停止轮播
     */
    public void startAutoPlay(boolean autoPlay) {
        // Removing first keeps at most one pending autoPlayTask, so repeated calls never speed up
        // the loop.
        handler.removeCallbacks(autoPlayTask);
        this.autoPlay = autoPlay;
        if (autoPlay) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void setPageTransformer(PageTransformer transformer) {
        setPageTransformer(false, transformer);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(autoPlayTask);
    }

    public void showNextPage() {
        int count = getPageCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // The wrap from the last page back to 0 has no animation. With 3 pages, item 2 jumps to 0
        // instantly, while 0 to 1 and 1 to 2 animate.
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    public void showPreviousPage() {
        int count = getPageCount();
        if (count <= 1) {
            return;
        }
        int previous = getCurrentItem() - 1;
        if (previous < 0) {
            setCurrentItem(count - 1, false);
        } else {
            setCurrentItem(previous, true);
        }
    }

    private int getPageCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN only removes the post and leaves autoPlay set, so the matching UP or CANCEL
        // still sees it true and restarts a full interval.
        boolean wasPlaying = autoPlay;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(autoPlayTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (wasPlaying) {
                    startAutoPlay(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
