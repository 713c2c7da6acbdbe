/*
 * Draws a row of tab labels with a moving selector bar and a bottom line, and keeps it in step
 * with a bound ViewPager. After layoutTabCount it draws only a framed bar with no labels. The
 * two-argument constructor reads attributes into px sizes and colors and builds tabContainer, and
 * setTabTitles or layoutTabCount then replaces all children. Clicks go through onClick, which
 * either moves the pager or, with no pager, recolors and animates directly; the pager's
 * onPageScrolled and onPageSelected then shift the bar and recolor the tabs. A non-null
 * selectorContainer switches the scroll, selection and animation paths into the framed-bar mode.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * 类描述:二级指示器
 */

public class CustomIndicator extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    //indicator 可以添加在EasyIndicator里,使用这个，标签的内容，不会被viewpage改变影响
    public static final String EASY_INDICATOR_TAG = "EasyIndicator";

    /**
     * When this equals EASY_INDICATOR_TAG, a click notifies the listener but does not move the
     * bound pager.
     */
    private String fromWhere;
    /**
     * Last page reported by onPageSelected; onPageScrolled measures the bar's offset from it.
     */
    private int currentPage;

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private TextView[] tabs;
    /**
     * Only the loop variable of setTabTitles; after that call it holds the last tab built.
     */
    private TextView lastTab;
    /**
     * Set from the clicked tab's tag; the non-reverse width update in createTabSlideAnimator sizes
     * the bar from this tab.
     */
    private int selectedIndex;
    public OnTabClickListener onTabClickListener;
    private boolean showIndicator;
    private boolean reverseAnimation;
    private View selectorView;
    private AnimatorSet animatorSet;
    private boolean smoothScroll;

    public OnTabClickUnChangeListener onTabClickUnChangeListener;

    private int dividerColor;
    private int bottomLineHeight;
    private int bottomLineColor;

    private int selectedTextColor;
    private int normalTextColor;
    private float normalTextSize;
    private float selectedTextSize;

    private int selectorColor;
    private int selectorWidth;
    private int tabHeight;
    private int dividerWidth;
    private int dividerHeight;
    private int selectorResId;

    /**
     * Filled only by the two-argument constructor; with the one-argument constructor it stays 0.
     */
    public int screenWidth;

    public int screenHeight;

    private int selectorHeight;

    //底部整体背景图
    FrameLayout selectorContainer;

    /**
     * Sets defaults only; tabContainer is not created and the screen size is not read, so
     * getTabCount returns 0 here.
     */
    public CustomIndicator(Context context) {
        super(context);
        this.tabHeight = 45;
        this.selectorHeight = 3;
        this.selectorWidth = -1;
        this.bottomLineHeight = 1;
        this.dividerWidth = 0;
        this.dividerHeight = 0;
        this.normalTextSize = 14;
        this.selectedTextSize = 14;
        this.showIndicator = true;
        this.reverseAnimation = false;
        this.smoothScroll = false;
    }

    /**
     * The defaults set first are sp values that applyAttributes passes to readDimension as
     * fallbacks, so they must be in place before it runs.
     */
    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabHeight = 45;
        this.selectorHeight = 3;
        this.selectorWidth = -1;
        this.bottomLineHeight = 1;
        this.dividerWidth = 0;
        this.dividerHeight = 0;
        this.normalTextSize = 14;
        this.selectedTextSize = 14;
        this.showIndicator = true;
        this.reverseAnimation = false;
        this.smoothScroll = false;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
        this.setOrientation(LinearLayout.VERTICAL);
        // Must run before setTabTitles, which splits screenWidth among the tabs.
        readScreenSize();
        this.applyAttributes(ta);
    }

    /**
     * Defaults are dp values scaled by scaledDensity. For example, tabHeight 45 at scaledDensity 2
     * becomes 90 px.
     */
    private void applyAttributes(TypedArray ta) {
        this.tabHeight = (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_tabHeight, this.tabHeight);
        this.selectorHeight = (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_indicatorHeight, this.selectorHeight);
        this.bottomLineHeight = (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_bottomLineHeight, this.bottomLineHeight);
        // Colors fall back to fixed RGB values when the attribute is absent.
        this.bottomLineColor = ta.getColor(R.styleable.CustomIndicator_custom_bottomLineColor, Color.rgb(238, 238, 238));
        this.selectedTextColor = ta.getColor(R.styleable.CustomIndicator_custom_selectedTextColor, Color.rgb(255, 87, 46));
        this.normalTextColor = ta.getColor(R.styleable.CustomIndicator_custom_normalTextColor, Color.rgb(112, 112, 112));
        this.selectorColor = ta.getColor(R.styleable.CustomIndicator_custom_indicatorColor, Color.rgb(255, 87, 46));
        this.selectorResId = ta.getResourceId(R.styleable.CustomIndicator_custom_indicatorResId, 0);
        // Unlike selectedTextSize below, the fallback here is the current field value, truncated
        // to int.
        this.normalTextSize = this.readDimension(ta, R.styleable.CustomIndicator_custom_normalTextSize, (int) this.normalTextSize);
        this.showIndicator = ta.getBoolean(R.styleable.CustomIndicator_custom_showIndicator, this.showIndicator);
        this.dividerWidth = (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_separatorWidth, this.dividerWidth);
        // The fallback is the field's initial 0, a fully transparent color, unless the attribute
        // is given.
        this.dividerColor = ta.getColor(R.styleable.CustomIndicator_custom_separatorColor, this.dividerColor);
        this.dividerHeight = (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_separatorHeight, this.dividerHeight);
        // Read only when present, so an absent attribute keeps -1, MATCH_PARENT.
        this.selectorWidth = ta.hasValue(R.styleable.CustomIndicator_custom_indicatorWidth) ? (int) this.readDimension(ta, R.styleable.CustomIndicator_custom_indicatorWidth, this.selectorWidth) : this.selectorWidth;
        // The fallback is a literal 14 sp, not the field, so it always matches the constructor
        // default.
        this.selectedTextSize = this.readDimension(ta, R.styleable.CustomIndicator_custom_selectedTextSize, 14);
        this.reverseAnimation = ta.getBoolean(R.styleable.CustomIndicator_custom_reverseAnimation, this.reverseAnimation);
        // An explicit 0 becomes WRAP_CONTENT. -1 (MATCH_PARENT) is kept.
        if (this.selectorWidth == 0) {
            this.selectorWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        // Every TypedArray read above must come before this recycle.
        ta.recycle();
        // The tab row takes selectorWidth as its width, MATCH_PARENT by default, and is centered.
        this.tabContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.selectorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.tabContainer.setLayoutParams(layoutParams);
    }

    /**
     * 设置无标题tab
     *
     * @param count
     */
    public void setNoTitleTab(int count) {
        // Passes hasTitle as true, so the view is always made visible and the frame built, even
        // for a count of 0 or 1.
        layoutTabCount(count, true);
    }

    /**
     * 通过数量的变动，重新布局
     *
     * @param count
     */
    public void layoutTabCount(int count, boolean hasTitle) {
        // A title-less row with one page or none is hidden; onPageScrolled and onPageSelected then
        // return early.
        if (!hasTitle && count <= 1) {
            this.setVisibility(GONE);
        } else {
            // Builds a new frame each call and assigns selectorContainer, which switches the other
            // methods to framed-bar mode.
            this.setVisibility(VISIBLE);
            //添加底部tab的背景框
            selectorContainer = new FrameLayout(getContext());
            selectorContainer.removeAllViews();
            // The frame spans one selector width per page, for example 120 px and 3 pages give 360
            // px.
            LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(selectorWidth * count, LinearLayout.LayoutParams.WRAP_CONTENT);
            selectorContainer.setLayoutParams(selectorParams);
            selectorContainer.setBackgroundResource(R.drawable.bg_home_citybtn_indicator_normal);
            //添加选择框（跟随移动的部分）
            selectorView = new View(getContext());
            // On addView the FrameLayout converts these params to its own type, which is what the
            // cast in onPageScrolled relies on.
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(selectorWidth, selectorHeight);
            selectorView.setLayoutParams(layoutParams);
            // Posted so that the bar and frame have positions when the animator reads getX; this
            // animator is held only locally, so the cancel in setTabTitles does not reach it.
            selectorView.post(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet = createSelectorSlideAnimator(selectorContainer);
                    animatorSet.start();
                }
            });
            selectorView.setBackgroundResource(selectorResId);
            selectorContainer.addView(selectorView);
            // Drops tabContainer and any previous frame, leaving the frame as the only child.
            this.removeAllViews();
            this.addView(selectorContainer);
        }
    }

    /**
     * Builds one TextView per title, with dividers between them, and the first tab selected. With
     * the indicator shown, tabTitles must be non-empty because tabs[0] is read.
     */
    public void setTabTitles(String[] tabTitles) {
        // The row and each tab get a fixed blue background and 10 px of vertical padding.
        tabContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
        tabContainer.setPadding(0, 10, 0, 10);
        // Rebuilt on every call, so listeners and recoloring act only on the newest titles.
        this.tabs = new TextView[tabTitles.length];
        this.tabContainer.removeAllViews();

        for (int child = 0; child < tabTitles.length; ++child) {
            //添加tab
            this.lastTab = new TextView(this.getContext());
            // The tag is the tab's index; onClick reads it back as selectedIndex.
            this.lastTab.setTag(child);
            this.lastTab.setText(tabTitles[child]);
            this.lastTab.setGravity(Gravity.CENTER);
            this.lastTab.setPadding(40, 0, 40, 0);
            // Zero-width wrap plus weight 1 splits the spare row width evenly between tabs.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            this.lastTab.setLayoutParams(layoutParams);
            this.lastTab.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
            // Only the first tab starts selected, matching the bar animated to tabs[0] below.
            if (child != 0) {
                this.lastTab.setTextColor(this.normalTextColor);
                // The sizes were already converted to px in applyAttributes.
                this.lastTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            } else {
                this.lastTab.setTextColor(this.selectedTextColor);
                this.lastTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            }
            this.lastTab.setOnClickListener(this);
            this.tabs[child] = this.lastTab;
            this.tabContainer.addView(this.lastTab);
            // A divider goes between tabs only, so 3 titles give 5 children: tab, divider, tab,
            // divider, tab.
            if (child != tabTitles.length - 1) {
                View divider = new View(this.getContext());
                divider.setBackgroundColor(this.dividerColor);
                LinearLayoutCompat.LayoutParams layoutDiv = new LinearLayoutCompat.LayoutParams(this.dividerWidth, this.dividerHeight);

                divider.setLayoutParams(layoutDiv);
                this.tabContainer.addView(divider);
            }
        }

        // Stops the previous bar animation before its views are removed.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        // Child order is fixed: the tab row, then the selector bar if shown, then the bottom line.
        this.removeAllViews();
        this.addView(this.tabContainer);
        if (showIndicator) {
            selectorView = new View(this.getContext());
            // For MATCH_PARENT the bar starts at an equal share of the screen, for example 1080 px
            // and 4 tabs give 270 px; any other setting starts at 0 and is widened by the
            // animator.
            int width = selectorWidth == 0 || selectorWidth == -1 ? screenWidth / tabs.length : 0;
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(width, this.selectorHeight);
            this.selectorView.setLayoutParams(layoutParams);
            // Posted on the first tab so its measured width and x are known; stored in the field
            // so the next call can cancel it.
            this.tabs[0].post(new Runnable() {
                @Override
                public void run() {
                    animatorSet = createTabSlideAnimator(tabs[0], reverseAnimation);
                    animatorSet.start();
                }
            });
            this.selectorView.setBackgroundResource(this.selectorResId);
            this.addView(selectorView);
        }

        // The bottom line spans the full width at bottomLineHeight px.
        View bottomLine = new View(this.getContext());
        LinearLayoutCompat.LayoutParams layoutParams2 = new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.bottomLineHeight);
        bottomLine.setLayoutParams(layoutParams2);
        bottomLine.setBackgroundColor(this.bottomLineColor);
        this.addView(bottomLine);
    }

    public void setViewPage(ViewPager viewPager) {
        this.bindViewPager(viewPager, true);
    }

    /**
     * viewpager关联操作
     *
     * @param pager  viewPage实体
     * @param smooth 滚动是否平滑
     */
    public void bindViewPager(ViewPager pager, boolean smooth) {
        // The smooth flag is later passed to setCurrentItem on each tab click.
        this.smoothScroll = smooth;
        this.viewPager = pager;
        // Adds a listener each call, so binding twice delivers page events twice.
        this.viewPager.addOnPageChangeListener(this);
    }

    private AnimatorSet createSelectorSlideAnimator(final FrameLayout toTab) {

        // Moves the bar to the frame's x and animates its width from its current value to
        // selectorWidth, both together with a fast-out-slow-in curve.
        float toX = toTab.getX();
        ObjectAnimator animX = ObjectAnimator.ofFloat(this.selectorView, "translationX", new float[]{this.selectorView.getX(), toX});
        final ViewGroup.LayoutParams params = this.selectorView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.width, this.selectorWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (Integer) animation.getAnimatedValue();
                selectorView.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(new Animator[]{animX, valueAnimator});
        return animatorSet;
    }

    private AnimatorSet createTabSlideAnimator(final TextView toTab, final boolean reverse) {

        // The bar is a sibling of tabContainer, so the row's own x is added to the tab's x.
        float containerToX = this.tabContainer.getX();
        // Shrink is 60% of the tab width, split evenly on both sides: for a tab at x 200 that is
        // 100 px wide, shrink is 60, so the bar goes to x 230.
        final double shrinkWidth = (double) toTab.getMeasuredWidth() * 0.3 * 2.0;
        float toX = toTab.getX() + (int) (shrinkWidth / 2.0) + containerToX;
        ObjectAnimator animX = ObjectAnimator.ofFloat(this.selectorView, "translationX", new float[]{this.selectorView.getX(), toX});
        final ViewGroup.LayoutParams params = this.selectorView.getLayoutParams();
        // Animates toward the full tab width; the update listener below then decides what width is
        // really applied.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.width, toTab.getMeasuredWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // In framed-bar mode the raw animated width is used.
                if (selectorContainer != null) {
                    params.width = (Integer) animation.getAnimatedValue();
                } else {
                    // Reverse mode grows or shrinks toward width minus shrink, for example toward
                    // 40 px for a 100 px tab.
                    if (reverse) {
                        params.width = (Integer) animation.getAnimatedValue() - (int) shrinkWidth;
                    } else {
                        // Otherwise the width jumps straight to the selected tab's width minus
                        // shrink on each frame, with no gradual change.
                        params.width = tabs[selectedIndex].getMeasuredWidth() - (int) shrinkWidth;
                    }
                }
                selectorView.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(new Animator[]{animX, valueAnimator});
        return animatorSet;
    }

    /**
     * 特殊地方的跳转，不带移动
     */
    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    @Override
    public void onClick(View v) {
        TextView toTab = (TextView) v;
        // When this listener is set, it takes over every click: no index, page, color or bar
        // changes.
        if (this.onTabClickUnChangeListener != null) {
            this.onTabClickUnChangeListener.onTabClick();
        } else if (this.onTabClickListener != null) {
            // With neither listener set, a click does nothing at all.
            this.selectedIndex = (Integer) v.getTag();
            if (this.viewPager != null) {
                // With a pager the highlight and bar move only through onPageSelected and
                // onPageScrolled after setCurrentItem.
                if (!TextUtils.equals(fromWhere, EASY_INDICATOR_TAG)) {
                    this.viewPager.setCurrentItem(this.selectedIndex, this.smoothScroll);
                }
            } else {
                // With no pager, the tab is recolored and the bar animated right here.
                this.setSelectorColor(toTab);
                if (this.showIndicator) {
                    AnimatorSet animatorSet = this.createTabSlideAnimator(toTab, this.reverseAnimation);
                    animatorSet.start();
                }
            }

            // Notified after the index is stored, even when the pager move was skipped.
            this.onTabClickListener.onTabSelected(toTab.getText().toString(), this.selectedIndex);
        }

    }

    /**
     * Resets every tab, then highlights one. Sizes are in px.
     */
    private void setSelectorColor(TextView toTab) {
        for (int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i].setTextColor(this.normalTextColor);
            this.tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        toTab.setTextColor(this.selectedTextColor);
        toTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
    }

    public void setOnTabClickListener(CustomIndicator.OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * @param i tab前的tab的序列号
     * @param v 剩余所占的比重（完全距离之后，置0）
     */
    @Override
    public void onPageScrolled(int i, float v, int arg2) {
        // A hidden indicator ignores scrolling; in tab mode it also needs the selector built by
        // setTabTitles.
        if (this.getVisibility() == GONE) {
            return;
        }
        //总容器的显示赋值
        if (selectorContainer != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.selectorView.getLayoutParams();
            // Forward swipe, page i toward i + 1, at bar width w = 120: currentPage 1 and v = 0.5
            // give 120 + 60 = 180 px, plus dividerHeight.
            if (this.currentPage == i) {
                layoutParams.leftMargin = (int) ((float) (this.currentPage * this.selectorView.getMeasuredWidth()) + (float) this.selectorView.getMeasuredWidth() * v + dividerHeight);
            } else if (this.currentPage > i) {
                layoutParams.leftMargin = (int) ((float) (this.currentPage * this.selectorView.getMeasuredWidth()) -
                        (1 - v) * (float) this.selectorView.getMeasuredWidth() + dividerHeight);
            }
            this.selectorView.setLayoutParams(layoutParams);
        } else if (this.selectorView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.selectorView.getLayoutParams();
            // Bar width plus shrink equals the tab width, for example 40 + 60 = 100, so each step
            // below moves the bar one tab.
            double shrinkWidth = (double) this.tabs[i].getMeasuredWidth() * 0.3 * 2.0;
            if (this.currentPage == i) {
                // With a 100 px step, currentPage 2 and v 0.3 give 200 + 30 = 230 px, plus
                // dividerHeight.
                layoutParams.leftMargin = (int) (this.currentPage * (this.selectorView.getMeasuredWidth() + shrinkWidth) + v * (this.selectorView.getMeasuredWidth() + shrinkWidth) + dividerHeight);
            } else if (this.currentPage > i) {
                layoutParams.leftMargin = (int) (this.currentPage * (this.selectorView.getMeasuredWidth() + shrinkWidth) -
                        (1 - v) * (this.selectorView.getMeasuredWidth() + shrinkWidth) + dividerHeight);
            }
            this.selectorView.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the visibility check, so it stays current while the view is hidden.
        this.currentPage = position;
        if (this.getVisibility() == GONE) {
            return;
        }
        // Framed-bar mode has no tabs to recolor.
        if (selectorContainer == null) {
            this.setSelectorColor(this.tabs[position]);
        }

    }

    public void setOnTabClickUnChangeListener(CustomIndicator.OnTabClickUnChangeListener onTabClickUnChangeListener) {
        this.onTabClickUnChangeListener = onTabClickUnChangeListener;
    }

    public int getTabCount() {
        // Counts dividers as well as tabs, so 3 titles give 5.
        return tabContainer == null ? 0 : this.tabContainer.getChildCount();
    }

    private float readDimension(TypedArray ta, int index, int defaultValue) {
        // A literal value has no resource id, so getResourceId returns 0 and the raw attribute
        // path is taken.
        int id = ta.getResourceId(index, 0);
        // A reference to a dimen resource is read from that resource. Otherwise the attribute's px
        // value is used, or the sp default scaled to px and truncated to int.
        return id > 0 ? ta.getResources().getDimensionPixelSize(id) : ta.getDimensionPixelSize(index, (int) this.spToPx(defaultValue));
    }

    private float spToPx(int sp) {
        // No rounding here; at scaledDensity 2.625, 3 sp gives 7.875, which readDimension
        // truncates to 7 px.
        return (float) sp * this.getResources().getDisplayMetrics().scaledDensity;
    }

    public interface OnTabClickListener {
        void onTabSelected(String title, int position);
    }

    public interface OnTabClickUnChangeListener {
        void onTabClick();
    }

    /**
     * 读取屏幕宽高
     */
    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics come from this view's resources, so the sizes are in px.
        dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * 将dp值转换为px值,保证尺寸大小不变
     *
     * @param context  上下文
     * @param dipValue dp值
     */
    public int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dipValue * scale + 0.5f);
    }
}
