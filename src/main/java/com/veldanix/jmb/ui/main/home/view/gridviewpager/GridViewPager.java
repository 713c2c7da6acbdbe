/*
 * Lays out a list of buttons as pages of grids inside a CustomViewPager, with an optional
 * CustomIndicator and a container for one extra view. setCityBtns splits the list into pages of
 * pageSize. It builds one BtnsGridView and one CityBtnsGridAdapter per page, all sharing the same
 * list, and turns each in-page click into an overall index for the listeners. The page size, the
 * badges and the showIndicator flag set through setRowCount are read only while pages are built,
 * so they have to be set before setCityBtns. addCustomView called earlier stops setCityBtns from
 * adding its own page listener.
 */
package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.jauker.widget.BadgeView;
import com.veldanix.jmb.ui.main.home.view.CustomIndicator;
import com.veldanix.jmb.ui.main.view.BtnsGridView;
import com.veldanix.jmb.ui.main.view.CrjzBadgeView;
import com.veldanix.jmb.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends RelativeLayout {
    private Context context;
    private CustomViewPager viewPager;
    private CustomIndicator indicator;
    private LayoutInflater inflater;
    private List<CityBtnsInfo> cityBtns;
    private List<GridView> gridViews;
    private OnGridItemClickListener itemClickListener;
    private OnGridItemLongClickListener itemLongClickListener;
    private BadgeView messageBadge;
    private CrjzBadgeView crjzBadge;
    private LinearLayout container;
    /**
     * Once addCustomView sets this, setCityBtns no longer adds its internal page listener, so
     * curIndex stops following swipes.
     */
    private boolean customViewAttached = false;
    private boolean showIndicator;

    //每页的个数（默认为10个）
    private int pageSize = 10;
    /**
     * Worked out by setCityBtns from the list size and pageSize; it stays 0 until then.
     */
    private int pageCount;
    /**
     * Changed only by the internal page listener and by setCurrentItem.
     */
    private int curIndex = 0;


    public GridViewPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        // The layout is inflated straight into this RelativeLayout, so the pager, indicator and
        // container become its children.
        View view = inflater.inflate(R.layout.fragment_home_child_citybtn_layout, this);

        viewPager = (CustomViewPager) view.findViewById(R.id.city_viewpager);
        indicator = (CustomIndicator) view.findViewById(R.id.custom_indicator);
        container = (LinearLayout) view.findViewById(R.id.ll_custom_view_container);
    }


    /**
     * 获取图标详细信息
     */
    public List<CityBtnsInfo> getCityBtnsInfoList() {
        return this.cityBtns;
    }

    /**
     * 设置图标数据
     *
     * @param cityBtns
     */
    public GridViewPager setCityBtns(List<CityBtnsInfo> cityBtns) {
        this.cityBtns = cityBtns;
        //计算viewPager一共显示几页
        pageCount = (int) Math.ceil(cityBtns.size() * 1.0 / pageSize);
        // Every call rebuilds the whole set of grids, so earlier grid views and adapters are
        // dropped.
        gridViews = new ArrayList<>();
        //每个页面都是inflate出一个新实例
        for (int i = 0; i < pageCount; i++) {
            BtnsGridView gridView = (BtnsGridView) inflater.inflate(R.layout.fragment_home_citybtn_gridview, viewPager, false);
            CityBtnsGridAdapter adapter = new CityBtnsGridAdapter(context, this.cityBtns, i, pageSize);
            // Badges reach only the adapters built here; setting them after this call leaves
            // existing pages without them.
            adapter.setBadgeViews(messageBadge, crjzBadge);
            gridView.setAdapter(adapter);
            //添加到数据
            gridViews.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (itemClickListener == null) return;
                    // curIndex is only updated by the page listener, which is not added for a
                    // single page or when a custom view is attached, so the pager's own page is read.
                    int targetIndex = viewPager.getCurrentItem() * pageSize + i;
                    // For example, item 3 on page 1 with a page size of 10 reports overall index
                    // 13.
                    itemClickListener.onGridItemClick(i, targetIndex, GridViewPager.this.cityBtns.get(targetIndex));
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (itemLongClickListener == null) return false;
                    int targetIndex = viewPager.getCurrentItem() * pageSize + i;
                    itemLongClickListener.onGridItemLongClick(i, targetIndex, GridViewPager.this.cityBtns.get(targetIndex));
                    // Returning true marks the long press as handled, so no ordinary click follows
                    // it.
                    return true;
                }
            });
        }
        viewPager.setAdapter(new ViewPagerAdapter<GridView>(gridViews));
        // A new adapter always opens on page 0, so the index resets with it.
        curIndex = 0;
        if (showIndicator) {
            indicator.setVisibility(VISIBLE);
            indicator.layoutTabCount(pageCount, true);
            indicator.setViewPage(viewPager);
        } else {
            indicator.setVisibility(GONE);
        }
        // The offscreen limit equals the page count, so every page stays instantiated instead of
        // being destroyed when it scrolls away.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setPageMargin(10);
        // Each qualifying call adds another listener to the pager; an empty list or an attached
        // custom view adds none.
        if (!customViewAttached && this.cityBtns.size() > 0) {
            addPageListener();
        }
        return this;
    }

    /**
     * 设置GridView行数
     *
     * @param rowCount
     */
    public void setRowCount(int rowCount, boolean showIndicator) {
        this.showIndicator = showIndicator;
        // A standalone sample item is inflated and measured with unspecified bounds to get the
        // height of one grid row.
        View view = inflater.inflate(R.layout.city_btn_view_item, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_pic);
        if (rowCount == 2) {
            imageView.setBackgroundResource(R.drawable.ic_appointment);
        } else if (rowCount == 1) {
            imageView.setBackgroundResource(R.drawable.ic_appointment);
        }
        view.measure(0, 0);
        int gridHeight = view.getMeasuredHeight();

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager height is rowCount rows plus a 10dp gap between rows. For example, 80px rows
        // at 2 rows with a 30px gap give 190px.
        layoutParams.height = gridHeight * rowCount + AppUtils.dpToPx(AppDroid.getInstance().getApplicationContext(), 10) * (rowCount - 1);
        viewPager.setLayoutParams(layoutParams);
    }

    public void setGridViewItemViewHeight(int rowCount) {
        // The same as setRowCount, with the indicator always shown.
        setRowCount(rowCount, true);
    }

    public synchronized ImageView findImageViewByTag(String id) {
        ImageView target = null;
        // Needs setCityBtns to have run first, because gridViews is null before then.
        for (GridView gridView : gridViews) {
            CityBtnsGridAdapter adapter = (CityBtnsGridAdapter) gridView.getAdapter();
            boolean isFind = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only child views the grid has created are checked, and each must be a
                // LinearLayout. The icon is either its first child or the first child inside a
                // FrameLayout.
                LinearLayout item = (LinearLayout) gridView.getChildAt(i);
                if (item != null) {
                    ImageView imageView = null;
                    if (item.getChildAt(0) instanceof ImageView) {
                        imageView = (ImageView) item.getChildAt(0);
                    } else if (item.getChildAt(0) instanceof FrameLayout) {
                        imageView = (ImageView) ((FrameLayout) item.getChildAt(0)).getChildAt(0);
                    }
                    // The first icon whose img_pic tag equals the id wins; if nothing matches,
                    // null is returned.
                    if (imageView != null && imageView.getTag(R.id.img_pic) != null && TextUtils.equals((String) imageView.getTag(R.id.img_pic), id)) {
                        target = imageView;
                        isFind = true;
                        break;
                    }
                }
            }
            if (isFind) break;
        }
        return target;
    }

    public void addCustomView(View view, ViewPager.OnPageChangeListener pageChangeListener) {
        // Setting the flag first means a later setCityBtns skips its own listener. The caller's
        // listener is added to the pager, and the container shows only the new view.
        customViewAttached = true;
        container.removeAllViews();
        container.addView(view);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void addPageListener() {
        // With one page there is nothing to swipe, so no listener is added and curIndex stays 0.
        if (pageCount == 1) return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // This is the only place curIndex follows user swipes.
                curIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 点击事件的监听器
     *
     * @param listener
     */
    public GridViewPager setOnItemClickListener(OnGridItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public GridViewPager setOnItemLongClickListener(OnGridItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;

    }

    public List<GridView> getmPagerList() {
        return gridViews;
    }

    /**
     * 获取总页数
     *
     * @return 总页数
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 获取每页显示个数
     *
     * @return 每页显示个数
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置每页显示个数，默认是10
     *
     */
    public GridViewPager setPageSize(int pageSize) {
        // The new size takes effect only at the next setCityBtns.
        this.pageSize = pageSize;
        return this;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurrentItem(int item) {
        // A page past the end falls back to the first. With 3 pages, item 3 goes to page 0.
        if (item + 1 > pageCount) {
            item = 0;
            curIndex = 0;
        }
        // curIndex is set here only for page 0; for other pages it waits for the page listener to
        // report the change.
        if (item == 0) {
            curIndex = 0;
        }
        viewPager.setCurrentItem(item);
    }

    public void setMessageBadgeView(BadgeView badgeView) {
        // Like setBadgeViews, this reaches only grids built by a later setCityBtns.
        messageBadge = badgeView;
    }

    public void setBadgeViews(BadgeView messageBadge, CrjzBadgeView crjzBadge) {
        this.messageBadge = messageBadge;
        this.crjzBadge = crjzBadge;
    }
}
