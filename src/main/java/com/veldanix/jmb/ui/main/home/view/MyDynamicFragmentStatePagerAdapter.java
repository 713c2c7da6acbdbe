/*
 * Keeps its own copy of the children list and shows one ChildViewPagerFragment page per child, or
 * a single null-child placeholder page when the copy is empty. The three overrides at the top turn
 * the base adapter's untyped items into ChildrenDBInfo lookups and judge identity by child code.
 * Each structural edit (set, add, insert, remove, swap, move to front) changes the copy and then
 * calls notifyDataSetChanged. updateChild instead replaces an entry in place and pushes it into
 * the live fragment without any data-set notification. The stored fragment manager is used only by
 * the child-code search.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.ui.main.home.fragment.ChildViewPagerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDynamicFragmentStatePagerAdapter extends DynamicFragmentStatePagerAdapter {

    private List<ChildrenDBInfo> children = new ArrayList<>();
    private FragmentManager fragmentManager;
    @Override
    protected int findPosition(Object obj) {
        // List.indexOf relies on ChildrenDBInfo.equals and returns -1 when the child is not in the
        // list.
        int pos = indexOfChild((ChildrenDBInfo)obj);
        return pos;
    }

    @Override
    protected boolean isSameItem(Object obj1, Object obj2) {

        return isSameChild((ChildrenDBInfo)obj1, (ChildrenDBInfo)obj2);

    }

    @Override
    protected Object getItemAt(int position) {
        return getChildAt(position);
    }


    public MyDynamicFragmentStatePagerAdapter(Context context, FragmentManager fm, List<ChildrenDBInfo> children) {
        super(fm);
        this.fragmentManager = fm;
        this.children.clear();
        if (children != null) {
            this.children.addAll(children);
        }
    }

    protected ChildrenDBInfo getChildAt(int position) {
        // Positions past the end return null instead of throwing; for example, position 0 on an
        // empty list, where the placeholder page is shown.
        if (position >= children.size()) {
            return null;
        }
        return children.get(position);
    }

    protected int indexOfChild(ChildrenDBInfo child) {
        return children.indexOf(child);
    }

    protected boolean isSameChild(ChildrenDBInfo child1, ChildrenDBInfo child2) {
        if (child1 == null || child2 == null) return false;
        // Two children match when their child codes are equal, even if they are different objects;
        // a null argument never matches.
        return child1.getChild_code().equals(child2.getChild_code());
    }

    @Override
    public int getCount() {
        if (children != null && children.size() > 0) {
            return children.size();
        }
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        return ChildViewPagerFragment.newInstance(position,children != null && children.size() > 0?children.get(position):null);
    }

    public ChildViewPagerFragment getCurrentFragment() {
        return (ChildViewPagerFragment) getCurrentItem();
    }


    public void setChildren(List<ChildrenDBInfo> children) {
        this.children.clear();
        // The incoming elements are copied into the adapter's own list, so later changes to the
        // caller's list are not seen until setChildren is called again.
        this.children.addAll(children);
        notifyDataSetChanged();
    }

    public List<ChildrenDBInfo> getChildren() {
        return children;
    }

    public void addChild(ChildrenDBInfo child) {
        this.children.add(child);
        notifyDataSetChanged();
    }

    public void insertChild(int pos, ChildrenDBInfo child) {
        this.children.add(pos, child);
        notifyDataSetChanged();
    }

    public void removeChild(int pos) {
        this.children.remove(pos);
        notifyDataSetChanged();
    }

    public void swapChildren(int from, int to) {
        // Equal indexes return early and skip a needless notifyDataSetChanged.
        if (from == to) {
            return ;
        }
        Collections.swap(this.children, from, to);
        notifyDataSetChanged();
    }

    public void moveChildToFront(int pos) {
        // Example: [A, B, C] with pos 2 becomes [C, A, B].
        ChildrenDBInfo child = this.children.remove(pos);
        this.children.add(0, child);
        notifyDataSetChanged();
    }

    public void updateChild(int pos, ChildrenDBInfo child) {
        // An out-of-range pos, such as 3 for a three-child list, is ignored. No
        // notifyDataSetChanged follows, so an existing page is updated through its fragment rather
        // than rebuilt.
        if (pos < 0 || children.size() <= pos) {
            return ;
        }
        children.set(pos, child);
        ChildViewPagerFragment fragment;
        if ((fragment = getFragmentAt(pos)) != null) {
            fragment.updateChild(child);
        }
    }
    public ChildViewPagerFragment getFragmentAt(int position) {
        return (ChildViewPagerFragment) getFragment(position);
    }

    /**
     * Same search as in ChildrenViewPagerAdapter: every held fragment must be a
     * ChildViewPagerFragment, and a failed match returns null.
     */
    public ChildViewPagerFragment findFragmentByChildCode(String childCode) {
        if (fragmentManager.getFragments() == null) {
            return null;
        }

        ChildViewPagerFragment result = null;

        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            result = (ChildViewPagerFragment)fragmentManager
                    .getFragments().get(i);
            if (result.childInfo != null) {
                if (TextUtils.equals(childCode, result.childInfo.getChild_code())) {
                    return result;
                }
            }
        }
        return  null;
    }
}
