/*
 * Supplies one CustomProblemFragment page per KdTypeInfo passed to setTypes, caching each fragment
 * by its type id so that getItem and getFragment return the same instance. Until setTypes is
 * called, the page count is the constructor value and getItem returns null.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.ui.mine.fragment.CustomProblemFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectProblemTabAdapter extends FragmentPagerAdapter {

    private Context context;
    private int pageCount = 5;

    /**
     * Keyed by the type's id, not by the page position.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private List<KdTypeInfo> types = new ArrayList<>();

    public SelectProblemTabAdapter(Context context, int pageCount, FragmentManager fm) {
        super(fm);

        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (types.size() > 0) {
            // Example: with types whose ids are 7 and 9, getItem(1) builds the fragment for id 9
            // once and returns the cached one after that.
            if (fragments.get(Integer.valueOf(types.get(position).getTypeId())) != null) {
                fragment = fragments.get(Integer.valueOf(types.get(position).getTypeId()));
            } else {
                fragment = CustomProblemFragment.newInstance(types.get(position));
                fragments.put(Integer.valueOf(types.get(position).getTypeId()), fragment);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Fragment getFragment(int index) {
        if(types != null && types.size() > 0) {
            return fragments.get(Integer.valueOf(types.get(index).getTypeId()));
        } else {
            // With no types, the index itself is used as the key.
            return fragments.get(index);
        }
    }

    public void setTypes(List<KdTypeInfo> types) {
        this.types = types;
        // Does not notify the pager, so the new count applies only once the caller refreshes it.
        this.pageCount = types.size();
    }
}
