/*
 * Pages a list of binders as fragments, one BinderViewPagerFragment per binder, and keeps its own
 * copy of the list. The overrides let DynamicFragmentStatePagerAdapter map items to positions
 * (indexOf), compare items (by person code) and fetch an item for a position. Add, insert, remove,
 * swap and move change the list and then call notifyDataSetChanged. replaceBinder instead writes
 * in place and pushes the binder into an existing fragment. An empty list still produces one page,
 * whose fragment gets a null binder.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.ui.jzkt.view.SelfAdaptionViewPager;
import com.veldanix.jmb.ui.main.home.fragment.BinderViewPagerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDynamicFragmentStatePagerAdapter1 extends DynamicFragmentStatePagerAdapter {
    /**
     * Constructors and setBinders copy into this list, but getBinders hands out this live list, so
     * changes made through it skip notifyDataSetChanged.
     */
    private List<BinderDBInfo> binders = new ArrayList<>();
    private FragmentManager fragmentManager;
    private SelfAdaptionViewPager viewPager;


    @Override
    protected int resolvePosition(Object item) {
        // The position comes from List.indexOf, so it matches by BinderDBInfo.equals rather than
        // by person code, and it is -1 when the binder is absent.
        return indexOfBinder((BinderDBInfo) item);
    }

    @Override
    protected boolean isSameItem(Object item1, Object item2) {
        return isSameBinder((BinderDBInfo) item1, (BinderDBInfo) item2);
    }

    @Override
    protected Object createItemData(int position) {
        // Past the end this yields null, which is what the single placeholder page of an empty
        // list gets.
        return getBinder(position);
    }

    public MyDynamicFragmentStatePagerAdapter1(Context mContext, FragmentManager fm, List<BinderDBInfo> binders) {
        super(fm);
        this.fragmentManager = fm;
        this.binders.clear();
        // A null list is treated as empty. No pager is passed in this constructor, so its
        // fragments receive a null viewPager.
        if (binders != null) this.binders.addAll(binders);

    }

    public MyDynamicFragmentStatePagerAdapter1(Context mContext, FragmentManager fm, List<BinderDBInfo> binders, SelfAdaptionViewPager viewPage) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPage;
        this.binders.clear();
        if (binders != null) this.binders.addAll(binders);

    }

    @Override
    public Fragment createFragment(int position) {
        // With an empty list, the single placeholder page at position 0 gets a null binder instead
        // of reading past the end.
        return BinderViewPagerFragment.newInstance(position, binders != null && binders.size() > 0 ? binders.get(position) : null, viewPager);
    }


    protected BinderDBInfo getBinder(int position) {
        if (position >= binders.size()) return null;
        return binders.get(position);
    }

    protected int indexOfBinder(BinderDBInfo binder) {
        return binders.indexOf(binder);
    }

    protected boolean isSameBinder(BinderDBInfo binder1, BinderDBInfo binder2) {
        // Null on either side never matches.
        if (binder1 == null || binder2 == null) return false;
        return TextUtils.equals(binder1.getPersonCode(), binder2.getPersonCode());
    }

    @Override
    public int getCount() {
        // Never zero: an empty list reports one page, matching createFragment's null-binder
        // placeholder.
        return binders != null && binders.size() > 0 ? binders.size() : 1;
    }

    public void setBinders(List<BinderDBInfo> binders) {
        this.binders.clear();
        // Unlike the constructors, this one needs a non-null list, because addAll on null throws.
        this.binders.addAll(binders);
        notifyDataSetChanged();
    }

    public List<BinderDBInfo> getBinders() {
        return binders;
    }

    public void addBinder(BinderDBInfo binder) {
        this.binders.add(binder);
        notifyDataSetChanged();
    }

    public void insertBinder(int position, BinderDBInfo binder) {
        this.binders.add(position, binder);
        notifyDataSetChanged();
    }

    public void removeBinder(int position) {
        this.binders.remove(position);
        notifyDataSetChanged();
    }

    public void swapBinders(int from, int to) {
        if (from == to) return;
        // Collections.swap throws IndexOutOfBoundsException if either index is outside the list.
        Collections.swap(binders, from, to);
        notifyDataSetChanged();
    }

    public void moveToFirst(int position) {
        // For example, with [A, B, C] and position 2 the list becomes [C, A, B].
        BinderDBInfo binder = this.binders.remove(position);
        this.binders.add(0, binder);
        notifyDataSetChanged();
    }

    public void replaceBinder(int position, BinderDBInfo binder) {
        // A null binder leaves the list unchanged and only tells the existing fragment to load
        // null. Neither branch calls notifyDataSetChanged, so the page count and order stay the
        // same.
        if (binder == null) {
            BinderViewPagerFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.setBinderAndLoad(null);
            }
        } else {
            // Out-of-range positions are ignored without error.
            if (position >= 0 && binders.size() > position) {
                binders.set(position, binder);
                BinderViewPagerFragment fragment = getFragmentAt(position);
                if (fragment != null) {
                    fragment.setBinderAndLoad(binder);
                }
            }
        }
    }

    public BinderViewPagerFragment getFragmentAt(int position) {
        // getFragmentOrNull comes from the base class, and its result is cast, so every page
        // fragment must be a BinderViewPagerFragment.
        if (getFragmentOrNull(position) == null) {
            return null;
        }
        return (BinderViewPagerFragment) getFragmentOrNull(position);
    }

    public BinderViewPagerFragment findFragmentByPersonCode(String personCode) {
        BinderViewPagerFragment fragment = null;
        // This scans every fragment the manager holds, not only this adapter's pages. Each one is
        // cast, so any other fragment type there throws ClassCastException. The first fragment
        // whose binder has the given person code is returned.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) return null;
        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            fragment = (BinderViewPagerFragment) fragmentManager.getFragments().get(i);
            if (fragment.binderInfo != null && TextUtils.equals(personCode, fragment.binderInfo.getPersonCode())) {
                return fragment;
            }
        }
        // When nothing matches, null is returned.
        return null;

    }
}
