/*
 * Hosts two tabs of vaccination history in a ViewPager, each tab an InoculationHistoryFragment,
 * with a text and an image view acting as each tab header. currentIndex holds the selected tab.
 * Header clicks set it and move the pager, and onPageSelected stores the new page before calling
 * updateTabs. updateTabs restyles both headers and asks the selected child fragment to load
 * history for the host's childCode with tab code 1001 or 1002. Separate dialog methods show a
 * vaccine's HTML description or the manufacturer, batch and unit of a chosen record, and
 * showVaccineDetail forwards to the host NewInoculationInfoActivity's vaccineLogic.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewInoculationHistoryFragment extends BasicFragment implements ViewPager.OnPageChangeListener,
		VaccineActionListener {
	/**
	 * view pager
	 */
	private ViewPager viewPager;
	/**
	 * adapter
	 */
	private OutpatientFragmentAdapter pagerAdapter;

	private TextView leftTextView, rightTextView;
	private ImageView leftImageView, rightImageView;
	/**
	 * Position 0 is the left tab and 1 the right, matching the order in which initPager adds the
	 * two fragments.
	 */
	private final int leftPosition = 0;
	private final int rightPosition = 1;
	private int currentIndex = 0;

	/**
	 * Both child fragments are created with this fragment, so they exist before the pager adapter
	 * is built and updateTabs can call them at any time.
	 */
	public InoculationHistoryFragment leftFragment = new InoculationHistoryFragment();
	public InoculationHistoryFragment rightFragment = new InoculationHistoryFragment();

	/**
	 * Passed with the child code to loadHistoryFor to tell the two tabs' history requests apart.
	 */
	public static final String TAB_LEFT_CODE = "1001";
	public static final String TAB_RIGHT_CODE = "1002";

	/**
	 * list
	 */
	private List<Fragment> fragments = new ArrayList<>();

	public NewInoculationHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.fragment_inoculation_history_layout, this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because initPager calls updateTabs, which styles the header
		// views. Listeners are attached last, after the pager has an adapter.
		initViews();
		initPager();
		initListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		leftTextView = (TextView) rootView.findViewById(R.id.tv_left_view);
		leftImageView = (ImageView) rootView.findViewById(R.id.left_view);

		rightTextView = (TextView) rootView.findViewById(R.id.tv_right_view);
		rightImageView = (ImageView) rootView.findViewById(R.id.right_view);

		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
	}

	private void initPager() {
		fragments.add(leftFragment);
		fragments.add(rightFragment);

		pagerAdapter = new OutpatientFragmentAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);
		// The limit equals the page count (2), so neither history page is destroyed when the user
		// swipes away from it.
		viewPager.setOffscreenPageLimit(fragments.size());
		// Selecting page 0 at start may not call onPageSelected, so updateTabs is called directly
		// here to style the tabs and load the first tab's data.
		viewPager.setCurrentItem(currentIndex, true);
		updateTabs();
	}

	/**
	 * 设置listener
	 */
	private void initListeners() {
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_left_view:
				currentIndex = leftPosition;
				break;
			case R.id.tv_right_view:
				currentIndex = rightPosition;
				break;
		}

		// A click on any other view leaves currentIndex unchanged, so the pager is simply
		// re-pointed at the page already shown.
		viewPager.setCurrentItem(currentIndex, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		// Every page selection restyles the tabs and issues a new load request to the selected
		// child fragment.
		updateTabs();
	}

	/**
	 * 更新Tabs的状态
	 */
	private void updateTabs() {
		// Only indexes 0 and 1 are handled; any other value leaves both headers and the data
		// untouched.
		if (currentIndex == leftPosition) {
			// 更新左边
			leftTextView.setTextColor(Color.parseColor("#000000"));
			leftImageView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
			rightTextView.setTextColor(Color.parseColor("#858585"));
			rightImageView.setBackgroundColor(getResources().getColor(R.color.transparent));

			/**
			 * 加载数据
			 */
			if (activity instanceof NewInoculationInfoActivity) {
				// Loading is skipped when the host is not NewInoculationInfoActivity, because
				// childCode is read from that activity.
				leftFragment.loadHistoryFor(((NewInoculationInfoActivity) activity).childCode, TAB_LEFT_CODE);
			}
		} else if (currentIndex == rightPosition) {
			// 更新右边
			leftTextView.setTextColor(Color.parseColor("#858585"));
			leftImageView.setBackgroundColor(getResources().getColor(R.color.transparent));


			rightTextView.setTextColor(Color.parseColor("#000000"));
			rightImageView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));

			/**
			 * 加载数据
			 */
			if (activity instanceof NewInoculationInfoActivity) {
				// Same host check as the left branch, because childCode comes from
				// NewInoculationInfoActivity.
				rightFragment.loadHistoryFor(((NewInoculationInfoActivity) activity).childCode, TAB_RIGHT_CODE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void showMessage(String message) {
		showLoadFailed(message);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showVaccineInfo(VaccineInfo vaccineInfo) {
		///创建Dialog
		AdultDialog vaccineDialog = new AdultDialog(activity, R.style.adult_dialog);
		///设置自定义布局
		vaccineDialog.setContentLayout(R.layout.vaccine_detail);

		// Set in both branches below, so it always holds either the vaccine's description or the
		// placeholder text.
		String message;

		TextView close = (TextView) vaccineDialog.findViewById(R.id.tv_close);
		///标题信息
		TextView title = (TextView) vaccineDialog.findViewById(R.id.tv_vaccine_name);
		///WebView
		WebView detail = (WebView) vaccineDialog.findViewById(R.id.web_view);

		///弹出对话框
		vaccineDialog.show();

		///打开网页JS功能
		detail.getSettings().setJavaScriptEnabled(true);

		/**
		 * 以HTML方式显示简介内容
		 */
		if (vaccineInfo != null) {
			// A null vaccineInfo still opens the dialog, with a generic title and a placeholder
			// message instead of the description.
			title.setText(vaccineInfo.getVaccine_name());
			message = vaccineInfo.getVaccine_desc();
		} else {
			title.setText("详情");
			message = "暂无简介内容";
		}

		// The description is rendered as HTML with no base URL, and JavaScript was enabled on this
		// WebView above.
		detail.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vaccineDialog.dismiss();
			}
		});
	}

	/**
	 * Casts the host to NewInoculationInfoActivity and passes its childCode together with the
	 * fixed value "1" to openVaccineDetail.
	 */
	@Override
	public void showVaccineDetail(VaccineHistoryInfo vaccineHistoryInfo) {
        /**
         * 获取疫苗详细信息
         */
        ((NewInoculationInfoActivity) activity).vaccineLogic.openVaccineDetail(vaccineHistoryInfo.getChild_vaccine_code(),
				getActivity(), ((NewInoculationInfoActivity) activity).childCode, "1");
	}

	@Override
	public void onVaccineSelected(VaccineHistoryInfo selectedVaccine) {
		// The dialog opens only when a record is given and its manufacturer, batch number and
		// vaccination unit are all non-empty; otherwise the selection does nothing.
		if(selectedVaccine!=null&&!TextUtils.isEmpty(selectedVaccine.getManufacture_name())&&!TextUtils.isEmpty(selectedVaccine.getBatch_number())&&!TextUtils.isEmpty(selectedVaccine.getVacc_unit())){

			///创建Dialog
			AdultDialog vaccineDialog = new AdultDialog(activity, R.style.adult_dialog);
			///设置自定义布局
			vaccineDialog.setContentLayout(R.layout.vaccine_info_layout);

			// In this layout the close control is an ImageView, whereas vaccine_detail uses a
			// TextView under the same id.
			ImageView close = (ImageView) vaccineDialog.findViewById(R.id.tv_close);
			///生产厂家
			TextView manufacture = (TextView) vaccineDialog.findViewById(R.id.tv_manufacture_name);
			///批号
			TextView btc = (TextView) vaccineDialog.findViewById(R.id.tv_batch_number);
			///接种单位
			TextView unit = (TextView) vaccineDialog.findViewById(R.id.tv_vacc_unit);

            manufacture.setText(selectedVaccine.getManufacture_name());
            btc.setText(selectedVaccine.getBatch_number());
            unit.setText(selectedVaccine.getVacc_unit());

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					vaccineDialog.dismiss();
				}
			});

			vaccineDialog.show();
		}

	}

	/**
	 * 接收数据
	 *
	 * @param result
	 */
	public void setHistoryList(List<VaccineHistoryInfo> result) {

	}

	public void refreshData() {
	}
}
