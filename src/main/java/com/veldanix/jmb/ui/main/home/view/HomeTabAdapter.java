/*
 * Serves a fixed list of fragments to a ViewPager, one page per element, with no page titles and
 * zero pages for a null list.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomeTabAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments;

    public HomeTabAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return (fragments != null) ? fragments.size() : 0;
    }

    /**
     * Because super is not called, the detach transaction that FragmentPagerAdapter would run for
     * a page scrolled out of range never happens here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面，保留所有fragment
    }
}
