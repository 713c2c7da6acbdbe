/*
 * Pages a list of fragments inside a parent fragment, using that fragment's child FragmentManager
 * so the pages are created and restored under it.
 */
package com.veldanix.jmb.ui.main.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class OutpatientFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;


    public OutpatientFragmentAdapter( Fragment fragment, List<Fragment> fragments) {
        super(fragment.getChildFragmentManager());
        // The list is kept by reference, so getCount and getItem follow any changes the caller
        // makes to it.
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
