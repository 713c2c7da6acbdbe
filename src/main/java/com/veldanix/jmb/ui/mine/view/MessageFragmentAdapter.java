/*
 * Pages a caller's list of fragments, keeping a reference to the list rather than a copy, so
 * getItem and getCount reflect later changes the caller makes to it. ValuationTabFragment relies
 * on this when it clears and refills its list before installing a new adapter.
 */
package com.veldanix.jmb.ui.mine.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MessageFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public MessageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the caller's own instance, so the fragment objects the caller holds are the ones
        // the pager adds.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
