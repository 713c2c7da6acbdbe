/*
 * Feeds a ViewPager2 from a fixed list of fragments: the page count is the list size, and page i
 * shows the fragment at index i. The list reference is kept, not copied.
 */
package com.veldanix.jmb.framework.ui.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class ViewPager2FragmentAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public ViewPager2FragmentAdapter(FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
