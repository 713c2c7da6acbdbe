/*
 * Pager adapter with one TypeFragment page per KtClassInfo in data, each titled with its name.
 * getTabView builds the matching tab view, a non-clickable CheckBox from jzkt_tab_item_layout.
 */
package com.veldanix.jmb.ui.jzkt.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.fragment.TypeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长课堂分类的页面适配器：每个分类一页（TypeFragment），tab 标题为分类名称。
 */
public class TypeFragmentAdapter extends FragmentPagerAdapter {

    private final JzktActivity activity;
    private List<KtClassInfo> data = new ArrayList<>();

    public TypeFragmentAdapter(FragmentManager fm, JzktActivity activity) {
        // 页面按 setUserVisibleHint 得知自己是否可见（NetHandlerFragment 据此加载数据）
        super(fm);
        this.activity = activity;
    }

    public void setData(List<KtClassInfo> data) {
        // Null becomes an empty list so getCount returns 0. A non-null list is kept by reference,
        // not copied.
        this.data = data != null ? data : new ArrayList<KtClassInfo>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter only calls getItem when no fragment exists yet for a position, so
        // each page is built from the data as it was at that time.
        KtClassInfo info = data.get(position);
        return TypeFragment.newInstance(position, info, parseLevel(info.getLevel()));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getName();
    }

    /**
     * tab 的自定义 view：一个显示分类名称的 CheckBox，选中的 tab 处于勾选状态。
     */
    public View getTabView(int position, int level) {
        View view = LayoutInflater.from(activity).inflate(R.layout.jzkt_tab_item_layout, null);
        CheckBox cb = view.findViewById(R.id.cb_tab);
        cb.setText(data.get(position).getName());
        // Not clickable, so taps reach the tab itself; only the first tab starts checked.
        cb.setClickable(false);
        cb.setChecked(position == 0);
        return view;
    }

    /**
     * Example: " 2 " gives 2, while null, empty or "abc" give 0.
     */
    private static int parseLevel(String level) {
        if (TextUtils.isEmpty(level)) {
            return 0;
        }
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
