/*
 * Feeds a ViewPager with one ChildViewPagerFragment page per ChildrenDBInfo entry, or a single
 * placeholder page with no child when the list is null or empty. A position-keyed map of weak
 * references lets instantiateItem reuse a fragment that is still cached and push the current child
 * into it, and destroyItem drops that entry. Reporting every page as changed makes setChildren
 * rebuild all pages. The fragment manager is kept so pages can be found by child code.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.ui.main.home.fragment.ChildViewPagerFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChildrenViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<ChildrenDBInfo> children;
    private FragmentManager fragmentManager;
    /**
     * Keyed by page position; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public ChildrenViewPagerAdapter(Context context,FragmentManager fragmentManager, List<ChildrenDBInfo> children) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.children = children;
    }

    public FragmentManager getManager() {
        return fragmentManager;
    }

    public List<ChildrenDBInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenDBInfo> children) {
        this.children = children;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (children != null && children.size() > 0) {
            return children.size();
        }
        // A null or empty list still yields one page, so the pager never has zero pages;
        // getItem(0) then calls newInstance(0, null).
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChildViewPagerFragment fragment; // 这里简化代码没有进行类型检测

        // A cached entry means this position's fragment is still held, so it is reused and
        // refreshed with the child now at this position instead of being created again.
        if (fragmentRefs.get(position) != null) {
            fragment = (ChildViewPagerFragment) fragmentRefs.get(position).get();
            fragment.showChild(children.get(position));
        } else {
            // 先调用super的实例化方法, 这样就会确保在Adapter里有对这个page的引用
            fragment = (ChildViewPagerFragment) super.instantiateItem(container, position);
            WeakReference<Fragment> weakRef = new WeakReference<>(fragment);
            fragmentRefs.put(position, weakRef); // 然后保存需要的弱引用
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return ChildViewPagerFragment.newInstance(position,children != null && children.size() > 0?children.get(position):null);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged treat every page as removed, so each
        // setChildren call destroys and recreates all pages.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    public ChildViewPagerFragment findFragmentByChildCode(String childCode) {
        if (fragmentManager.getFragments() == null) {
            return null;
        }

        ChildViewPagerFragment result = null;

        // Scans every fragment the manager holds, not only this adapter's pages, and returns the
        // first one whose childInfo has a matching code; TextUtils.equals makes a null childCode
        // match a null child code.
        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            result = (ChildViewPagerFragment)fragmentManager
                    .getFragments().get(i);
            if (result.childInfo != null) {
                if (TextUtils.equals(childCode, result.childInfo.getChild_code())) {
                    return result;
                }
            }
        }
        // When nothing matches, null is returned.
        return  null;
    }
}
