/*
 * Shows help topics for the selected city as tabs, with a keyword search and an optional online
 * consultation link. initView creates FeedBackLogic on this activity's handler, and initData then
 * requests the problem types. dispatchMessage builds one tab and one pager page per returned type,
 * or shows an error tip. The search button strips spaces and passes the text and city code to the
 * search screen. The consult icon appears only when a URL extra arrived, and it reports a visit
 * before opening that URL.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.MyTabLayout;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.main.knowledge.OnlineZixunActivity;
import com.veldanix.jmb.ui.mine.fragment.CustomProblemFragment;
import com.veldanix.jmb.ui.mine.view.ClearableEditText;
import com.veldanix.jmb.ui.mine.view.SelectProblemTabAdapter;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.List;

public class CommonProblemActivity extends BasicActivity {
    
    public final static String TAG = "CommonProblemActivity";
    
    /**
     * Index of the tab the user last selected; it starts at 0 and is updated only by tab
     * selection.
     */
    public int currentTab = 0;
    private MyTabLayout tabLayout;
    private CustomViewPager viewPager;
    private SelectProblemTabAdapter tabAdapter;
    private TextView searchView;//搜索按钮
    private ClearableEditText searchEdit;//搜索框
    private FeedBackLogic feedbackLogic;
    private ImageView consultantIcon;
    /**
     * City code of the selected city, read from shared preferences. It is sent with the type
     * request and with every search.
     */
    public String cityCode;
    private String onlineUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.mine_tab_layout);
        viewPager = findViewById(R.id.viewpager);
        searchEdit = findViewById(R.id.edt_search);
        searchView = findViewById(R.id.tv_search);
        consultantIcon = findViewById(R.id.iv_online_consultant);
    }

    /**
     * feedbackLogic is created in initView, which must already have run when loadProblems is
     * called at the end of this method.
     */
    private void initData() {
        setTitleBar(true, "联系客服", false);
        cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        viewPager.setScroll(true);
        tabLayout.setSelectedTextColor(Color.parseColor("#53abf8"));
        onlineUrl = getIntent().getStringExtra("kf_zx_url");
        loadProblems();
    }

    private void initListeners() {
        // Swiping the pager moves the tab indicator; selecting a tab moves the pager and records
        // currentTab.
        viewPager.addOnPageChangeListener(new TabLayout
                .TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        consultantIcon.setOnClickListener(view -> openOnlineConsult(view));
        // The filter drops input only when the inserted text is exactly one space. Pasted text
        // such as "a b" passes through, which is why searchProblems strips spaces again.
        InputFilter filter = (source, start, end, dest, dstart, dend) ->
                filterSpaces(source, start, end, dest, dstart, dend);
        searchEdit.setFilters(new InputFilter[]{filter});
        searchView.setOnClickListener(view -> searchProblems(view));
    }

    private void openOnlineConsult(View view) {
        reportCityVisit(49);
        Intent intent = new Intent(this, OnlineZixunActivity.class);
        intent.putExtra("intent_url", onlineUrl);
        intent.putExtra("bg_diff", true);
        intent.putExtra("title", "在线咨询");
        startActivity(intent);
    }

    /**
     * Returning "" replaces the insertion with nothing, and returning null keeps it unchanged, as
     * the InputFilter contract defines.
     */
    private static CharSequence filterSpaces(CharSequence source, int start, int end,
                                              Spanned dest, int dstart, int dend) {
        if (" ".equals(source)) {
            return "";
        }
        return null;
    }

    private void searchProblems(View view) {
        if (searchEdit.getText() == null) {
            return;
        }
        // Every space is removed, not just the ends, so " flu shot " becomes "flushot". An entry
        // of only spaces ends up empty and gets the prompt instead.
        String searchStr = searchEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(searchStr)) {
            showLongMessageDialog("请输入搜索关键字");
            return;
        }
        hideKeyboard();
        searchEdit.clearFocus();
        Intent intent = new Intent(this, CommonProblemSearchActivity.class);
        intent.putExtra("searchStr", searchStr);
        intent.putExtra("city_code", cityCode);
        startActivity(intent);
    }

    //用户访问记录
    private void reportCityVisit(int status) {
        String userName = null;
        if (AppDroid.getInstance().isLoggedIn()){
            userName = AppDroid.getInstance().getUserInfo().getName();
        }
        String personCode = null;
        if (AppDroid.getInstance().loadSelectedBinder() != null){
            personCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        String cityCode = null;
        if (AppDroid.getInstance().getUserInfo() != null){
            cityCode = AppDroid.getInstance().getUserInfo().getCityCode();
        }
        new CityLogic().updateChildTypeForUser(userName,cityCode,personCode,status);
    }

    @Override
    protected void initView() {
        feedbackLogic = new FeedBackLogic();
        feedbackLogic.setHandler(getHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadProblems() {
        //网络请求
        feedbackLogic.queryProblemTypes("2", cityCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadProblems();
                break;
        }
    }

    /**
     * Returns null until the first successful type response creates tabAdapter.
     */
    public CustomProblemFragment getProblemFragment(int which) {
        if (tabAdapter != null) {
            return (CustomProblemFragment) tabAdapter.getFragment(which);
        }
        return null;
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2562: {
                List data = (List) msg.obj;
                // The consult icon's visibility is set before the empty check, so it appears even
                // when no topics come back.
                consultantIcon.setVisibility(TextUtils.isEmpty(onlineUrl)? View.GONE : View.VISIBLE);
                if (data == null || data.size() == 0) {
                    showErrorTip("暂无数据");
                    return;
                }
                closeLoadingView();
                tabLayout.setTitleObj(data);
                tabAdapter = new SelectProblemTabAdapter(this,
                        data.size(),
                        getSupportFragmentManager());
                tabAdapter.setTypes(data);
                // The offscreen limit equals the tab count, so every page is kept once created and
                // getProblemFragment can reach any tab's fragment.
                viewPager.setOffscreenPageLimit(data.size());
                viewPager.setAdapter(tabAdapter);
                break;
            }
            case 2563: {
                // Shows the server's message when one is supplied, and generic failure text
                // otherwise.
                showErrorTip(msg.obj != null ? ((String) msg.obj) : "数据获取失败");
                break;
            }
            default:
                break;
        }
    }
}
