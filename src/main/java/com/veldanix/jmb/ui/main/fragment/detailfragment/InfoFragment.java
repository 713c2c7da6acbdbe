/*
 * Fills a station detail screen from an InoculationPointDetailInfo: name, hours, contact, address,
 * notes, service scope, a type badge and an optional notice web page. onActivityCreated reads the
 * station code from the arguments, then binds views, prepares the notice WebView and wires
 * listeners, in that order because the later steps use the view fields. reloadStationDetail asks
 * the inherited pointLogic for the detail, and dispatchMessage hands the reply to showStationInfo
 * or to the error view. showStationInfo stores the detail in stationDetail, which onClick then
 * reads for navigation, the phone dialog, the type description and the notice list.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.kotlin.message.JztzMessageActivity;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;

public class InfoFragment extends BaseStationInfoFragment {
	public static final String TAG = "InfoFragment";

	private TextView hospitalNameView;
	private TextView hospitalTimeView;
	private ImageView hospitalTypeView;

	private TextView linkManView;
	private TextView linkPhoneView;

	private ImageView navigationIcon;
	private TextView addressView;
	private TextView serviceScopeView;
	private LinearLayout navigationLayout;
	private TextView moreView;
	private LinearLayout remarkLayout;
	private TextView notesView;
	private RelativeLayout serviceScopeLayout;
	private LinearLayout linkManLayout;
	private RelativeLayout noticeLayout;
	private ImageButton moreNoticeButton;
	private WebView noticeWebView;
	/**
	 * Starts at "-1" so the first notice URL compared in showStationInfo differs from it and gets
	 * loaded; afterwards it holds the URL last loaded into noticeWebView.
	 */
	private String lastNoticeUrl = "-1";
	/**
	 * Set only when a user is logged in and a binder is selected; otherwise it stays null and is
	 * passed that way to JztzMessageActivity.
	 */
	private String personCode;
	/**
	 * Last detail given to showStationInfo, null when the reply carried none; the click handlers
	 * read their coordinates, phone and codes from it.
	 */
	private InoculationPointDetailInfo stationDetail;

	private String stationCode;

	/**
	 * Stores the station code under "station_code", the key onActivityCreated reads back into
	 * stationCode.
	 */
	public static InfoFragment newInstance(String stationCode) {
		Bundle args = new Bundle();
		args.putString("station_code", stationCode);
		InfoFragment fragment = new InfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView(inflater, container, R.layout.fragment_info_detail_layout, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The arguments are read before the superclass call, so stationCode is already set while
		// that call runs.
		Bundle b = getArguments();
		if (b != null) {
			this.stationCode = b.getString("station_code");
		}

		super.onActivityCreated(savedInstanceState);

		// Must run before initNoticeWeb and bindListeners, which both use the view fields this
		// fills.
		bindViews();

		initNoticeWeb();

		bindListeners();
	}

	private void bindViews() {
		hospitalNameView = rootView.findViewById(R.id.tv_hospital_name);
		hospitalTimeView = rootView.findViewById(R.id.tv_hospital_time);
		hospitalTypeView = rootView.findViewById(R.id.iv_hospital_type);

		linkManView = rootView.findViewById(R.id.tv_hospital_link_man);
		linkPhoneView = rootView.findViewById(R.id.tv_hospital_link_phone);
		navigationIcon = rootView.findViewById(R.id.icon_navigation);
		addressView = rootView.findViewById(R.id.tv_hospital_address);

		serviceScopeView = rootView.findViewById(R.id.tv_service_scope);
		navigationLayout = rootView.findViewById(R.id.ll_navigation);
		moreView = rootView.findViewById(R.id.tv_more);

		serviceScopeLayout = rootView.findViewById(R.id.rl_service_scope_view);
		linkManLayout = rootView.findViewById(R.id.ll_link_man);
		remarkLayout = rootView.findViewById(R.id.ll_remark_view);
		notesView = rootView.findViewById(R.id.tv_notes);

		noticeLayout = rootView.findViewById(R.id.rl_notice_view);
		moreNoticeButton = rootView.findViewById(R.id.btn_more_notice);
		noticeWebView = rootView.findViewById(R.id.notice_web);
	}

	private void initNoticeWeb() {
		// The binder lookup is done only for a logged-in user, and its person code is kept only
		// when a binder is selected.
		if (AppDroid.getInstance().isLoggedIn()) {
			if (AppDroid.getInstance().loadSelectedBinder() != null) {
				this.personCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
			}
		}
		// A color of 0 is fully transparent in ARGB, so the layout behind shows through the notice
		// page.
		noticeWebView.setBackgroundColor(0); // 设置背景色
		setupWebView(noticeWebView);
	}

	private void bindListeners() {
		hospitalTypeView.setOnClickListener(this);
		navigationLayout.setOnClickListener(this);
		linkPhoneView.setOnClickListener(this);
		moreNoticeButton.setOnClickListener(this);
		// Runs on every layout pass, so the check is redone after setText changes the scope text
		// or the view is resized.
		serviceScopeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 服务范围文字超出控件宽度时显示“更多”
				TextPaint paint = serviceScopeView.getPaint();
				paint.setTextSize(serviceScopeView.getTextSize());
				// Width in pixels of the trimmed text drawn on one line; for example 420 px of
				// text in a 300 px wide view shows "more" and makes the text clickable, while 250
				// px hides it.
				int length = (int) paint.measureText(serviceScopeView.getText().toString().trim());
				if (length > serviceScopeView.getWidth()) {
					moreView.setVisibility(View.VISIBLE);
					serviceScopeView.setOnClickListener(InfoFragment.this);
				} else {
					moreView.setVisibility(View.GONE);
					// Clearing the listener means tapping a scope that fits does nothing; only
					// moreView still opens the sheet then.
					serviceScopeView.setOnClickListener(null);
				}
			}
		});

		moreView.setOnClickListener(this);
	}

	/**
	 * Asks for the station detail again; the answer arrives as message 2044 or 2045.
	 */
	public void reloadStationDetail() {
		pointLogic.fetchStationDetail(stationCode);
	}

	@Override
	protected void dispatchMessage(Message msg) {
		// The superclass handles the message first; the cases below add only the handling specific
		// to this fragment.
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 2044:
			// Message 2044 carries the detail object in msg.obj, which may be null;
			// showStationInfo handles that case.
			showStationInfo((InoculationPointDetailInfo) msg.obj);
			break;
		case 2045:
			showLoadError();
			break;
		default:
			break;
		}
	}

	public void showStationInfo(InoculationPointDetailInfo stationDetail) {
		// Returns without touching views when the reply arrives while the fragment has no activity
		// or is not added, for example after the user has left the screen.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		this.stationDetail = stationDetail;

		if (stationDetail != null) {
			showContent();

			hospitalNameView.setText(stationDetail.getStation_name());
			// The contact row is hidden for an empty name, but the text is still set, so the row
			// shows current data when it becomes visible again.
			linkManLayout.setVisibility(TextUtils.isEmpty(stationDetail.getStation_contact()) ? View.GONE : View.VISIBLE);
			linkManView.setText(stationDetail.getStation_contact());
			linkPhoneView.setText(stationDetail.getStation_phone());
			navigationIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_station_location));
			setAddressLabel(stationDetail.getStation_address(), addressView);
			hospitalTimeView.setText(stationDetail.getStation_day());
			remarkLayout.setVisibility(TextUtils.isEmpty(stationDetail.getStation_desc()) ? View.GONE : View.VISIBLE);
			notesView.setText(stationDetail.getStation_desc());

			String serviceScope = stationDetail.getService_scope();
			if (TextUtils.isEmpty(serviceScope)) {
				serviceScopeLayout.setVisibility(View.GONE);
			} else {
				serviceScopeLayout.setVisibility(View.VISIBLE);
			}
			serviceScopeView.setText(serviceScope);

			// Hidden first on every call so a badge from an earlier detail does not stay when
			// is_number is not "1"; when it is "1", is_smart "1" picks icon_zh and any other value
			// picks ic_xun_zhang.
			hospitalTypeView.setVisibility(View.GONE);
			if (TextUtils.equals("1", stationDetail.getIs_number())) {
				hospitalTypeView.setVisibility(View.VISIBLE);
				if (TextUtils.equals("1", stationDetail.getIs_smart())) {
					hospitalTypeView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_zh));
				} else {
					hospitalTypeView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_xun_zhang));
				}
			}
			boolean showNavigation = TextUtils.equals("1", stationDetail.getShowMap());
			navigationLayout.setVisibility(showNavigation ? View.VISIBLE : View.GONE);

			// 展示公告信息
			if (stationDetail.getNoticeInfo() != null && !TextUtils.isEmpty(stationDetail.getNoticeInfo().getNoticeId())) {
				noticeLayout.setVisibility(View.VISIBLE);
				// 取消重复加载加载页面
				if (TextUtils.equals(stationDetail.getNoticeInfo().getNoticeUrl(), lastNoticeUrl)) {
					return;
				}
				// The inherited pageFinished flag is cleared before a new page starts loading.
				pageFinished = false;
				lastNoticeUrl = stationDetail.getNoticeInfo().getNoticeUrl();
				noticeWebView.loadUrl(lastNoticeUrl);
				// The notice is shown only when showNotice is "1" and the URL differs from the one
				// last loaded.
				if (TextUtils.equals("1", stationDetail.getNoticeInfo().getShowNotice())) {
					showNotice(stationDetail.getNoticeInfo());
				}
			} else {
				noticeLayout.setVisibility(View.GONE);
			}
		} else {
			// A null detail shows the no-information message instead of the content.
			showLoadError("暂无该接种单位信息");
		}
	}

	public void showLoadError() {
		if (getActivity() != null && isAdded()) {
			showLoadError("获取数据失败！");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_navigation:
			// The navigation row passes true and the scope text or its "more" label passes false;
			// all three calls give the same coordinates, name and scope.
			boolean showBehaviorPopup = true;
			showNavigationSheet(showBehaviorPopup, stationDetail.getStation_lat(), stationDetail.getStation_lng(), stationDetail.getStation_name(),
					stationDetail.getService_scope());
			break;
		case R.id.tv_more:
		case R.id.tv_service_scope:
			showBehaviorPopup = false;
			showNavigationSheet(showBehaviorPopup, stationDetail.getStation_lat(), stationDetail.getStation_lng(), stationDetail.getStation_name(),
					stationDetail.getService_scope());
			break;
		case R.id.loading_view:
			// The loading view is clickable when loading fails, and a tap sends the detail request
			// again.
			reloadStationDetail();
			break;
		case R.id.tv_hospital_link_phone:
			// The dialog opens only when the detail has a non-empty phone number.
			if (stationDetail != null && !TextUtils.isEmpty(stationDetail.getStation_phone())) {
				showPhoneDialog(stationDetail.getStation_phone());
			}
			break;
		case R.id.iv_hospital_type:
			intent = new Intent();
			intent.setClass(hostActivity, OutpatientServiceDescriptionActivity.class);
			intent.putExtra("Is_Smart", stationDetail.getIs_smart());
			startActivity(intent);
			break;
		case R.id.btn_more_notice:
			// Opens the notice list with the title string, personCode (possibly null), the fixed
			// code "1110" and the current station's code.
			JztzMessageActivity.start(getActivity(), getString(R.string.department_notice), personCode, "1110", stationDetail.getStation_code());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// needRefresh is inherited; when set, each resume asks for the detail again.
		if (needRefresh) {
			reloadStationDetail();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
