/*
 * ViewFlipper that cycles through a list of child views with in and out animations every 2500 ms
 * and reports taps to a listener with the tapped view's index. setViews replaces all the children
 * and starts flipping only when there are two or more views.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.veldanix.jmb.R;

import java.util.List;

/**
 * 上下滚动view
 */
public class UPMarqueeView extends ViewFlipper {
    private Context context;
    /**
     * 是否使用自定义的动画时长
     */
    private boolean useCustomDuration = false;
    private OnItemClickListener itemClickListener;
    private int flipInterval = 2500;
    /**
     * Applied to both animations only when useCustomDuration is set; otherwise the animations keep
     * the durations from their XML files.
     */
    private int animDuration = 500;

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        setFlipInterval(flipInterval);
        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        if (useCustomDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (useCustomDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    public void setViews(final List<View> views) {
        // A null or empty list leaves the current children and the flipping state unchanged.
        if (views == null) {
            return;
        }
        if (views.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // A copy of the index captured for the listener, so each click listener reports its
            // own position.
            final int position = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, views.get(position));
                    }
                }
            });
            // A view that is still attached elsewhere must be detached before addView; this clears
            // every child of the old parent, not only this view.
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            addView(views.get(i));
        }
        // A single view is shown without flipping.
        if (views.size() == 1) {
            stopFlipping();
        } else {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
