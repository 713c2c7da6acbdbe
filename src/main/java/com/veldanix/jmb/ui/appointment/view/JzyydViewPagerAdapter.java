/*
 * Pages two JzyydFragment tabs, appointments at position 0 and bills at position 1, and remembers
 * each fragment it hands out by position through weak references so getFragment can return it
 * later.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.ui.appointment.fragment.JzyydFragment;

import java.lang.ref.WeakReference;

public class JzyydViewPagerAdapter extends FragmentStatePagerAdapter {


    private String[] titles = new String[]{"我的预约单", "我的账单"};
    private Context context;
    /**
     * Keyed by page position; entries are added in instantiateItem and removed in destroyItem, and
     * because they are weak they can yield null once a fragment has been collected.
     */
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public JzyydViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JzyydFragment fragment;
        // A cached position returns the remembered fragment without calling super; if its weak
        // reference has been cleared, null is returned.
        if (fragmentRefs.get(position) != null) {
            fragment = (JzyydFragment) fragmentRefs.get(position).get();
        } else {
            fragment = (JzyydFragment) super.instantiateItem(container, position);
            WeakReference<Fragment> weakReference = new WeakReference<>(fragment);
            fragmentRefs.put(position, weakReference);
        }

        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // The position doubles as the timeline type, so page 0 lists appointments and page 1 lists
        // bills.
        return JzyydFragment.newInstance(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    public JzyydFragment getFragment(int position) {
        // Throws NullPointerException for a position with no entry, e.g. before instantiateItem
        // has run for it or after destroyItem.
        return (JzyydFragment) fragmentRefs.get(position).get();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping existing
        // fragments.
        return POSITION_NONE;
    }

}
