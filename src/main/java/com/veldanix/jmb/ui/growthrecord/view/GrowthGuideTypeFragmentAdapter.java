/*
 * Pager adapter with one GrowthGuideTypeFragment page per KtClassInfo category. It uses the
 * category name as the page title and passes a level parsed from the category's level text.
 * getTabView builds the custom tab views and gives the first tab at level 0 the selected
 * background.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.growthrecord.fragment.GrowthGuideTypeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长指导分类页适配器：每个分类一页，分类有子分类时页内再分页
 */
public class GrowthGuideTypeFragmentAdapter extends FragmentPagerAdapter {

    private final Context context;
    private List<KtClassInfo> classInfos = new ArrayList<>();

    public GrowthGuideTypeFragmentAdapter(FragmentManager fragmentManager, Context context) {
        // With this behavior the pager drives fragments through user-visible-hint calls as pages
        // change.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
    }

    public void setData(List<KtClassInfo> data) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        classInfos = data != null ? data : new ArrayList<KtClassInfo>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        KtClassInfo classInfo = classInfos.get(position);
        // Each page fragment receives its position, its category and the parsed level.
        return GrowthGuideTypeFragment.newInstance(position, classInfo, parseLevel(classInfo));
    }

    @Override
    public int getCount() {
        return classInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return classInfos.get(position).getName();
    }

    /**
     * 分类标签的自定义视图；第一级标签带背景容器，选中时由页面设置背景
     */
    public View getTabView(int position, int level) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_growth_guide_tab, null);
        TextView titleView = tabView.findViewById(R.id.tv_tab_title);
        titleView.setText(getPageTitle(position));
        // Only tab 0 at level 0 gets the background when created, since it starts selected; other
        // tabs get it from the page when selected.
        if (level == 0 && position == 0) {
            tabView.findViewById(R.id.rl_img_container).setBackgroundResource(R.drawable.bg_growth_guide_type_tab);
        }
        return tabView;
    }

    private int parseLevel(KtClassInfo classInfo) {
        try {
            // Any parse failure, including null or non-numeric text, falls back to level 0; for
            // example, "2" gives 2 and "x" gives 0.
            return Integer.parseInt(classInfo.getLevel());
        } catch (Exception e) {
            return 0;
        }
    }
}
