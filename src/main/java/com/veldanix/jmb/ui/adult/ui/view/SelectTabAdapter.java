/*
 * Supplies ViewPager pages in one of two modes, chosen by the fragmentName string given to the
 * constructor. In "SelectYdmzFragment" mode each page is built from the vaccine list passed to
 * setVaccineInfos, which also sets the page count. In "YdOrderListFragment" mode five pages are
 * built from their index. Created fragments go into a cache keyed by position that getItem and
 * getFragmentAt both read.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.fragment.SelectYdmzFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.YdOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectTabAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Starts at 4, becomes 5 in order-list mode and is replaced by the list size in
     * setVaccineInfos.
     */
    private int count = 4;
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private List<AdultVaccineInfo> vaccineInfos = new ArrayList<>();
    private String fragmentName;
    public SelectTabAdapter(Context context, FragmentManager fm,String fragmentName) {
        super(fm);
        this.context = context;
        this.fragmentName = fragmentName;
        // Any other name keeps a count of 4, and getItem returns null for every position.
        if ("SelectYdmzFragment".equals(fragmentName)){

        }else if ("YdOrderListFragment".equals(fragmentName)){
            count = 5;
        }

    }

    @Override
    public Fragment getItem(int position) {
        if ("SelectYdmzFragment".equals(fragmentName)) {
            // Fragments for vaccine tabs are cached by the tab's position
            if (vaccineInfos.size() > 0) {
                // Cache key is the page position, so each entry gets its own fragment.
                if (fragmentCache.get(position) != null) {
                    return fragmentCache.get(position);
                }
                // The position must be below the list size; getCount returns that size once
                // setVaccineInfos has run.
                Fragment fragment = SelectYdmzFragment.newInstance(vaccineInfos.get(position));
                fragmentCache.put(position, fragment);
                return fragment;
            } else {
                return null;
            }

        }else if ("YdOrderListFragment".equals(fragmentName)){
            if (fragmentCache.get(position) != null) {
                return fragmentCache.get(position);
            }
            // The page index itself, 0 through 4, is passed to each order-list fragment.
            Fragment fragment = YdOrderListFragment.newInstance(position);
            fragmentCache.put(position, fragment);
            return fragment;

        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
       // Pages have no titles here; tab text is set on MyTabLayout instead.
       return null;
    }

    public Fragment getFragmentAt(int position) {
        // Once vaccine infos are set, lookups also go by position, matching the
        // keys used in getItem.
        if (vaccineInfos != null && vaccineInfos.size() > 0) {
            return fragmentCache.get(position);
        }
        return fragmentCache.get(position);
    }

    /**
     * The count follows the new list's size; for example, three entries give three pages. A null
     * list throws on size().
     */
    public void setVaccineInfos(List<AdultVaccineInfo> vaccineInfos) {
        this.vaccineInfos = vaccineInfos;
        count = this.vaccineInfos.size();
    }

}
