/*
 * Pages one KdItemTypeFragment per KdTypeInfo. The types are copied into a list the adapter owns,
 * so later changes to the caller's list do not reach the pager. The base
 * DynamicFragmentStatePagerAdapter gets item data, positions and sameness from the hooks here, and
 * two types count as the same when their type ids match. Each mutator changes the list and then
 * calls notifyDataSetChanged, except replaceKdType, which passes the new type straight into a live
 * fragment. Fragments can also be found by position or, through the fragment manager, by type id.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.ui.main.fragment.KdItemTypeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KdDynamicFragmentStatePagerAdapter extends DynamicFragmentStatePagerAdapter {

    private List<KdTypeInfo> kdTypes = new ArrayList<>();

    private FragmentManager fragmentManager;

    private boolean editable;
    /**
     * The list is copied, and a null list leaves the pager empty.
     */
    public KdDynamicFragmentStatePagerAdapter(FragmentManager fragmentManager, List<KdTypeInfo> kdTypes) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.kdTypes.clear();

        if (kdTypes != null) {
            this.kdTypes.addAll(kdTypes);
        }
    }

    /**
     * Works like the other constructor and also stores editable, which every created fragment
     * receives.
     */
    public KdDynamicFragmentStatePagerAdapter(FragmentManager fragmentManager, List<KdTypeInfo> kdTypes, boolean editable) {
        super(fragmentManager);
        this.editable = editable;
        this.fragmentManager = fragmentManager;
        this.kdTypes.clear();

        if (kdTypes != null) {
            this.kdTypes.addAll(kdTypes);
        }
    }


    @Override
    public Fragment createFragment(int position) {
        // Each fragment gets its index, its type and the editable flag; with an empty list the
        // type is null.
        return KdItemTypeFragment.newInstance(position, kdTypes != null && kdTypes.size() > 0 ? kdTypes.get(position) : null, editable);
    }

    protected KdTypeInfo getKdType(int position) {
        // Past the end of the list this returns null, which createItemData passes on.
        if (position >= kdTypes.size()) return null;
        return kdTypes.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (kdTypes == null) return "";
        return kdTypes.get(position).getTypeName();
    }

    protected int indexOfKdType(KdTypeInfo kdType) {
        // indexOf uses KdTypeInfo.equals; a type no longer in the list gives -1, which
        // resolvePosition passes to the base class.
        return kdTypes.indexOf(kdType);
    }

    protected boolean isSameKdType(KdTypeInfo kdTypeOld, KdTypeInfo kdTypeNew) {
        // Sameness depends only on the type id, so an edited KdTypeInfo with the same id counts as
        // the same page. A null id on the old type throws a NullPointerException.
        return kdTypeOld != null && kdTypeNew != null && kdTypeOld.getTypeId().equals(kdTypeNew.getTypeId());
    }

    @Override
    protected Object createItemData(int position) {
        return getKdType(position);
    }

    @Override
    protected int resolvePosition(Object object) {
        return indexOfKdType((KdTypeInfo) object);
    }

    @Override
    protected boolean isSameItem(Object itemOld, Object itemNew) {
        return isSameKdType((KdTypeInfo) itemOld, (KdTypeInfo) itemNew);
    }

    @Override
    public int getCount() {
        return kdTypes == null ? 0 : kdTypes.size();
    }

    public KdItemTypeFragment getCurrentFragment() {
        return (KdItemTypeFragment) getPrimaryFragment();
    }

    public void setKdTypes(List<KdTypeInfo> kdTypes) {
        this.kdTypes.clear();
        // Unlike the constructors, this has no null check, so a null argument throws here.
        this.kdTypes.addAll(kdTypes);
        notifyDataSetChanged();
    }

    public List<KdTypeInfo> getKdTypes() {
        return kdTypes;
    }

    /**
     * Add new Knowledge type
     */
    public void addKdType(KdTypeInfo kdType) {
        kdTypes.add(kdType);
        notifyDataSetChanged();
    }

    public void insertKdType(int position, KdTypeInfo kdType) {
        kdTypes.add(position, kdType);
        notifyDataSetChanged();
    }


    public void removeKdType(int position) {
        kdTypes.remove(position);
        notifyDataSetChanged();
    }

    public void swapKdTypes(int position1, int position2) {
        if (position1 == position2) return;
        Collections.swap(kdTypes, position1, position2);
        notifyDataSetChanged();
    }

    public void moveKdTypeToTop(int position) {
        // Moving position 2 to the top turns [A, B, C, D] into [C, A, B, D].
        KdTypeInfo item = kdTypes.remove(position);
        kdTypes.add(0, item);
        notifyDataSetChanged();
    }

    public void replaceKdType(int position, KdTypeInfo newItem) {
        // Out-of-range positions are ignored. No notify is sent: the page keeps its fragment,
        // which is given the new type info if it exists.
        if ((position < 0) || kdTypes.size() <= position) return;
        kdTypes.set(position, newItem);

        KdItemTypeFragment fragmentAt = getFragmentAt(position);

        if(fragmentAt != null){
            fragmentAt.setTypeInfo(newItem);
        }
    }

    public KdItemTypeFragment getFragmentAt(int position){
        // Returns null when the base class holds no fragment for the position.
        if(getFragmentOrNull(position) == null) return null;
        return (KdItemTypeFragment) getFragmentOrNull(position);
    }

    public KdItemTypeFragment getFragmentByTypeId(String typeId) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments == null) return null;

        KdItemTypeFragment fragment = null;
        // Walks every fragment the manager holds and casts each to KdItemTypeFragment, so the
        // manager must hold only that type. Fragments with no typeInfo are skipped, and the first
        // with a matching type id is returned.
        for(int i = 0; i < fragmentManager.getFragments().size(); i++) {
            fragment = (KdItemTypeFragment) fragmentManager.getFragments().get(i);
            if(fragment.typeInfo == null || !TextUtils.equals(typeId, fragment.typeInfo.getTypeId())) {
                continue;
            }else
                return fragment;
        }

        return null;
    }
}
