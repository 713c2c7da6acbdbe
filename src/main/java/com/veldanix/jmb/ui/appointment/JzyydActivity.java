/*
 * Lists the user's children and, for the selected child, shows a two-tab pager of appointment
 * results. loadChildren asks ChildrenLogic for the list; reply 2012 then reads children from the
 * local database, picks the first one and builds the tabs. Replies 2048 and 2049 go to pager
 * fragments, with 2048's tag choosing the index and 2049 always going to fragment 0. Replies 2114
 * and 2115 go to fragment 1. Tapping a child updates selectedChildCode and rebuilds the pager.
 */
package com.veldanix.jmb.ui.appointment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.appointment.view.ChildSelectAdapter;
import com.veldanix.jmb.ui.appointment.view.JzyydViewPagerAdapter;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;

import java.util.List;

/**
 * 接种预约单
 *
 */

public class JzyydActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    private ListView childListView;
    private ChildSelectAdapter childAdapter;
    private JzyydViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Filled from the local database on reply 2012; list positions match the rows of
     * childListView.
     */
    public List<ChildrenDBInfo> childList;
    /**
     * Code of the child whose data the tabs show; it defaults to the first listed child and
     * changes on row clicks.
     */
    public String selectedChildCode;

    /**
     * The three logic objects are public and share this activity's handler, so every reply arrives
     * in onHandleMessage.
     */
    public ChildrenLogic childrenLogic;
    public AppointMentLogic appointLogic;
    public PayMentLogic payLogic;

    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());
        appointLogic = new AppointMentLogic();
        appointLogic.register(getHandler(), getLifecycle());
        payLogic = new PayMentLogic();
        payLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jzyyd_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        childListView = findViewById(R.id.child_listview);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    private void initData() {
        initTitle(true, "接种预约单", false);
        childAdapter = new ChildSelectAdapter(this);
        childListView.setAdapter(childAdapter);
        loadChildren();
    }

    private void initListeners() {
        childListView.setOnItemClickListener(this);
    }

    private void loadChildren() {
        childrenLogic.getChildrenList(AppDroid.getInstance().getUserCode(), null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The loading view's retry click repeats the children request.
            case R.id.loading_view:
                loadChildren();
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2012:
                // 查询本地数据库中的儿童信息
                childList = ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserCode(), "1001");
                // With no children, the failure view shows "暂无数据" and no tabs are built.
                if (childList == null || childList.size() == 0) {
                    showLoadFailed("暂无数据");
                    return;
                }
                hideLoading();
                // The first child is preselected whenever the list is loaded.
                selectedChildCode = childList.get(0).getChild_code();
                childAdapter.setData(childList);
                // Tabs are built only after selectedChildCode is set.
                setupTabs();
                break;

            case 2013:
                String message = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                showLoadFailed(message);
                break;

            case 2048:
                LogicResult resultList = (LogicResult) msg.obj;
                // The result tag must be a numeric string giving the fragment index, e.g. tag "1"
                // sends the list to fragment 1; anything else throws NumberFormatException.
                int type = Integer.parseInt(resultList.getTag());
                List list = (List) resultList.getData();
                pagerAdapter.getFragment(type).onDataLoaded(list, 0);
                break;

            case 2049:
                LogicResult resultLogic = (LogicResult) msg.obj;
                String msg2 = resultLogic != null? resultLogic.getMessage() : null;
                // Errors from this reply always go to fragment 0, whatever tab requested the data.
                pagerAdapter.getFragment(0).showError(msg2);
                break;

            case 2114:
                List listInfo = (List) msg.obj;
                // Results of this reply always go to fragment 1, with 1 as the second argument.
                pagerAdapter.getFragment(1).onDataLoaded(listInfo, 1);
                break;

            case 2115:
                String msg1 = msg.obj != null ? msg.obj.toString() : null;
                pagerAdapter.getFragment(1).showError(msg1);
                break;

            default:
                break;
        }
    }

    private void setupTabs() {
        // A new adapter is built on every call, replacing the pager's previous adapter and
        // fragments.
        pagerAdapter = new JzyydViewPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setScroll(false) is called on the custom pager, so tab taps are the intended way to
        // change page.
        viewPager.setScroll(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with tab taps.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Every page-change callback here is empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes childList directly, so the list must still match the adapter's data.
        ChildrenDBInfo item = childList.get(position);
        ChildSelectAdapter adapter = (ChildSelectAdapter) parent.getAdapter();
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        selectedChildCode = item.getChild_code();
        // The pager is rebuilt so its fragments are created afresh for the newly selected child.
        setupTabs();
    }
}
