/*
 * Backs a five-page pager of HomeRecommendFragment pages, one per entry in titles, which also
 * supply the tab labels. The children list is stored but does not affect which fragment is made,
 * because getItem builds each page from its position alone. Created fragments are cached by
 * position as weak references until destroyItem. Pages report POSITION_UNCHANGED, so
 * notifyDataSetChanged leaves existing pages in place.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.ui.main.home.fragment.HomeRecommendFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecommendViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<ChildrenDBInfo> children;
    /**
     * Both the page count and the page titles come from this array, so adding a title adds a page.
     */
    private String[] titles = {"推荐", "疫苗知识", "妈妈课堂", "常见问题", "专题活动"};
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public RecommendViewPagerAdapter(Context context, FragmentManager fm, List<ChildrenDBInfo> children) {
        super(fm);
        this.context = context;
        this.children = children;
    }

    public List<ChildrenDBInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenDBInfo> children) {
        // No notifyDataSetChanged is called here, so existing pages are not rebuilt.
        this.children = children;
    }

    @Override
    public int getCount() {
        return titles.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        HomeRecommendFragment fragment; // 这里简化代码没有进行类型检测

        // A held reference means this position's fragment already exists, and it is returned as
        // is.
        if (fragmentRefs.get(position) != null) {
            fragment = (HomeRecommendFragment) fragmentRefs.get(position).get();
        } else {
            // 先调用super的实例化方法, 这样就会确保在Adapter里有对这个page的引用
            fragment = (HomeRecommendFragment) super.instantiateItem(container, position);
            WeakReference<Fragment> weakRef = new WeakReference<>(fragment);
            fragmentRefs.put(position, weakRef);
            // 然后保存需要的弱引用
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {

        if (children != null && position < children.size()) {
            ChildrenDBInfo child = children.get(position);
        }
        return HomeRecommendFragment.newInstance(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

}
