/*
 * Shows a swipeable guide of three full-screen images with a row of indicator dots, and routes the
 * user onward when the last page is tapped. initPages inflates one page per entry in
 * navigateBackgrounds and hands the pages to NavigatePagerAdapter, while initDots builds the
 * matching dots. onPageSelected and selectDot keep the disabled dot on the current page, with idx
 * tracking that page. Tapping the final page opens either the main page or city selection,
 * depending on the saved city and server settings, when the activity was launched with the
 * "SplashActivity" extra, and then closes this screen.
 */
package com.veldanix.jmb.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigateActivity extends BasicActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** 界面列表 */
	private List<View> pageViews;
	/** 界面适配器 */
	private NavigatePagerAdapter pagerAdapter;
	/** ViewPager */
	private ViewPager viewPager;
	/** 表示当前的位置。（从0开始，最大为界面总数-1） */
	private int idx;
	/**导航界面所用的图片*/
	private static final int[] navigateBackgrounds = {
			R.drawable.navigate_bg1,
			R.drawable.navigate_bg2,
			R.drawable.navigate_bg3
	};
	/**
	 * One dot per background; the dot for the current page is the disabled one.
	 */
	private ImageView[] dots;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The immersive status bar is configured before the layout is set.
		ImmersionBar.with(this).statusBarAlpha(0.0f)
				.fitsSystemWindows(false).init();
		//沉浸式状态栏
		setContentView(R.layout.layout_navigate);
		// initPages already calls initDots, and this second call rebuilds the dots after
		// removeAllViews, so there is still one dot per page with the first one selected.
		initPages();
		initDots();
	}

	@Override
	protected void initView() {

	}

	private void initPages() {

		pageViews = new ArrayList<View>();
		// 初始化要ViewPager的界面列表

		for (int i = 0; i < navigateBackgrounds.length; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Each page is a new inflation of the same item layout with a different background
			// image.
			View view = inflater.inflate(R.layout.activity_navigate_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.navigate_img);
			image.setFitsSystemWindows(true);
			image.setBackgroundResource(navigateBackgrounds[i]);
			pageViews.add(view);
		}
		viewPager = (ViewPager)findViewById(R.id.navigate_pagers);

		pagerAdapter = new NavigatePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		initDots();
	}

	/***
	 *滑到尽头后的跳转
	 */
	private class NavigatePagerAdapter extends PagerAdapter {

		private List<View> views;

		public NavigatePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(views.get(arg1), 0);
			// Only the last page gets a click listener; a tap there always finishes this activity,
			// and routes onward only if the intent carried a true "SplashActivity" extra.
			if (arg1 == navigateBackgrounds.length-1){
				views.get(arg1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(getIntent().getBooleanExtra("SplashActivity",false)){
							CityInfo info = (CityManager.getInstance().findCity(SharedPrefsDbUtil.getInstance().getCityId()));
							String url = SharedPrefsDbUtil.getInstance().getServerUrl();
							// The main page opens only when the saved city id resolves to a city,
							// a city is marked selected, and the stored server URL equals the
							// fixed one; otherwise the city choice is cleared, the fixed URL is
							// stored, and city selection opens with a "where_from" extra.
							if (null != info
									&& SharedPrefsDbUtil.getInstance().isCitySelected()
									&&("https://203.0.113.10:7009/jmbcity/").equals(url)) {
								// 进入主界面-向目标Activity跳转
								Intent i = new Intent(NavigateActivity.this, MainPageUIActivity.class);
								startActivity(i);
							}else {
								SharedPrefsDbUtil.getInstance().clearCitySelection();
								SharedPrefsDbUtil.getInstance().setServerUrl("https://203.0.113.10:7009/jmbcity/");
								Intent i = new Intent(NavigateActivity.this, SelectCityActivity.class);
								i.putExtra("where_from", "where_from");
								startActivity(i);
							}

						}
						finish();
					}
				});
			}
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page views themselves are the keys, because instantiateItem returns the view it
			// added.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored either.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * 更新当前页对应的指示点。
	 */
	@Override
	public void onPageSelected(int idx) {
		selectDot(idx);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.dot_lay);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each dot gets a 10-pixel left margin to space it from the one before.
		mParams.setMargins(10, 0, 0, 0);
		ll.removeAllViews();
		dots = new ImageView[navigateBackgrounds.length];
		for(int i = 0; i < navigateBackgrounds.length; i++){
			final ImageView imgView = new ImageView(this);
			// The page index is stored as the tag so the click listener can read it back.
			imgView.setTag(Integer.valueOf(i));
			imgView.setLayoutParams(mParams);
			imgView.setEnabled(true);
			imgView.setBackgroundResource(R.drawable.dot_bg);
			ll.addView(imgView, i);
			dots[i] = imgView;
			dots[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int index = (Integer) view.getTag();
					selectDot(index);
				}
			});
		}
		// Resetting idx to 0 and disabling the first dot marks page 0 as current.
		idx = 0;
		dots[0].setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Expects a view whose tag is an Integer page index; it moves the pager to that page and
		// then updates the dots.
		final int index = (Integer) v.getTag();
		goToPage(index);
		selectDot(index);
	}

	private void goToPage(int pageIdx) {
		// Indexes outside the pages are ignored.
		if (pageIdx < 0 || pageIdx >= navigateBackgrounds.length) {
			return;
		}
		viewPager.setCurrentItem(pageIdx);
	}

	private void selectDot(int pageIdx) {
		// Example: with idx 0, selecting 2 disables dots[2], enables dots[0] and sets idx to 2;
		// selecting the current page or an out-of-range index changes nothing.
		if (pageIdx < 0 || pageIdx > navigateBackgrounds.length-1 || idx == pageIdx) {
			return;
		}
		dots[pageIdx].setEnabled(false);
		dots[idx].setEnabled(true);
		idx = pageIdx;
	}
}
