/*
 * Shows a child's detail screen as a ViewPager of fragments: a basic info page, plus an
 * authentication page when the stored record allows it. initData reads a person code and a source
 * marker from the launching intent. It then looks the person up in the local binder table for the
 * current user and uses the check status and person type to choose between a two-page tab bar and
 * a single page with a plain title. Tab taps and page swipes stay in step through currentPage.
 * Area picker results and back presses go to the basic info fragment, which leaves edit mode when
 * the second page is shown or when back is pressed while editing.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.mine.fragment.AuthenticateInfoFragment;
import com.veldanix.jmb.ui.mine.fragment.BasicInfoFragment;
import com.veldanix.jmb.ui.mine.view.MessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity描述: 儿童信息详情页面
 */
public class BinderDetailActivity extends BasicActivity implements ViewPager.OnPageChangeListener {


    /**
     * Request codes for the area picker; onActivityResult passes each result to the basic info
     * fragment with the same code, so the fragment knows which area it belongs to.
     */
    public static final int REQUEST_CODE_AREA_PRIMARY = 1001;
    public static final int REQUEST_CODE_AREA_SECONDARY = 1002;

    public String personCode;

    public String fromSource;
    public String checkStatus;

    /**
     * Index of the page on screen; onPageSelected updates it and onClick applies it again.
     */
    private int currentPage = 0;
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private MessageFragmentAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private BasicInfoFragment basicInfoFragment = new BasicInfoFragment();
    private AuthenticateInfoFragment authenticateFragment = new AuthenticateInfoFragment();
    public PersonInfo personInfo = new PersonInfo();

    public TextView backView;
    public TextView confirmView;
    public TextView titleView;
    private String[] tabTitles;
    /**
     * True only when a stored record exists and its person type is "1001"; false hides the
     * authentication page.
     */
    public boolean personTypeMatched = true;


    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_info_layout);
        // This only looks up views, and it must run before initData, which uses
        // them.
        findViews();
        initData();
        initListeners();
    }

    private void findViews() {
        tabLayout = findViewById(R.id.bind_segmentTabLayout);
        titleView = findViewById(R.id.title_txt);
        backView = findViewById(R.id.title_back_image);
        confirmView = findViewById(R.id.title_confirm);
        viewPager = findViewById(R.id.view_pager);
    }

    private void initData() {
        tabTitles = new String[]{getString(R.string.child_detail_title), getString(R.string.child_authenticate_info)};

        Intent intent = getIntent();
        personCode = intent.getStringExtra("personCode");
        fromSource = intent.getStringExtra("RxCheck");
        BinderDBInfo dbInfo = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), personCode);
        if (dbInfo != null) {
            checkStatus = dbInfo.getIsCheck();
        }
        fragments.add(basicInfoFragment);
        // With no stored record, checkStatus stays null and this is false, so the screen shows one
        // page and the title.
        personTypeMatched = dbInfo != null && TextUtils.equals("1001", dbInfo.getPersonType());
        // A check status of "0" or an unmatched person type gives the single-page layout; only a
        // record whose type is "1001" and whose status is not "0" gets two tabs.
        if (TextUtils.equals("0", checkStatus) || !personTypeMatched) {
            tabLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            fragments.add(authenticateFragment);
            tabLayout.setTabData(tabTitles);
        }

        // 设置适配器
        pagerAdapter = new MessageFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, 1 or 2, so neither page is destroyed when the user
        // swipes away from it.
        viewPager.setOffscreenPageLimit(fragments.size());

        // 设置当前Page
        viewPager.setCurrentItem(currentPage, true);
    }

    private void initListeners() {
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        viewPager.setOnPageChangeListener(this);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already sets viewPager, so this branch runs only if it is still null when the
        // activity starts.
        if (viewPager == null) {
            findViews();
            initData();
            initListeners();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_image) {
            onBackPressed();
        }
        // Runs for every click, the confirm view included, and selects the current page again.
        viewPager.setCurrentItem(currentPage, true);
    }

    @Override
    public void onPageSelected(int position) {
        hideSoftInput();
        currentPage = position;
        // Keeps the tab bar in step when the user swipes instead of tapping a tab.
        tabLayout.setCurrentTab(currentPage);

        // Page 1 is the authentication page, which exists only in the two-page layout; moving to
        // it takes the basic info page out of edit mode.
        if (position == 1) {
            refreshBasicInfoPage();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void reloadPersonInfo() {
        if (basicInfoFragment != null && basicInfoFragment.isAdded()) {
            basicInfoFragment.loadPersonInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 选择地区的回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10 finishes this screen, but the switch below still runs and may still
        // forward area data.
        if (10 == resultCode) {
            this.finish();
        }

        switch (requestCode) {
            case REQUEST_CODE_AREA_PRIMARY:
                // A picker can return null data, for example when cancelled, and then nothing is
                // forwarded.
                if (data != null) {
                    InoculationPointAreaInfo info = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    basicInfoFragment.onAreaSelected(REQUEST_CODE_AREA_PRIMARY, info);
                }
                break;
            case REQUEST_CODE_AREA_SECONDARY:
                if (data != null) {
                    InoculationPointAreaInfo info = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    basicInfoFragment.onAreaSelected(REQUEST_CODE_AREA_SECONDARY, info);
                }
                break;
            default:
                break;
        }
    }

    private void refreshBasicInfoPage() {
        basicInfoFragment.cancelEdit();
    }

    /**
     * Called by the basic info fragment when it leaves edit mode; closes the soft keyboard it may
     * have left open.
     */
    public void onCancelEdit() {
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Opened from the knowledge screen, back always returns RESULT_OK to the caller;
        // otherwise back first leaves edit mode, and only a second press closes.
        if (TextUtils.equals("KnowledgeActivity", fromSource)) {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (basicInfoFragment.isAdded() && basicInfoFragment.isEditing) {
            refreshBasicInfoPage();
        } else {
            finish();
        }
    }
}
