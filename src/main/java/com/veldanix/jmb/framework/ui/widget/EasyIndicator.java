/*
 * Builds a tab strip: a vertical layout holding a centred row of equal-weight tab TextViews with
 * separators, an optional slider bar under them, a bottom line and optionally a ViewPager2. The
 * constructor reads the screen size and XML attributes and prepares the tab row. setTabTitles then
 * creates the tabs and rebuilds every child view, so it has to run before setViewPager, whose
 * pager it would otherwise remove. A tab click goes into the pager, whose page callback recolours
 * tabs and moves the slider by margin; with no pager, the click recolours tabs and animates the
 * slider directly. currentPosition is shared between the page callback and the slider arithmetic.
 */
package com.veldanix.jmb.framework.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.veldanix.jmb.R;

/**
 * 自定义tabLayout
 *
 */
public class EasyIndicator extends LinearLayout implements View.OnClickListener {

    /**
     * These are the values of the boldMode attribute; any value other than NEVER or ALWAYS behaves
     * like SELECTED in setTabTitles.
     */
    private static final int BOLD_NEVER = 0;
    private static final int BOLD_SELECTED = 1;
    private static final int BOLD_ALWAYS = 2;

    private int boldMode;

    /**
     * 指示器容器
     */
    private LinearLayout tabContainer;
    /**
     * Null until setTabTitles runs with showSlider set; onPageScrolled checks for this before
     * touching it.
     */
    private LinearLayout slider;
    /**
     * Indexed by tab position, matching the tag set on each view. It stays null until setTabTitles
     * runs.
     */
    private TextView[] tabViews;

    /**
     * Index of the selected page. Only onPageSelected writes it, and onPageScrolled reads it to
     * tell which way the pages are moving.
     */
    private int currentPosition;
    public OnTabClickListener listener;
    private ViewPager2 viewPager;

    /**
     * Screen pixels, used both to clamp the tab row width and to centre the slider when the row is
     * narrower than the screen.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * 标签简单参数
     */
    private int tabHeight = 45;
    /**
     * Pixel width from the attribute, clamped to screenWidth. A value of 0 or an absent attribute
     * becomes MATCH_PARENT (-1), so later code uses a test of > 0 to mean a fixed width.
     */
    private int tabContainerWidth = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
    private int normalTextColor;
    private int selectedTextColor;

    /**
     * 滑块属性
     */
    private boolean showSlider = true;
    private int sliderColor;
    private Drawable sliderDrawable;
    private int sliderHeight = 3;
    private int sliderWidth = LinearLayoutCompat.LayoutParams.MATCH_PARENT;

    /**
     * 底部分割线属性
     */
    private int bottomLineColor;
    private int bottomLineHeight = 0;

    /**
     * 分隔线属性
     */
    private int separatorWidth = 0;
    private int separatorHeight = 0;
    private int separatorColor;

    /**
     * 文字大小
     */
    private float normalTextSize = 14;
    /**
     * Both defaults are in sp; readAttributes replaces both with pixel values, which is why the
     * tabs set their size with COMPLEX_UNIT_PX.
     */
    private float selectedTextSize = 14;

    /**
     * Keeps the tab row in step with the pager. Scrolling moves the slider through its start
     * margin, and selection records the position and recolours the matching tab.
     */
    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // Both branches put the slider at the centring offset plus (position + positionOffset) * width. With a 270 px
            // slider, going from page 1 toward 2 at offset 0.5 gives 405. Going back from 2 toward
            // 1 at offset 0.25 gives 540 - 202.5, about 337. When currentPosition is below
            // position the margin is not changed.
            if (slider == null) {
                return;
            }
            LayoutParams params = (LayoutParams) slider.getLayoutParams();
            // A fixed-width row is centred, so the slider's track starts at half of the leftover
            // screen width. For example, a 1080 px screen and a 900 px row give 90.
            int start = tabContainerWidth > 0 ? (screenWidth - tabContainerWidth) / 2 : 0;
            // 按页面滚动的比例移动滑块
            if (currentPosition == position) {
                //页面向左滑
                params.setMarginStart((int) (start + currentPosition * slider.getMeasuredWidth() + (positionOffset * slider.getMeasuredWidth())));
            } else if (currentPosition > position) {
                //页面向右滑
                params.setMarginStart((int) (start + currentPosition * slider.getMeasuredWidth() - ((1 - positionOffset) * slider.getMeasuredWidth())));
            }
            slider.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currentPosition = position;
            // Requires setTabTitles to have made at least as many tabs as there are pages, since
            // the position indexes tabViews directly.
            setSelectorColor(tabViews[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    public EasyIndicator(Context context) {
        this(context, null);
    }

    public EasyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Must run before readAttributes, which clamps the tab row width to screenWidth.
        initScreenSize();
        readAttributes(context, attrs);
    }

    /**
     * 读取属性集合
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EasyIndicator);
        // A width default of 0 stays 0 after scaling, which the code below maps to MATCH_PARENT.
        tabContainerWidth = (int) resolveDimension(ta, 17, 0);
        tabHeight = (int) resolveDimension(ta, 4, tabHeight);
        Drawable tabContainerBackground = ta.getDrawable(R.styleable.EasyIndicator_ei_tabBackground);
        showSlider = ta.getBoolean(R.styleable.EasyIndicator_ei_showSlider, showSlider);
        // The MATCH_PARENT default (-1) scales to a negative pixel count; setTabTitles treats any
        // slider width that is not above 0 as match parent.
        sliderWidth = (int) resolveDimension(ta, 9, sliderWidth);
        // Defaults passed to resolveDimension are scaled as sp, so a sliderHeight of 3 at
        // scaledDensity 3 becomes 9 px.
        sliderHeight = (int) resolveDimension(ta, 6, sliderHeight);
        sliderColor = ta.getColor(R.styleable.EasyIndicator_ei_sliderColor, sliderColor);
        sliderDrawable = ta.getDrawable(R.styleable.EasyIndicator_ei_sliderDrawable);
        bottomLineHeight = (int) resolveDimension(ta, 3, bottomLineHeight);
        bottomLineColor = ta.getColor(R.styleable.EasyIndicator_ei_bottomLineColor, bottomLineColor);
        selectedTextColor = ta.getColor(R.styleable.EasyIndicator_ei_selectedTextColor, selectedTextColor);
        normalTextColor = ta.getColor(R.styleable.EasyIndicator_ei_normalTextColor, normalTextColor);
        // Both text sizes end up in pixels; the default 14 at scaledDensity 3 becomes 42 px.
        normalTextSize = resolveDimension(ta, 13, (int) normalTextSize);
        boldMode = ta.getInt(R.styleable.EasyIndicator_ei_boldMode, BOLD_NEVER);
        separatorWidth = (int) resolveDimension(ta, 16, separatorWidth);
        separatorColor = ta.getColor(R.styleable.EasyIndicator_ei_separatorColor, separatorColor);
        separatorHeight = (int) resolveDimension(ta, 15, separatorHeight);
        selectedTextSize = resolveDimension(ta, 11, 14);
        ta.recycle();

        // For example, a 1200 px attribute on a 1080 px screen is cut to 1080.
        tabContainerWidth = Math.min(tabContainerWidth, screenWidth);
        if (tabContainerWidth == 0) {
            tabContainerWidth = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        }
        // The row is created here, but setTabTitles is what adds it to this view.
        tabContainer = new LinearLayout(getContext());
        LayoutParams tabParams = new LayoutParams(tabContainerWidth, LayoutParams.WRAP_CONTENT);
        if (tabContainerBackground != null) {
            tabContainer.setBackground(tabContainerBackground);
        } else {
            tabContainer.setBackgroundColor(Color.WHITE);
        }
        tabParams.gravity = Gravity.CENTER;
        tabContainer.setLayoutParams(tabParams);
        tabContainer.setGravity(Gravity.CENTER);
    }

    /**
     * 设置标签内容
     *
     * @param tabs 标签数组
     */
    public void setTabTitles(String[] tabs) {
        // 创建标签容器，添加标签
        tabViews = new TextView[tabs.length];
        // The tab row is rebuilt from scratch, so setTabTitles can be called again with a new set
        // of titles.
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setTag(i);
            textView.setText(tabs[i]);
            textView.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 splits the row evenly among the tabs, while the
            // separators take their own width on top of that.
            LayoutParams params = new LayoutParams(0, tabHeight, 1f);
            textView.setLayoutParams(params);
            if (i == 0) {
                //默认第一个选中
                textView.setTextColor(selectedTextColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.setTextColor(normalTextColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                textView.getPaint().setFakeBoldText(false);
            }
            // This overrides the bold state set just above: ALWAYS bolds every tab, NEVER bolds
            // none, and any other mode bolds only the first tab.
            if (boldMode == BOLD_ALWAYS) {
                textView.getPaint().setFakeBoldText(true);
            } else if (boldMode == BOLD_NEVER) {
                textView.getPaint().setFakeBoldText(false);
            } else {
                if (i == 0) {
                    textView.getPaint().setFakeBoldText(true);
                } else {
                    textView.getPaint().setFakeBoldText(false);
                }
            }
            // The tag i set earlier is how onClick recovers the tab index.
            textView.setOnClickListener(this);
            tabViews[i] = textView;
            tabContainer.addView(textView);

            // No separator follows the last tab, so n tabs get n-1 separators.
            if (i == tabs.length - 1) {
                continue;
            }
            //标签之间的分割线
            View vLineView = new View(getContext());
            vLineView.setBackgroundColor(separatorColor);
            LinearLayoutCompat.LayoutParams vLineParams = new LinearLayoutCompat.LayoutParams(separatorWidth, separatorHeight);
            vLineView.setLayoutParams(vLineParams);
            tabContainer.addView(vLineView);
        }
        // Removes everything, including any ViewPager2 added earlier, then re-adds the row, the
        // slider and the bottom line in that order.
        removeAllViews();
        addView(tabContainer);
        if (showSlider) {
            slider = new LinearLayout(getContext());
            slider.setGravity(Gravity.CENTER);
            int w;
            // The slider cell is one equal share of the row. For example, 900 px over 3 tabs gives
            // 300 px, and a full-width row on a 1080 px screen with 3 tabs gives 360.
            if (tabContainerWidth > 0) {
                w = tabContainerWidth / tabViews.length;
            } else {
                w = screenWidth / tabViews.length;
            }
            LinearLayoutCompat.LayoutParams sliderContainerParams = new LinearLayoutCompat.LayoutParams(w, sliderHeight);
            slider.setLayoutParams(sliderContainerParams);
            View sliderView = new View(getContext());
            // The inner bar can be narrower than its cell; the cell's CENTER gravity keeps it
            // centred under the tab.
            LinearLayoutCompat.LayoutParams sliderParams = new LinearLayoutCompat.LayoutParams(sliderWidth > 0 ? sliderWidth : LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT);
            sliderView.setLayoutParams(sliderParams);
            if (sliderDrawable != null) {
                sliderView.setBackground(sliderDrawable);
            } else {
                sliderView.setBackgroundColor(sliderColor);
            }
            slider.addView(sliderView);
            addView(slider);
            /*设置滑块初始位置*/
            if (tabContainerWidth > 0) {
                LayoutParams layoutParams = (LayoutParams) slider.getLayoutParams();
                layoutParams.setMarginStart((screenWidth - tabContainerWidth) / 2);
                slider.setLayoutParams(layoutParams);
            }
        }
        // Added last so it sits below the tabs and the slider and before any pager.
        View lineView = new View(getContext());
        LinearLayoutCompat.LayoutParams lineParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, bottomLineHeight);
        lineView.setLayoutParams(lineParams);
        lineView.setBackgroundColor(bottomLineColor);
        addView(lineView);
    }

    /**
     * 设置viewPager
     *
     * @param fragmentStateAdapter 适配器
     */
    public void setViewPager(FragmentStateAdapter fragmentStateAdapter) {
        // The pager is appended after the indicator parts, so setTabTitles must already have run;
        // calling setTabTitles afterwards would remove this pager.
        viewPager = new ViewPager2(getContext());
        viewPager.setId(R.id.view_pager);
        LinearLayoutCompat.LayoutParams vpParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpParams);
        viewPager.setAdapter(fragmentStateAdapter);
        viewPager.setCurrentItem(0);
        viewPager.registerOnPageChangeCallback(pageCallback);
        addView(viewPager);
    }

    /**
     * 绑定外部viewPager2
     *
     * @param viewPager            viewPager 实例
     * @param fragmentStateAdapter 适配器
     */
    public void bindViewPager(ViewPager2 viewPager, FragmentStateAdapter fragmentStateAdapter) {
        // The pager stays wherever the caller placed it; this method only sets the adapter and
        // registers the page callback.
        this.viewPager = viewPager;
        viewPager.setAdapter(fragmentStateAdapter);
        viewPager.setCurrentItem(0);
        viewPager.registerOnPageChangeCallback(pageCallback);
    }

    /**
     * 创建滑块动画
     */
    private AnimatorSet createSliderAnimator(TextView view) {
        // The slider's X moves to the tab's X inside the row plus the row's own X, while its width
        // animates from its current layout width to the tab's measured width. Both animations run
        // together.
        float tabX = tabContainer.getX();
        ObjectAnimator d1 = ObjectAnimator.ofFloat(slider, "X", slider.getX(), tabX + view.getX());
        final ViewGroup.LayoutParams params = slider.getLayoutParams();
        ValueAnimator d2 = ValueAnimator.ofInt(params.width, view.getMeasuredWidth());
        d2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each width step reapplies the layout params so the slider is laid out again.
                params.width = (int) animation.getAnimatedValue();
                slider.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(d1, d2);
        return set;
    }

    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        int i = (int) v.getTag();
        // With a pager, selecting the page lets pageCallback handle the colours and the slider;
        // without a pager, the click does both directly.
        if (viewPager != null) {
            viewPager.setCurrentItem(i);
        } else {
            setSelectorColor(textView);
            if (showSlider) {
                AnimatorSet set = createSliderAnimator(textView);
                set.start();
            }
        }
        // The listener is notified in both cases, after the selection change has been started.
        if (listener != null) {
            String tab = textView.getText().toString();
            listener.onTabClick(tab, i);
        }
    }

    /**
     * Resets every tab to the normal colour and size, then marks the given tab. Bold state is left
     * as setTabTitles set it.
     */
    private void setSelectorColor(TextView textView) {
        for (TextView textV : tabViews) {
            textV.setTextColor(normalTextColor);
            textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }
        textView.setTextColor(selectedTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
    }

    /**
     * tab 点击监听
     *
     * @param l 监听器
     */
    public void setOnTabClickListener(OnTabClickListener l) {
        listener = l;
    }

    /**
     * 判断是否是资源id，是则读取资源尺寸，否则读取属性尺寸
     */
    private float resolveDimension(TypedArray a, int key, int defValue) {
        int resourceId = a.getResourceId(key, 0);
        if (resourceId > 0) {
            return a.getResources().getDimensionPixelSize(resourceId);
        }
        return a.getDimensionPixelSize(key, (int) spToPx(defValue));
    }

    /**
     * toPx
     */
    private float spToPx(int value) {
        // Multiplies by scaledDensity, so 14 at 3.0 gives 42.
        return value * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 拿到屏幕宽高
     */
    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;;
    }

    /**
     * @return 标签容器
     */
    public LinearLayout getTabContent() {
        // The row exists from construction onward, but it holds tabs only once setTabTitles has
        // run.
        return tabContainer;
    }

    /**
     * 用于监听点击位置
     */
    public interface OnTabClickListener {
        /**
         * @param title 标签文字
         * @param index 标签索引
         */
        void onTabClick(String title, int index);
    }

}
