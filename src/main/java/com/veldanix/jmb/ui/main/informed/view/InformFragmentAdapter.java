/*
 * Serves a fixed list of fragments to a ViewPager, where the page index equals the list index.
 */
package com.veldanix.jmb.ui.main.informed.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class InformFragmentAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public InformFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * The empty body skips the base class's removal, so fragments of pages leaving the retained
	 * range stay in place.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}


	@Override
	public int getCount() {
		return fragments.size();
	}
}
