/*
 * A vertical tab strip for a ViewPager that works in one of two modes. setTabTitles builds a row
 * of titled tabs with separators, an optional indicator bar and a bottom line; setIndicatorCount
 * instead builds a plain indicator track with one slot per page. Both clear this layout's
 * children, so the last call decides what is shown. Once setIndicatorCount has run, the
 * indicatorContainer field stays non-null, and onPageScrolled, onPageSelected and the tab width
 * animator switch to their track branch. Page changes reach the indicator only after
 * bindViewPager, and tab clicks act only when an OnTabClickListener is set.
 */
package com.veldanix.jmb.ui.main.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;

public class BindIndicator extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG="BindIndicator";
    private int bottomLineHeight = 1;
    private int bottomLineColor;
    private TextView tabView;
    private LinearLayout tabContainer;
    private TextView[] tabViews;
    private View indicatorView;
    /**
     * Width in px, -1 (MATCH_PARENT) by default; readAttributes turns an attribute value of 0 into
     * WRAP_CONTENT (-2).
     */
    private int indicatorWidth = -1;
    private int indicatorHeight = 3;
    private int indicatorResId;
    public int screenWidth;
    public int screenHeight;
    public OnTabClickListener tabClickListener;
    private float selectedTextSize = 14;
    private float normalTextSize = 14;
    private int separatorWidth = 0;
    private int separatorHeight = 0;
    private int separatorColor;
    private boolean showIndicator = true;
    private int selectedPosition;
    private boolean reverseAnimation = false;
    private boolean pageBound = false;
    /**
     * Holds only the animator started from setTabTitles, so a later setTabTitles can cancel it;
     * animators started by clicks are not stored.
     */
    private AnimatorSet runningAnimator;
    private ViewPager viewPager;
    /**
     * The page last reported by onPageSelected; onPageScrolled measures the indicator's left
     * margin from it.
     */
    private int currentPage;
    private int tabHeight = 45;
    private int selectedTextColor;
    private int indicatorColor;
    private int normalTextColor;
    /**
     * Non-null once setIndicatorCount has run; its presence picks the track branch in scrolling,
     * in page selection and in the tab width animator.
     */
    FrameLayout indicatorContainer;

    /**
     * Reads no attributes and creates no tabContainer, a case that getTabCount checks for.
     */
    public BindIndicator(Context context) {
        super(context);
    }

    public BindIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes recycles this array at its end, so the array is read there exactly once.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
        this.setOrientation(LinearLayout.VERTICAL);
        this.initScreenSize();
        this.readAttributes(ta);
    }

    private void readAttributes(TypedArray ta) {
        // getDimensionAttr treats the defaults as sp: at scaledDensity 3, tabHeight 45 becomes 135
        // px and indicatorHeight 3 becomes 9 px.
        this.tabHeight = ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_tabHeight, this.tabHeight));
        this.indicatorHeight = ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_indicatorHeight, this.indicatorHeight));
        this.bottomLineHeight = ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_bottomLineHeight, this.bottomLineHeight));
        this.bottomLineColor = ta.getColor(R.styleable.CustomIndicator_custom_bottomLineColor, Color.rgb(238, 238, 238));
        //ff572e
        this.selectedTextColor = ta.getColor(R.styleable.CustomIndicator_custom_selectedTextColor, Color.rgb(255, 87, 46));
        //707070
        this.normalTextColor = ta.getColor(R.styleable.CustomIndicator_custom_normalTextColor, Color.rgb(112, 112, 112));
        this.indicatorColor = ta.getColor(R.styleable.CustomIndicator_custom_indicatorColor, Color.rgb(255, 87, 46));
        this.indicatorResId = ta.getResourceId(R.styleable.CustomIndicator_custom_indicatorResId, 0);
        this.normalTextSize=getDimensionAttr(ta,R.styleable.CustomIndicator_custom_normalTextSize,(int)this.normalTextSize);
        this.showIndicator = ta.getBoolean(R.styleable.CustomIndicator_custom_showIndicator, this.showIndicator);
        this.separatorWidth = ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_separatorWidth, this.separatorWidth));
        this.separatorColor = ta.getColor(R.styleable.CustomIndicator_custom_separatorColor, this.separatorColor);
        this.separatorHeight = ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_separatorHeight, this.separatorHeight));
        this.indicatorWidth = ta.hasValue(R.styleable.CustomIndicator_custom_indicatorWidth) ? ((int) this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_indicatorWidth, this.indicatorWidth)) : this.indicatorWidth;
        this.selectedTextSize = this.getDimensionAttr(ta, R.styleable.CustomIndicator_custom_selectedTextSize, 14);
        this.reverseAnimation = ta.getBoolean(R.styleable.CustomIndicator_custom_reverseAnimation, this.reverseAnimation);
        if (this.indicatorWidth == 0)
            this.indicatorWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        ta.recycle();
        this.tabContainer = new LinearLayout(this.getContext());
        // The tab row is as wide as indicatorWidth, so the default -1 makes it fill this layout,
        // centred.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(this.indicatorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        this.tabContainer.setLayoutParams(lp2);
    }

    public void setNoTitleTab(int tabCount) {
        this.setIndicatorCount(tabCount, true);
    }

    public void setIndicatorCount(int tabCount, boolean indicatorOnly) {
        // In title mode, a single tab or none hides the whole strip; with indicatorOnly, as
        // setNoTitleTab passes, the strip is shown for any count.
        if (!indicatorOnly && tabCount <= 1) {
            this.setVisibility(GONE);
            return;
        } else {
            this.setVisibility(VISIBLE);
        }
        indicatorContainer = new FrameLayout(this.getContext());
        indicatorContainer.removeAllViews();
        // The track is tabCount indicator widths wide. For example 3 pages at a 20 px indicator
        // give 60 px. A MATCH_PARENT (-1) or WRAP_CONTENT (-2) width is used as it is.
        LinearLayout.LayoutParams lpMatchContent = new LinearLayout.LayoutParams(indicatorWidth > 0 ? tabCount * indicatorWidth : indicatorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        indicatorContainer.setLayoutParams(lpMatchContent);
        indicatorContainer.setBackgroundResource(R.drawable.bg_home_citybtn_indicator_normal);

        if (this.showIndicator) {
            this.indicatorView = new View(this.getContext());
        // indicatorView is only built and attached when showIndicator is set.
        this.indicatorView.setLayoutParams(new LinearLayoutCompat.LayoutParams(this.indicatorWidth, this.indicatorHeight));
        // Posted so the animator reads positions after layout; it moves the bar to the track's X
        // and grows its width to indicatorWidth.
        this.indicatorView.post(new Runnable() {
            @Override
            public void run() {
                createIndicatorAnimator(indicatorContainer).start();
            }
        });
        indicatorView.setBackgroundResource(indicatorResId);
        indicatorContainer.addView(indicatorView);
        }
        this.removeAllViews();
        this.addView(indicatorContainer);
    }

    public void setTabTitles(String[] titles) {
        tabContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        tabContainer.setPadding(0, 10, 0, 10);
        // Only tabs 0 and 1 get colours, sizes and icons here; tab 0 starts selected, and any
        // later tabs keep TextView defaults.
        this.tabViews = new TextView[titles.length];
        this.tabContainer.removeAllViews();
        for (int i = 0; i < titles.length; ++i) {
            String title = titles[i];
            this.tabView = new TextView(this.getContext());
            //动态设置
            tabView.setTag(i);
            tabView.setText(title);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(40, 0, 40, 0);
            LinearLayout.LayoutParams lpMatchContentRatio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            this.tabView.setLayoutParams(lpMatchContentRatio);
            tabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            if(0==i){
                tabView.setTextColor(selectedTextColor);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize);
                tabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_child_press, 0, 0, 0);
                tabView.setSelected(true);
            }else if(1==i){
                tabView.setTextColor(normalTextColor);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,normalTextSize);
                tabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_adult_normal, 0, 0, 0);
                tabView.setSelected(false);
            }
            this.tabView.setOnClickListener(this);
            this.tabViews[i] = this.tabView;
            this.tabContainer.addView(this.tabView);
            //标签之间的分隔线
            if (i != titles.length - 1) {
                View gap = new View(this.getContext());
                gap.setBackgroundColor(this.separatorColor);
                gap.setLayoutParams(new LinearLayoutCompat.LayoutParams(this.separatorWidth, this.separatorHeight));
                this.tabContainer.addView(gap);
            }
        }
        // Cancelling stops an earlier posted animator from moving the indicator while the views
        // are rebuilt.
        if (this.runningAnimator != null) {
            this.runningAnimator.cancel();
        }
        this.removeAllViews();
        this.addView(this.tabContainer);

        if (this.showIndicator) {
            this.indicatorView = new View(this.getContext());
            int indicatorWidth;
            // MATCH_PARENT or 0 start the bar at an equal share of the screen, e.g. 1080 px over 2
            // tabs gives 540; any other width starts at 0, and the posted animator grows it.
            if (this.indicatorWidth == 0 || this.indicatorWidth == -1) {
                indicatorWidth = this.screenWidth / this.tabViews.length;
            } else {
                indicatorWidth = 0;
            }
            this.indicatorView.setLayoutParams(new LinearLayoutCompat.LayoutParams(indicatorWidth, this.indicatorHeight));
            // Posted to tab 0 so that measured widths exist when the animator targets the first
            // tab.
            this.tabViews[0].post(new Runnable() {
                @Override
                public void run() {
                    runningAnimator = createTabAnimator(tabViews[0], reverseAnimation);
                    runningAnimator.start();
                }
            });
            indicatorView.setBackgroundResource(indicatorResId);
            this.addView(this.indicatorView);
        }

        //底部分割线
        View bottomLine = new View(this.getContext());
        bottomLine.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.bottomLineHeight));
        bottomLine.setBackgroundColor(this.bottomLineColor);
        this.addView(bottomLine);
    }

    public void setViewPage(ViewPager viewPager) {
        this.bindViewPager(viewPager, true);
    }

    public void bindViewPager(ViewPager viewPager, boolean auto) {
        // Each call adds this view as one more page change listener on the pager.
        this.pageBound = auto;
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Animates translationX from the indicator's current X to the container's X while the width
     * runs from its current layout width to indicatorWidth, both played together through one
     * FastOutSlowIn set.
     */
    private AnimatorSet createIndicatorAnimator(final FrameLayout indicatorContainer) {
        float curContainerX = indicatorContainer.getX();
        ObjectAnimator oa = ObjectAnimator.ofFloat(this.indicatorView, "translationX", this.indicatorView.getX(), curContainerX);
        final ViewGroup.LayoutParams layoutParams = this.indicatorView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.width, this.indicatorWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.width = ((Integer) animation.getAnimatedValue());
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(oa, animator);
        return set;
    }


    private AnimatorSet createTabAnimator(final TextView selectedTabView, final boolean reverseAnimation) {
        float curContainerX = this.tabContainer.getX();
        // offset is 34% of the tab width, e.g. 68 px for a 200 px tab; the bar slides to the tab's
        // X within the row plus half of that, 34 px.
        final int offset = (int) (selectedTabView.getMeasuredWidth() * 0.2 * 1.7);

        ObjectAnimator oa = ObjectAnimator.ofFloat(this.indicatorView, "translationX",
                this.indicatorView.getX(), curContainerX + selectedTabView.getX() + (int) (offset / 2));
        final ViewGroup.LayoutParams layoutParams = this.indicatorView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.width, selectedTabView.getMeasuredWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(null!=indicatorContainer){
                    layoutParams.width = ((Integer) animation.getAnimatedValue());
                }else{
                    if (reverseAnimation) {
                        layoutParams.width = ((Integer) animation.getAnimatedValue()) - offset;
                    } else {
                        layoutParams.width = (tabViews[selectedPosition].getMeasuredWidth()) - offset;
                    }
                }
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(oa, animator);
        return set;
    }

    @Override
    public void onClick(View v) {
        TextView tabV = (TextView) v;
        if (this.tabClickListener != null) {
            setSelectorColor(tabV);
            if (this.showIndicator)
                this.createTabAnimator(tabV, this.reverseAnimation).start();
            //分别执行回调
            this.tabClickListener.onTabClick(tabV.getText().toString(), (Integer) v.getTag());
        }
    }

    private void setSelectorColor(TextView stv){
        // Resets every tab to the normal colour and size, then finds the clicked tab's index; only
        // indices 0 and 1 swap icons, and both branches touch tabViews[0] and tabViews[1].
        int selectPosition=0;
        for (int i=0;i<this.tabViews.length;i++){
            this.tabViews[i].setTextColor(normalTextColor);
            this.tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,normalTextSize);
            if(this.tabViews[i]==stv){
                selectPosition=i;//0,1
            }
        }
        if(0==selectPosition){//点击的为child
            stv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_child_press, 0, 0, 0);
            this.tabViews[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_adult_normal, 0, 0, 0);
        }else if(1==selectPosition){//点击的为adult
            stv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_adult_press, 0, 0, 0);
            this.tabViews[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_child_normal, 0, 0, 0);
        }
        stv.setTextColor(selectedTextColor);
        stv.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize);//使用setTextSize同样单位
    }
    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Skipped while hidden or without an indicator, because indicatorView may not exist.
        if (this.getVisibility() == GONE || !this.showIndicator) {
            return;
        }
        // Track mode, with w the indicator's measured width: dragging forward from currentPage
        // gives currentPage*w + offset*w, dragging back gives currentPage*w - (1 - offset)*w, each
        // plus separatorHeight. For example w 20, page 1, dragging back at offset 0.25 gives 20 -
        // 15 = 5. Any other position leaves the margin unchanged.
        if (null != indicatorContainer) {
            // The cast matches the FrameLayout the indicator was added to in setIndicatorCount.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.indicatorView.getLayoutParams();
            if (this.currentPage == position) {
                lp.leftMargin = (int) (this.currentPage * this.indicatorView.getMeasuredWidth() +
                        positionOffset * this.indicatorView.getMeasuredWidth() + separatorHeight);
            } else if (this.currentPage > position) {
                lp.leftMargin = (int) (this.currentPage * this.indicatorView.getMeasuredWidth() -
                        (1 - positionOffset) * this.indicatorView.getMeasuredWidth() + separatorHeight);
            }
            this.indicatorView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.indicatorView.getLayoutParams();
            // Tab mode steps by the indicator width plus 0.6 of the tab width at position, e.g.
            // 100 + 120 = 220 px per page for a 200 px tab.
            double distanceX = this.tabViews[position].getMeasuredWidth() * 0.3 * 2;
            if (this.currentPage == position) {
                lp.leftMargin = (int) (this.currentPage * (this.indicatorView.getMeasuredWidth() + distanceX) +
                        positionOffset * (this.indicatorView.getMeasuredWidth() + distanceX) + separatorHeight);
            } else if (this.currentPage > position) {
                lp.leftMargin = (int) (this.currentPage * (this.indicatorView.getMeasuredWidth() + distanceX) -
                        (1 - positionOffset) * (this.indicatorView.getMeasuredWidth() + distanceX) + separatorHeight);
            }
            this.indicatorView.setLayoutParams(lp);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the visibility check, so currentPage stays current while the strip is
        // hidden.
        this.currentPage = position;
        if (this.getVisibility() == GONE) {
            return;
        }
        // Only tab mode restyles titles on a page change; the track has no titles.
        if (null==indicatorContainer) {
            setSelectorColor(tabViews[position]);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(String title, int tagPosition);
    }

    /**
     * Counts every child of tabContainer, separators included: two titles with one separator give
     * 3.
     */
    public int getTabCount() {
        if (this.tabContainer == null) {
            return 0;
        }
        return this.tabContainer.getChildCount();
    }

    /**
     * A dimension given as a resource reference is read from that resource; otherwise the
     * attribute's own pixel size is used, with defaultDimension scaled from sp to px as the
     * fallback.
     */
    private float getDimensionAttr(TypedArray typedArray, int index, int defaultDimension) {
        int resId = typedArray.getResourceId(index, 0);
        if (resId > 0) {
            return typedArray.getResources().getDimensionPixelSize(resId);
        } else {
            return typedArray.getDimensionPixelSize(index, (int) spToPx(defaultDimension));
        }
    }

    /**
     * Multiplies by scaledDensity, so the user's font scale changes the default sizes too.
     */
    private float spToPx(int sp) {
        float fontScale = this.getResources().getDisplayMetrics().scaledDensity;
        return sp * fontScale;
    }

    /**
     * The screen width is cached once here; setTabTitles divides it among the tabs.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = this.getResources().getDisplayMetrics();
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
    }
    /**
     * Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    public int dpToPx(final Context context, final float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


}
