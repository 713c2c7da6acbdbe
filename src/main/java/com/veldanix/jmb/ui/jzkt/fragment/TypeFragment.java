/*
 * Builds the category header for one KtClassInfo and the content beneath it. Arguments packed by
 * newInstance are read in onCreate, and onActivityCreated caches the child FragmentManager before
 * the base class runs initView and requestData. When the category has no children, one content
 * fragment is added to the frame layout. Otherwise a non-swipeable ViewPager gets one page per
 * child, with a TabLayout above it. The first child's level decides the tab styling: level 1 gets
 * spaced text tabs, and other levels get custom checkbox tab views that a pair of listeners keep
 * in step with the pager.
 */
package com.veldanix.jmb.ui.jzkt.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.jzkt.view.TypeFragmentAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.lang.reflect.Field;

/**
 * @describe: 考点知识 才能巩固页头部的分类view 包含全部和数学语文
 */

public class TypeFragment extends NetHandlerFragment {

    private static final String TIMELINE_TYPE_ARG = "ARG_TIMELINE_TYPE";
    private static final String CLASS_INFO_ARG = "KtClassInfo";
    private static final String LEVEL_ARG = "level";

    public KtClassInfo classInfo;
    private FragmentTransaction transaction;
    private FrameLayout rootLayout;
    private int type = 0;
    private int level = 0;
    private LinearLayout viewPagerLayout;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private JzktActivity activity;
    private TypeFragmentAdapter adapter;
    private FragmentManager childFragmentManager;

    public static TypeFragment newInstance(int type, KtClassInfo classInfo, int level) {
        Bundle args = new Bundle();
        args.putInt(TIMELINE_TYPE_ARG, type);
        args.putSerializable(CLASS_INFO_ARG, classInfo);
        // The level is stored as a boxed Integer through putSerializable; getInt in onCreate still
        // reads it because the stored value is an Integer.
        args.putSerializable(LEVEL_ARG, level);
        TypeFragment fragment = new TypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity must be a JzktActivity, otherwise this cast throws.
        activity = (JzktActivity) hostActivity;
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type and level stay 0 and classInfo stays null. requestData then
            // throws on classInfo.
            type = args.getInt(TIMELINE_TYPE_ARG, 0);
            classInfo = (KtClassInfo) args.getSerializable(CLASS_INFO_ARG);
            level = args.getInt(LEVEL_ARG, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_jzkt_type_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cached before super, which drives initView and then requestData. showContentFragment uses
        // this field and would hit null if the order were swapped.
        childFragmentManager = getChildFragmentManager();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        viewPagerLayout = rootView.findViewById(R.id.ll_viewpager);
        rootLayout = rootView.findViewById(R.id.fg_root);
    }

    @Override
    public void requestData() {
        // A null or empty children list takes the single-fragment path. The pager is built only
        // when there is at least one child, which setupViewPager relies on when it reads child 0.
        if (classInfo.getChildren()==null || classInfo.getChildren().size()==0) {
            viewPagerLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            showContentFragment();
        } else {
            viewPagerLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
            tabLayout = rootView.findViewById(R.id.tab_layout);
            viewPager = rootView.findViewById(R.id.viewPager);
            setupViewPager();
        }
    }

    /**
     * 设置viewpager和适配器
     */
    private void setupViewPager() {
        // 禁止viewpager滑动
        viewPager.setScroll(false);
        // The pages are child fragments of this fragment, so they follow its lifecycle.
        adapter = new TypeFragmentAdapter(getChildFragmentManager(),activity);
        adapter.setData(classInfo.getChildren());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page created, so switching tabs
        // never rebuilds a page.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0, true);
        // This creates the tabs from the adapter's pages. It must follow setAdapter, and
        // setCustomTabViews later walks exactly these tabs.
        tabLayout.setupWithViewPager(viewPager);

        // The styling level is taken from the first child only and must be a numeric string, or
        // parseInt throws NumberFormatException. Levels other than 1 and 2 get no styling here but
        // still go through setupTabListeners.
        int currentLevel = Integer.parseInt(classInfo.getChildren().get(0).getLevel());
        if (currentLevel == 1) {
            // 一级类目的文字之间要有间距
            setTabSpacing(tabLayout, 10);
            // 一级类目的tab要有背景色
            tabLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if (currentLevel == 2) {
            // 二级类目的tab整体要有背景色
            tabLayout.setBackgroundColor(Color.parseColor("#EFEFF4"));
            // 二级类目的tab不要有下划线
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));
        }
        setupTabListeners(currentLevel);
    }

    /**
     * details: 设置自定义view 点击时的一些逻辑
     */
    private void setupTabListeners(final int level) {
        // Level 1 keeps the default text tabs and gets no listeners; every other level gets custom
        // views.
        if (level == 1) return;
        setCustomTabViews(level);
        // The two listeners form a loop: selecting a tab moves the pager, and a page change
        // selects its tab. Selecting the already selected tab reaches the empty onTabReselected,
        // which ends the loop.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                CheckBox checkBox = tab.getCustomView().findViewById(R.id.cb_tab);
                // The checkbox shows the selected state, and onTabUnselected clears it on the tab
                // being left.
                checkBox.setChecked(true);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                CheckBox checkBox = tab.getCustomView().findViewById(R.id.cb_tab);
                checkBox.setChecked(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With swiping disabled, pages change only through setCurrentItem calls. This
                // keeps the tab and its checkbox in step when that happens.
                tabLayout.getTabAt(i).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * details: 设置 tab 为自定义的customView
     */
    private void setCustomTabViews(int level) {
        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            if(tab==null){
                continue;
            }
            // 设置自定义view
            tab.setCustomView(adapter.getTabView(i, level));
            // If adapter.getTabView returns null for an index, that tab keeps its default look and
            // no listener is attached.
            if(tab.getCustomView() == null){
                continue;
            }
            View parent = (View) tab.getCustomView().getParent();
            // The parent is the tab's own container view, and its tag records the tab index.
            parent.setTag(i);
            // 短按
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * details: 根据tab的总宽度与屏幕宽度决定tab的排列模式
     */
    private void adjustTabMode() {
        // Child 0 of a TabLayout is the strip that holds one view per tab.
        ViewGroup llTab = (ViewGroup) tabLayout.getChildAt(0);
        int count = llTab.getChildCount();
        int countWidth = 0;
        for (int i = 0; i < count; i++) {
            View tab = llTab.getChildAt(i);
            if (tab == null) continue;
            // Measuring with UNSPECIFIED specs gives each tab its natural width, independent of
            // the current tab mode.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tab.measure(spec, spec);
            countWidth += tab.getMeasuredWidth();
        }

        // Each tab gets 20dp of allowance on top of its width, compared with AppDroid's
        // displayWidth less 10dp. For example, 3 tabs totalling 600px at 20dp=60px give 780px.
        // If that is at least the threshold, tabs scroll; otherwise they fill.
        if (countWidth + AppUtils.dpToPx(activity, 20) * adapter.getCount() >= AppDroid.getInstance().displayWidth - AppUtils.dpToPx(activity, 10)) {
            /* tab的总长度超过了屏幕宽度 */
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * 普通界面，无viewpager
     */
    private void showContentFragment() {
        // The tag combines level and type; for example, level 0 and type 0 give "0_0". If a
        // fragment with that tag is found, as after a restore, it is shown instead of adding a
        // second copy.
        String tag = level + "_" + type;
        transaction = childFragmentManager.beginTransaction();
        Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            NetHandlerFragment typeContentFragment;
            // Only the combination of level 0 and type 0 gets the variant that has its own
            // ViewPager.
            if (level == 0 && type == 0) {
                typeContentFragment = TypeContentWithViewPagerFragment.newInstance(level, type,classInfo);
            } else {
                typeContentFragment = TypeContentFragment.newInstance(level, type, classInfo);
            }
            transaction.add(R.id.fg_root, typeContentFragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    public void setTabSpacing(TabLayout tabLayout, final int dp) {
        // The work is posted so it runs after the TabLayout has laid out its tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);
                        // This reads the private mTextView field of each tab view by reflection.
                        // If the field is missing or inaccessible, the exception is printed and
                        // the remaining tabs keep their default spacing.
                        Field mTextViewField = child.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(child);
                        child.setPadding(0, 0, 0, 0);
                        // The width is 0 before layout; measure(0, 0) passes UNSPECIFIED specs, so
                        // the text's natural width is used instead.
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        // Padding is dropped and each tab is sized to its text, so the gap comes
                        // only from these margins. With dp 10, adjacent tabs are 20dp apart, 10dp
                        // from each side.
                        params.leftMargin = AppUtils.dpToPx(activity, dp);
                        params.rightMargin = AppUtils.dpToPx(activity, dp);
                        child.setLayoutParams(params);
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
