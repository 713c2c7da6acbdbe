/*
 * Serves a single pager page that is either an ApplyForVaccineFragment or a JzyydFragment,
 * depending on isVaccine, created with its position and param. instantiateItem caches each created
 * page in a weak reference keyed by position, and destroyItem drops that entry. This lets the
 * typed getters hand callers the live instance. Because getItemPosition returns POSITION_NONE, a
 * data-set change destroys and rebuilds the page, which also refreshes the cache.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.ui.mine.fragment.ApplyForVaccineFragment;
import com.veldanix.jmb.ui.mine.fragment.JzyydFragment;

import java.lang.ref.WeakReference;

/**
 * 预约接种页面ViewPager适配器
 */
public class JzyydViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references let the cache return the current instance without keeping a destroyed
     * fragment alive.
     */
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<WeakReference<Fragment>>();
    private Context context;
    private boolean isVaccine;
    private String param;

    public JzyydViewPagerAdapter(Context context, FragmentManager fragmentManager, boolean isvaccine, String param) {
        super(fragmentManager);
        this.context = context;
        this.isVaccine = isvaccine;
        this.param = param;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetHandlerFragment result = null;
        // A cached position returns the held instance without calling the base class, which is
        // what the getters below rely on.
        if (fragmentRefs.get(position) != null) {
            if (isVaccine) {
                result = (ApplyForVaccineFragment) fragmentRefs.get(position).get();
            } else {
                result = (JzyydFragment) fragmentRefs.get(position).get();
            }
        } else {
            if (isVaccine) {
                // The cast matches the flag because getItem builds that same type from isVaccine.
                result = (ApplyForVaccineFragment) super.instantiateItem(container, position);
            } else {
                result = (JzyydFragment) super.instantiateItem(container, position);
            }

            WeakReference<Fragment> wf = new WeakReference<Fragment>(result);

            fragmentRefs.put(position, wf);
        }
        return result;
    }

    @Override
    public Fragment getItem(int position) {
        if (isVaccine) {
            return ApplyForVaccineFragment.newInstance(position, param);
        } else {
            return JzyydFragment.newInstance(position, param);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry first means the next instantiateItem for this position goes through
        // the base class again.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Requires that the position has been instantiated and not destroyed, since a missing entry
     * makes get(position) return null.
     */
    public JzyydFragment getJzyydFragment(int position) {
        return (JzyydFragment) fragmentRefs.get(position).get();
    }

    public JzyydFragment getFragment(int position) {
        return getJzyydFragment(position);
    }

    public ApplyForVaccineFragment getVaccineFragment(int position) {
        return (ApplyForVaccineFragment) fragmentRefs.get(position).get();
    }

    @Override
    public int getCount() {
        // Only position 0 exists.
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate the page each time.
        return POSITION_NONE;
    }
}
