/*
 * Lists the children bound to the signed-in account and shows, in a view pager, the vaccine
 * applications of the selected child. The child list is read from the local database right away,
 * then read again once BinderLogic reports success through dispatchMessage. Only that second read
 * builds the pager. personCode is the shared state: refreshList keeps or resets it, a list tap
 * replaces it, and each setupViewPager hands it to a new pager adapter. The search button asks
 * fragment 0 to load page 0 again, and getSearchText gives other code the trimmed query.
 */
package com.veldanix.jmb.ui.mine.vaccineorder.apply;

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

public class ApplyForVaccineListActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ChildListAdapter adapter;
    private EditText searchEdit;
    private Button searchButton;
    private CustomViewPager viewPager;
    private JzyydViewPagerAdapter pagerAdapter;

    private BinderLogic binderLogic;
    public List<BinderDBInfo> binderList;// 儿童列表
    public String personCode;//档案编号


    @Override
    protected void initView() {
        binderLogic = new BinderLogic();
        // binderLogic is only assigned here, and requestBinderList needs it, so this has to run
        // before initData. Attaching routes its replies into dispatchMessage.
        binderLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jzyyd_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        listView = findViewById(R.id.child_listview);
        searchEdit = findViewById(R.id.edit_record_search);
        searchButton = findViewById(R.id.btn_search);
        viewPager = findViewById(R.id.view_pager);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.list_vaccine_application), false);
        // This first call fills the list from the local database without building the pager.
        // requestBinderList then asks for a fresh list.
        refreshList(false);
        requestBinderList();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void requestBinderList() {
        String planType = "1";
        binderLogic.getListByUserId(planType);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_search:
                // Before the first successful refresh there is no pager adapter, so the search
                // button does nothing.
                if (pagerAdapter != null) {
                    pagerAdapter.getVaccineFragment(0).loadPage(0, true);
                }
                break;
            case R.id.loading_view://儿童列表加载失败，重新获取
                requestBinderList();
                break;
        }
    }

    /**
     * desc 获取搜索输入框内容
     */
    public String getSearchText() {
        return searchEdit.getText().toString().trim();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getListByUserIdUrl_action_success:
                // Success only triggers a re-read of the database, and the payload itself is not
                // used. A null payload skips the refresh entirely.
                if (msg.obj != null) {
                    refreshList(true);
                }
                break;
            case R.id.getListByUserIdUrl_action_failure:
                // 绑定儿童列表获取失败，加载数据失败界面
                String errorMsg = getString(R.string.common_request_data_error);
                showLoadFailure((msg.obj != null) ? msg.obj.toString() : errorMsg);
                break;
        }
    }

    private void refreshList(boolean isFromService) {
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        int marked = 0;
        // With no signed-in user the list stays empty, which leads to the empty tip further down.
        if (null == userInfo) {
            binderList = new ArrayList<>();
        } else {
            binderList = BinderInfoDao.getInstance().queryBinders(userInfo, "1001");// 从数据库中取出属于当前账号的儿童列表
            if (binderList != null && binderList.size() > 0) {// 如果该用户儿童列表不为空
                // The marked child stays the person for the pages and keeps the mark; the first
                // binder is the default while none is marked or when the marked one is gone.
                for (int i = 0; i < binderList.size(); i++) {
                    // Example: for binders A, B, C and personCode B, marked becomes 1 and
                    // personCode stays B. With personCode Z or null, marked stays 0 and personCode
                    // becomes A. If two binders share a code, the later index wins.
                    if (personCode != null && personCode.equals(binderList.get(i).getPersonCode())) {
                        marked = i;
                    }
                }
                personCode = binderList.get(marked).getPersonCode();
            }
        }

        // The adapter is created once and reused, so later refreshes only swap its items and
        // selection.
        if (null == adapter) {
            adapter = new ChildListAdapter(this);
            listView.setAdapter(adapter);
        }
        adapter.setSelectedPosition(marked);
        adapter.setItems(binderList);
        // An empty list shows the empty tip through the load-failure view. Tapping loading_view
        // then calls requestBinderList again.
        if (binderList.size() == 0) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                showLoadFailure(getString(R.string.common_empty_tip));
            }
        } else {
            // The pager is built only after the reply, so the early local read never creates
            // fragments for a list that may still change.
            if (isFromService) {
                closeLoadingView();
                setupViewPager();//从后台获取列表，显示列表数据
            }
        }
    }

    private void setupViewPager() {
        //设置viewPage
        pagerAdapter = new JzyydViewPagerAdapter(this, getSupportFragmentManager(), true, personCode);
        viewPager.setAdapter(pagerAdapter);
        // 左右滑动关闭
        viewPager.setScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {   }
            @Override
            public void onPageSelected(int i) {  }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes binderList directly. This holds because refreshList passed this same
        // list to the adapter's setItems.
        BinderDBInfo info = binderList.get(position);
        ChildListAdapter adapter = (ChildListAdapter) parent.getAdapter();
        // Moves the highlight by hand and redraws the list, then rebuilds the pager for the tapped
        // child's record number.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        personCode = info.getPersonCode();
        setupViewPager();
    }
}
