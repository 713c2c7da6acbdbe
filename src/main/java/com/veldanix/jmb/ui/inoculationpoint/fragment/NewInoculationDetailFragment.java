/*
 * Hosts three pages (info, points and immunization program) in a ViewPager that can be switched by
 * three text tabs or by a SegmentTabLayout. currentTab mirrors the selected page. onPageSelected
 * syncs the segment tab, restyles the text tabs and asks the newly shown page to refresh. onResume
 * turns the configured city code into a clinic title used for the middle text tab and the segment
 * tab titles. hostActivity is cast to MainPageUIActivity, so the fragment must be hosted there.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.ui.inoculationpoint.view.ViewPagerCompat;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.fragment.NewInoculationPointFragment;
import com.veldanix.jmb.ui.main.fragment.detailfragment.InfoFragment1;
import com.veldanix.jmb.ui.main.fragment.detailfragment.ProgramFragment;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewInoculationDetailFragment extends BasicFragment implements ViewPager.OnPageChangeListener {

	public static final String TAG = "InoculationDetailFragment";

	private ViewPagerCompat viewPager;

	private TextView leftView;
	public TextView middleView;
	private TextView rightView;

	/**
	 * These indices match the order in which setupPager adds the pages: info 0, points 1, program
	 * 2.
	 */
	private final int leftTab = 0;
	private final int middleTab = 1;
	private final int rightTab = 2;

	public int currentTab = 0;

	private String[] tabTitles;
	/**
	 * The pages are created with this fragment and kept in fields, so updateTabStyles and
	 * onHiddenChanged can call them directly.
	 */
	public InfoFragment1 infoFragment = new InfoFragment1();
	public ProgramFragment programFragment = new ProgramFragment();
	public NewInoculationPointFragment pointFragment = new NewInoculationPointFragment();
	private OutpatientFragmentAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<>();
	private LinearLayout statusBarLayout;
	private View statusBarView;
	private SegmentTabLayout tabLayout;
	/**
	 * True only while setTabData runs in onResume, so a page selection during that call skips the
	 * indicator animation.
	 */
	private boolean tabSwitching = false;

	private CityInfo cityInfo;
	private String hospitalTitle;
	private View headerView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflateContentView(inflater, container, R.layout.fragment_department_layout,this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The pager must be built before bindListeners registers the page listener on it.
		setupPager();
		bindListeners();
		((MainPageUIActivity) hostActivity).setupStatusBar(statusBarLayout, statusBarView, DensityUtil2.getStatusBarHeight(hostActivity));
	}

	/**
	 * Logged-in users get a zero-height status bar spacer; everyone else gets the full status bar
	 * height.
	 */
	private void updateStatusBar() {
		int emptyHeight = DensityUtil2.getStatusBarHeight(hostActivity);
		if (AppDroid.getInstance().isLoggedIn()) {
			emptyHeight = 0;
		}
		((MainPageUIActivity) hostActivity).setupStatusBar(statusBarLayout, statusBarView, emptyHeight);
	}

	private void initViews() {
		statusBarLayout = rootView.findViewById(R.id.ll_status_bar_view);
		statusBarView = rootView.findViewById(R.id.status_bar);
		leftView = rootView.findViewById(R.id.tv_left_view);
		middleView = rootView.findViewById(R.id.tv_middle_view);
		rightView = rootView.findViewById(R.id.tv_right_view);
		viewPager = rootView.findViewById(R.id.view_pager);
		tabLayout = rootView.findViewById(R.id.department_segmentTabLayout);
	}

	private void setupPager() {
		fragments.add(infoFragment);
		fragments.add(pointFragment);
		fragments.add(programFragment);
		pagerAdapter = new OutpatientFragmentAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);
		// The limit equals the page count of 3, so all pages stay alive while switching.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setCurrentItem(currentTab, true);
	}

	private void bindListeners() {
		leftView.setOnClickListener(this);
		middleView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Moving the pager triggers onPageSelected, which then syncs currentTab and the
				// styles.
				viewPager.setCurrentItem(position);
			}
			@Override
			public void onTabReselect(int position) {
			}
		});
	}

	public void reloadInfo() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is rebuilt only when a city code is configured and maps to a city with a
		// non-empty name; otherwise the tabs keep their previous text.
		if (AppConfig.getInstance() != null
				&& !StringUtils.isEmpty(AppConfig.getInstance().getCityCode())) {
			cityInfo = CityManager.getInstance().getCityByCode(AppConfig.getInstance().getCityCode());
			if (cityInfo != null) {
				if (!StringUtils.isEmpty(cityInfo.getCityName())) {
					StringBuilder title = new StringBuilder();
					// A name longer than two characters that ends in "市" is cut at its first "市"
					// before "门诊" is appended. For example, a three-character name keeps two
					// characters, while a two-character name ending in "市" keeps its suffix.
					if (cityInfo.getCityName().length() > 2
							&& cityInfo.getCityName().endsWith("市")) {
						String simpleCityName = cityInfo.getCityName().substring(0,
								cityInfo.getCityName().indexOf("市"));
						title.append(simpleCityName);
						title.append("门诊");
						middleView.setText(title.toString());
						hospitalTitle = simpleCityName + "门诊";
					} else {
						title.append(cityInfo.getCityName());
						title.append("门诊");
						middleView.setText(title.toString());
						hospitalTitle = cityInfo.getCityName() + "门诊";
					}
					// Three segment titles, in page order; the city clinic title sits in the
					// middle.
					tabTitles = new String[]{"当前门诊", hospitalTitle, "免疫程序"};

					// The flag is set only around setTabData, so only a selection that fires
					// during that call sees it as true.
					synchronized (tabLayout) {
						tabSwitching = true;
						tabLayout.setTabData(tabTitles);
						tabSwitching = false;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_left_view:
				currentTab = leftTab;
				break;
			case R.id.tv_middle_view:
				currentTab = middleTab;
				break;
			case R.id.tv_right_view:
				currentTab = rightTab;
				break;
		}
		// An unmatched id leaves currentTab unchanged, and the pager is simply set to it again.
		viewPager.setCurrentItem(currentTab, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentTab = position;
		// Animation is off only during the title reset in onResume, so rebuilding the titles
		// doesn't animate the indicator.
		if (tabSwitching) {
			tabLayout.setIndicatorAnimEnable(false);
		} else {
			tabLayout.setIndicatorAnimEnable(true);
		}
		tabLayout.setCurrentTab(position);

		updateTabStyles();
	}

	@Override
	public void onPageScrollStateChanged(int state) {	}

	@SuppressLint("NewApi")
	private void updateTabStyles() {
		// Each branch highlights one text tab and triggers that page's refresh: the info page
		// always reloads, while the points and program pages act only once attached, which avoids
		// calls before their views exist.
		if (currentTab == leftTab) {
			leftView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_enable));
			leftView.setTextColor(getResources().getColor(R.color.blue));
			rightView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_disable));
			rightView.setTextColor(getResources().getColor(R.color.white));
			middleView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable));
			middleView.setTextColor(getResources().getColor(R.color.white));
			infoFragment.reload();
		} else if (currentTab == middleTab) {
			leftView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_disable));
			leftView.setTextColor(getResources().getColor(R.color.white));
			middleView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_enable));
			middleView.setTextColor(getResources().getColor(R.color.blue));
			rightView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_disable));
			rightView.setTextColor(getResources().getColor(R.color.white));
			if(pointFragment != null && pointFragment.isAdded()){
				pointFragment.refreshTitleVisibility();
			}
		} else if (currentTab == rightTab) {
			leftView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_disable));
			leftView.setTextColor(getResources().getColor(R.color.white));
			middleView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable));
			middleView.setTextColor(getResources().getColor(R.color.white));
			rightView.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_enable));
			rightView.setTextColor(getResources().getColor(R.color.blue));
			if(programFragment != null && programFragment.isAdded()){
				programFragment.loadStationData();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, the info page always reloads. The point page's stations are reloaded
		// and its visibility change is forwarded only when the middle tab is current and the child
		// fragments are attached.
		if (!hidden) {
			infoFragment.reload();
			if (currentTab == middleTab) {
				if(pointFragment != null && pointFragment.areaFragment != null && pointFragment.areaFragment.isAdded()){
					pointFragment.areaFragment.loadStations();
				}
				if(pointFragment != null && pointFragment.distanceFragment != null && pointFragment.distanceFragment.isAdded()){
					pointFragment.onHiddenChanged(hidden);
				}
			}
		}
	}
}
