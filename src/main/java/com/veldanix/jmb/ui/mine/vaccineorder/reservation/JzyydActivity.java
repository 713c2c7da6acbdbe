/*
 * Lists the signed-in user's binders and shows a page adapter for the selected person next to the
 * list. onCreate shows the stored binders at once and requests a fresh list. The success reply
 * reloads the store and builds the pager. personCode, public and shared with the pages, is set by
 * refreshList and onItemClick before each setupViewPager. Search goes to the first page's fragment
 * and is ignored until the pager exists.
 */
package com.veldanix.jmb.ui.mine.vaccineorder.reservation;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.mine.view.ChildListAdapter;
import com.veldanix.jmb.ui.mine.view.JzyydViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class JzyydActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private ListView listView;
    private CustomViewPager viewPager;
    private ChildListAdapter listAdapter;
    private BinderLogic binderLogic;
    private Button searchButton;
    public List<BinderDBInfo> binderList;
    /**
     * Null until a non-empty refreshList or a row tap assigns it.
     */
    public String personCode;
    private JzyydViewPagerAdapter pagerAdapter;

    @Override
    protected void initView() {
        // Must exist before initData calls loadBinders.
        binderLogic = new BinderLogic();
        binderLogic.register(getHandler(), getLifecycle());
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
        listView = (ListView)findViewById(R.id.child_listview);
        searchEdit = (EditText)findViewById(R.id.edit_record_search);
        searchButton = (Button)findViewById(R.id.btn_search);
        viewPager = (CustomViewPager)findViewById(R.id.view_pager);
    }

    private void initData() {
        setTitleBar(true,getString(R.string.list_vaccine_reservation),false);
        // false fills the list only; the pager is built once the server reply arrives.
        refreshList(false);
        loadBinders();
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void loadBinders() {
        binderLogic.getListByUserId("1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_search:
                searchHandler();
                break;
            case R.id.loading_view:
                // Retry path: the loading view stays visible when the list is empty.
                loadBinders();
                break;
        }
    }

    private void searchHandler() {
        // Before setupViewPager has run there is no page fragment to ask.
        if (pagerAdapter == null) {
            return;
        }
        // Calls loadData(0, true) on the first page's fragment.
        pagerAdapter.getFragment(0).loadData(0,true);
    }

    public String getSearchText() {
        String search = searchEdit.getText().toString().trim();
        return search;
    }

    //------------------------------------消息回调处理--------------------------------
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getListByUserIdUrl_action_success:
                // Without a payload, the list built in onCreate remains.
                if(msg.obj != null) {
                    refreshList(true);
                }
                break;
            case R.id.getListByUserIdUrl_action_failure:
                // Prefers the failure message's own text and otherwise shows the
                // request-failure-and-retry string.
                String rc = getString(R.string.common_request_failure_and_retry);
                String tip = msg.obj == null ? rc : msg.obj.toString();
                showErrorTip(tip);
                break;
        }
    }

    /**
     * Reloads binders for the signed-in user from BinderInfoDao and keeps the highlighted row.
     * When isFromService is true and the list is non-empty, it rebuilds the pager. With no user,
     * the list is empty.
     */
    private void refreshList(boolean isFromService) {
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        int marked = 0;
        if (userInfo == null) {
            binderList = new ArrayList<>();
        } else {
            List<BinderDBInfo> info = BinderInfoDao.getInstance().queryBinders(userInfo,"1001");
            binderList = info;
            if (info != null && info.size() > 0) {
                // The marked child stays the person for the pages and keeps the mark; the first
                // binder is the default while none is marked or when the marked one is gone.
                for (int i = 0; i < info.size(); i++) {
                    if (personCode != null && personCode.equals(info.get(i).getPersonCode())) {
                        marked = i;
                    }
                }
                // Example: personCode "Y" with binders X, Y gives marked 1 and keeps "Y". If Y has
                // gone, marked is 0 and personCode becomes "X".
                personCode = binderList.get(marked).getPersonCode();
            }
        }

        if(listAdapter == null) {
            listAdapter = new ChildListAdapter(this);
            listView.setAdapter(listAdapter);
        }
        listAdapter.setSelectedPosition(marked);
        listAdapter.setData(binderList);

        // An empty list shows the loading view with the empty tip and leaves any existing pager in
        // place.
        if(binderList.size() == 0) {
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                showErrorTip(getString(R.string.common_empty_tip));
            }
        } else {
            if(isFromService) {
                closeLoadingView();
                setupViewPager();
            }
        }
    }

    private void setupViewPager() {
        // A fresh adapter per call binds the pages to the current personCode; false is passed as
        // its third argument.
        pagerAdapter = new JzyydViewPagerAdapter(this, getSupportFragmentManager(), false,personCode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScroll(false);
        // Every callback is empty, so page changes cause no action here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row i maps to binderList because that list is the adapter's data.
        BinderDBInfo info = binderList.get(i);
        ChildListAdapter adapter = (ChildListAdapter)adapterView.getAdapter();
        adapter.setSelectedPosition(i);
        adapter.notifyDataSetChanged();
        personCode = info.getPersonCode();
        setupViewPager();
    }

}
