/*
 * Pages a list of ready-made views. Each page adds the view at its position to the pager and
 * returns that same view as the page key, which isViewFromObject matches by identity. destroyItem
 * removes it again.
 */
package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> items;

    public ViewPagerAdapter(List<T> items) {
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance comes back each time its page is recreated, which works only
        // because destroyItem has already detached it from its parent.
        container.addView(items.get(position));
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
