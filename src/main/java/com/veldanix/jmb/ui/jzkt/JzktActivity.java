/*
 * Shows a tabbed list of class categories, each with its own content page. onCreate asks JzktLogic
 * for the category list. When a non-empty list arrives, handleMessage builds the pager, the tabs
 * and the custom tab views. Fragments are looked up by category title in fragmentMap, and later
 * content results that carry a title are routed to the matching fragment through it. Tab selection
 * and page selection are kept in step by two listeners, and each tab's custom view holds a
 * checkbox that marks the selected tab.
 */
package com.veldanix.jmb.ui.jzkt;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.jzkt.logic.JzktLogic;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.ui.jzkt.fragment.TypeContentFragment;
import com.veldanix.jmb.ui.jzkt.fragment.TypeContentWithViewPagerFragment;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.jzkt.view.TypeFragmentAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长课堂
 */
public class JzktActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "JzktActivity";

    private TabLayout tabLayout;
    /**
     * Set only by clicks on a tab's own view in bindTabViews; page changes and programmatic tab
     * selection leave it unchanged.
     */
    public int selectedTabPosition;
    private CustomViewPager viewPager;
    private ImageButton backButton;

    private TypeFragmentAdapter adapter;
    /**
     * Assigned from every category-load reply before the null or empty check, so it can hold null
     * or an empty list after a failed load.
     */
    public List<KtClassInfo> ktClassList;

    public JzktLogic jzktLogic;

    /**
     * Keyed by category title; a second registration under the same title replaces the first, so
     * results for that title then reach only the later fragment.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();

    /**
     * handleMessage finds fragments only through this map, so a fragment that never registers gets
     * neither data nor errors.
     */
    public void registerFragment(String typeTitle, Fragment fragment) {
        fragmentMap.put(typeTitle, fragment);
    }

    public Fragment getRegisteredFragment(String typeTitle) {
        return fragmentMap.get(typeTitle);
    }

    @Override
    protected void initLogic() {
        jzktLogic = new JzktLogic();
        jzktLogic.bind(getHandler(), getLifecycle());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jzkt_layout);

        // Views are looked up first because bindListeners attaches to backButton, and the load
        // reply later uses viewPager and tabLayout.
        initViews();

        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.img_btn);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
    }

    private void initData() {
        loadData();
    }

    private void bindListeners() {
        // Clicks come back to this activity's onClick, where img_btn finishes the screen.
        backButton.setOnClickListener(this);
    }


    /**
     * ViewPager
     *
     * @param ktClassList
     */
    private void setupViewPager(List<KtClassInfo> ktClassList) {
        viewPager.setScroll(false);
        adapter = new TypeFragmentAdapter(getSupportFragmentManager(), this);
        adapter.setData(ktClassList);
        viewPager.setAdapter(adapter);
        //设置缓存页面的数目（超出会进行回收处理），提高切换时的效率
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0, true);

        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom tab views
        // must be bound after it, inside setupTabs.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    private void setupTabs() {
        bindTabViews();
        //导航栏切换监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The page listener below selects the tab again, but selecting a tab that is
                // already selected only reaches onTabReselected, so the two listeners do not loop.
                viewPager.setCurrentItem(tab.getPosition());
                // A tab whose adapter view came back null has no checkbox to toggle.
                if (tab.getCustomView() == null) {
                    return;
                }
                CheckBox cb = tab.getCustomView().findViewById(R.id.cb_tab);
                cb.setChecked(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                CheckBox cb = tab.getCustomView().findViewById(R.id.cb_tab);
                cb.setChecked(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //ViewPager页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //选中Tab
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }
        });
    }

    /**
     * Replaces each tab's view with the adapter's view for that index. It tags the tab's parent
     * view with the index so the click handler can read the position back.
     */
    private void bindTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(adapter.getTabView(i, 0));
            if (tab.getCustomView() == null) {
                continue;
            }
            View parent = (View) tab.getCustomView().getParent();
            parent.setTag(i);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the boxed int index set above, so the cast unboxes it
                    // directly.
                    int position = (int) v.getTag();
                    selectedTabPosition = position;
                }
            });
        }
    }

    /**
     * TabView
     * 计算TabLayout里的所有tab的总宽度是否大于屏幕的宽度，超出屏幕则设置TabLayout可滚动
     */
    private void adjustTabLayout() {
            // The first child of a TabLayout is its tab strip. Each tab is measured with
            // UNSPECIFIED specs so it reports its natural width whatever the current layout mode.
            ViewGroup ll_tab = (ViewGroup) tabLayout.getChildAt(0);
            int allTabWidth = 0;
            int childCount = ll_tab.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ll_tab.getChildAt(i);
                if (child != null) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    allTabWidth = allTabWidth + child.getMeasuredWidth();
                }
            }
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            backButton.measure(widthMeasureSpec, heightMeasureSpec);
            //大于屏幕的宽度
            if (allTabWidth + AppUtils.dpToPx(this, 20.0F) * adapter.getCount() >= AppDroid.getInstance().displayWidth - backButton.getMeasuredWidth()
                    - AppUtils.dpToPx(this, 10.0F)) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
    }

    /**
     * 请求数据
     */
    private void loadData() {
        jzktLogic.loadKtClasses();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2270:  //加载课堂类型成功
                List<KtClassInfo> classesList = ((AdultModelBaseInfo) msg.obj).getData();
                this.ktClassList = classesList;
                // The loading view is closed and the pager built only for a non-empty list;
                // otherwise the pager is never set up and only the error tip shows.
                if (classesList != null && classesList.size() > 0) {
                    closeLoadingView();
                    setupViewPager(ktClassList);
                } else {
                    showErrorTip("获取数据失败");
                }
                break;
            case 2271:
                String respError = "获取数据失败";
                String details = null;
                // Text from the reply replaces the default failure message when one is present.
                if (msg.obj != null) {
                    details = msg.obj.toString();
                    respError = details;
                }
                showErrorTip(respError);
                break;
            //课堂简介内容
            case 2268:
            case 2269:
                LogicResult expoResult = (LogicResult) msg.obj;
                // A request that got no answer (a server error or a timeout) has no result to route.
                if (expoResult == null) {
                    break;
                }
                String expoResultTitle = expoResult.getTitle();
                Fragment expoFragment = getRegisteredFragment(expoResultTitle);
                // Only a fragment with a banner pager takes this result; a title with no
                // registered fragment, or with a fragment of another type, is dropped.
                if (expoFragment instanceof TypeContentWithViewPagerFragment) {
                    List bannerList = ((AdultModelBaseInfo) expoResult.getPayload()).getData();
                    ((TypeContentWithViewPagerFragment) getRegisteredFragment(expoResultTitle)).onBannersLoaded(bannerList);
                }
                break;
            //课堂其他内容
            case 2272:
            case 2273:
                LogicResult result = (LogicResult) msg.obj;
                if (result == null) {
                    break;
                }
                String title = result.getTitle();
                Fragment fragment = getRegisteredFragment(title);
                if (fragment instanceof TypeContentFragment) {
                    TypeContentFragment contentFragment = (TypeContentFragment) fragment;
                    // isValid decides between delivering the list and reporting an error; an empty
                    // server message falls back to the default failure text.
                    if (result.isValid()) {
                        List infoList = ((AdultModelBaseInfo) result.getPayload()).getData();
                        contentFragment.onDataLoaded(infoList);
                    } else {
                        String resp = result.getResponseMessage();
                        resp = TextUtils.isEmpty(resp) ? "获取数据失败" : resp;
                        contentFragment.onLoadError(resp);
                    }
                } else if (fragment instanceof TypeContentWithViewPagerFragment) {
                    TypeContentWithViewPagerFragment typeFragment = (TypeContentWithViewPagerFragment) fragment;
                    if (result.isValid()) {
                        List infoList = ((AdultModelBaseInfo) result.getPayload()).getData();
                        typeFragment.onDataLoaded(infoList);
                    } else {
                        String resp = result.getResponseMessage();
                        typeFragment.onLoadError(TextUtils.isEmpty(resp) ? "获取数据失败" : resp);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_btn:
                finish();
                break;
            // Clicking the loading or error view reruns the category request, which is the retry
            // path after showErrorTip.
            case R.id.loading_view:
                loadData();
                break;
        }
    }
}
