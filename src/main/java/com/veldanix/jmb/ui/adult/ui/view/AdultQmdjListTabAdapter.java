/*
 * Runs in one of two modes fixed by the constructor. With a status list, it makes one page per
 * status, titled by flag_name and backed by the adult-package fragment. With a person code, it
 * makes a single untitled page backed by the mine-package fragment. Live fragments are tracked by
 * position so the host can reach the page on screen.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.logic.adult.model.AdultDjdStatuInfo;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultQmdjFragment;

import java.util.List;

/**
 * 缺苗登记单的页面适配器：按登记状态每个状态一页（成人缺苗登记单），
 * 或按受种者编号只有一页（我的缺苗登记）。
 */
public class AdultQmdjListTabAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<AdultDjdStatuInfo> statusList;
    private String personCode;
    /**
     * Filled in instantiateItem and cleared in destroyItem, so it holds only the pages currently
     * alive, including pages the FragmentManager restored without calling getItem.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public AdultQmdjListTabAdapter(Context context, FragmentManager fm, List<AdultDjdStatuInfo> statusList) {
        super(fm);
        this.context = context;
        this.statusList = statusList;
    }

    public AdultQmdjListTabAdapter(Context context, FragmentManager fm, String personCode) {
        super(fm);
        this.context = context;
        this.personCode = personCode;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A non-null statusList selects status mode; the two branches return different
        // AdultQmdjFragment classes.
        if (statusList != null) {
            return AdultQmdjFragment.newInstance(position, statusList.get(position));
        }
        return com.veldanix.jmb.ui.mine.fragment.AdultQmdjFragment.newInstance(position, personCode);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class returns either a new fragment from getItem or an existing one, so
        // recording the result here catches both.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Person-code mode always has exactly one page.
        return statusList != null ? statusList.size() : 1;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (statusList != null) {
            return statusList.get(position).getFlag_name();
        }
        return null;
    }

    /**
     * 我的缺苗登记页面（按受种者编号）中已创建的页面，未创建时为 null
     */
    public com.veldanix.jmb.ui.mine.fragment.AdultQmdjFragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        // In status mode the stored pages belong to the other fragment class, so this returns null
        // there as well.
        if (fragment instanceof com.veldanix.jmb.ui.mine.fragment.AdultQmdjFragment) {
            return (com.veldanix.jmb.ui.mine.fragment.AdultQmdjFragment) fragment;
        }
        return null;
    }
}
