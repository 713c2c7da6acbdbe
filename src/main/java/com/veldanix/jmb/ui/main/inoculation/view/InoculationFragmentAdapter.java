/*
 * Serves a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter. The page
 * count is the list size, and page n is the fragment at index n of that list.
 */
package com.veldanix.jmb.ui.main.inoculation.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class InoculationFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * This is the caller's list, stored as given. getItem and getCount read it directly, so a
     * position past its end makes get throw.
     */
    private List<Fragment> fragments;

    public InoculationFragmentAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments) {
        super(supportFragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
