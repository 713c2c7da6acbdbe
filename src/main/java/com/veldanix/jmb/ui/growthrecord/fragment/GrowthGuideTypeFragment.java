/*
 * Shows one guide category. If the category has children, a tab strip and pager are built over
 * those children. Otherwise a GrowthGuideTypeContentFragment for the category itself is added into
 * fg_root. Arguments are written by newInstance and read in onCreate, and initData, reached
 * through requestData, picks the branch. The first child's level sets the tab style: level 1 gets
 * white tabs resized by reflection, and any other level gets custom tab views from the pager
 * adapter. Level 2 also gets a grey background and a hidden indicator.
 */
package com.veldanix.jmb.ui.growthrecord.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.growthrecord.GrowthGuideActivity;
import com.veldanix.jmb.ui.growthrecord.view.GrowthGuideTypeFragmentAdapter;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;
import com.veldanix.jmb.utils.AppUtils;

import java.lang.reflect.Field;

public class GrowthGuideTypeFragment extends NetHandlerFragment {

    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";
    private static final String KT_CLASS_INFO_KEY = "KtClassInfo";
    private LinearLayout viewPagerContainer;
    private FrameLayout rootFrame;
    private CustomViewPager viewPager;

    private GrowthGuideActivity activity;
    private GrowthGuideTypeFragmentAdapter pagerAdapter;

    private FragmentManager childFragmentManager;
    private FragmentTransaction fragmentTransaction;

    private static final String LEVEL_KEY = "level";

    private int timelineType = 0;
    private int level = 0;
    private TabLayout tabLayout;

    public KtClassInfo classInfo;

    /**
     * level is stored as a boxed Integer, and getInt in onCreate reads it back as the int.
     */
    public static GrowthGuideTypeFragment newInstance(int timeLineType, KtClassInfo classInfo, int level) {
        Bundle args = new Bundle();
        args.putInt(ARG_TIMELINE_TYPE_KEY, timeLineType);
        args.putSerializable(KT_CLASS_INFO_KEY, classInfo);
        args.putSerializable(LEVEL_KEY, level);

        GrowthGuideTypeFragment fragment = new GrowthGuideTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GrowthGuideActivity) hostActivity;
        Bundle args = getArguments();
        if (args != null) {
            timelineType = args.getInt(ARG_TIMELINE_TYPE_KEY, 0);
            classInfo = (KtClassInfo) args.getSerializable(KT_CLASS_INFO_KEY);
            level = args.getInt(LEVEL_KEY, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_growth_type_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // showContentFragment uses this manager, so it is captured here before the base class's
        // onActivityCreated runs.
        childFragmentManager = getChildFragmentManager();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {

        viewPagerContainer = rootView.findViewById(R.id.ll_viewpager);
        rootFrame = rootView.findViewById(R.id.fg_root);


    }

    @Override
    public void requestData() {
        initData();
    }

    public void initData() {

        // A null or empty children list goes to the single content-fragment branch.
        if (classInfo.getChildren() != null && classInfo.getChildren().size() != 0) {
            viewPagerContainer.setVisibility(View.VISIBLE);

            rootFrame.setVisibility(View.GONE);

            // The tab and pager views are looked up only in this branch. Everything that uses
            // them, from setupViewPager onward, assumes the category has children.
            tabLayout = rootView.findViewById(R.id.tab_layout);

            viewPager = rootView.findViewById(R.id.viewPager);
            setupViewPager();

        } else {


            viewPagerContainer.setVisibility(View.GONE);
            rootFrame.setVisibility(View.VISIBLE);


            showContentFragment();

        }

    }

    private void setupViewPager() {


        viewPager.setScroll(false);
        pagerAdapter = new GrowthGuideTypeFragmentAdapter(getChildFragmentManager(), activity);

        pagerAdapter.setData(classInfo.getChildren());
        viewPager.setAdapter(pagerAdapter);


        // Setting the offscreen limit to the page count keeps every child page alive once created.
        // Switching tabs then never recreates a child's list.
        int limit = pagerAdapter.getCount();
        viewPager.setOffscreenPageLimit(limit);


        viewPager.setCurrentItem(0, true);

        tabLayout.setupWithViewPager(viewPager);

        // The level comes from the first child's level string, which must parse as an integer or
        // NumberFormatException is thrown. initData guarantees at least one child.
        int level = Integer.parseInt(classInfo.getChildren().get(0).getLevel());

        if (level == 1) {

            // Level 1 tabs are shrunk to their text width with 10dp margins on both sides, using
            // the reflection in setTabPadding.
            setTabPadding(tabLayout, 10);
            tabLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else if (level == 2) {
            tabLayout.setBackgroundColor(Color.parseColor("#EFEFF4"));

            // A transparent indicator hides the selection underline on level 2 tabs.
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));

        }
        setupTabs(level);
    }

    private void setupTabs(int level) {
        // Level 1 keeps the tabs set up by setupWithViewPager. Every other level, not only 2, gets
        // custom tab views and the listeners below.
        if (level == 1) {
            return;
        }
        bindTabTitles(level);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                    if (tab.getCustomView() != null) {
                    }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Keeps the tab selection in step when the pager's page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                tabLayout.getTabAt(position).select();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

    }


    /**
     * 设置tab标题
     */
    private void bindTabTitles(int level) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab's content is replaced by the adapter's view for index i and the given
                // level.
                tab.setCustomView(pagerAdapter.getTabView(i,level));


                if (tab.getCustomView() != null) {
                    View parent = (View) tab.getCustomView().getParent();

                    // The tab's container view is tagged with its index.
                    parent.setTag(i);
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

        }

    }

    private void showContentFragment() {


        // The tag combines level and timeline type, for example "2_0" for level 2 and type 0. A
        // fragment already under that tag is shown instead of a second one being added.
        String fragmentTag = level + "_" + timelineType;
        fragmentTransaction = childFragmentManager.beginTransaction();
        Fragment fragment = childFragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {

            GrowthGuideTypeContentFragment contentFragment = GrowthGuideTypeContentFragment.newInstance(level, timelineType, classInfo);
            fragmentTransaction.add(R.id.fg_root, contentFragment, fragmentTag);
        } else {
            fragmentTransaction.show(fragment);
        }

        // commit is asynchronous, so the fragment is attached after this method returns.
        fragmentTransaction.commit();


    }


    /**
     * Posted so the code runs after the TabLayout has laid out its children. The tab strip is
     * taken as child 0, and each tab view's private mTextView is read by reflection. A missing
     * field or denied access is printed and ends the loop at that tab.
     */
    public void setTabPadding(final TabLayout tabLayout, final int txtLeftRightPadding) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // 拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // The padding is cleared so the tab width set below equals the text width.
                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // A text view that is not yet laid out reports width 0, so it is measured
                        // with unspecified specs (0, 0) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = AppUtils.dpToPx(activity, txtLeftRightPadding);
                        params.rightMargin = AppUtils.dpToPx(activity, txtLeftRightPadding);
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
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
