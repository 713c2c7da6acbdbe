package com.veldanix.jmb.ui.adult.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.kotlin.appointment.NewMessageAndGuideActivity;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineTipInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.VaccineHistoryAdapter;
import com.veldanix.jmb.ui.adult.ui.view.VaccineSelectListener;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;
import com.veldanix.jmb.ui.main.view.AlwaysMarqueeTextView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows adult vaccination history with one tab per bound adult, plus a banner of ads and a message
 * badge. Results arrive asynchronously through handleMessage.
 */
public class AdultAllHistoryListActivity extends AdultBaseActivity implements
        VaccineSelectListener {

	private LinearLayout scrollContainer, adultNameView;
	private RelativeLayout bottomView;
	private Banner banner;
	private TextView noReadCountText;
	private ListView historyListView;
	private LinearLayout emptyView;
	private TextView emptyText;
	private TextView adultNameText;

	private AlwaysMarqueeTextView tipsText;
	private ImageButton addAdultButton;


	/**
	 * Code of the currently selected adult. It drives tab preselection and the child-specific
	 * queries, and it is sent to the message screen. It can come from the intent, from
	 * onNewIntent, or default to the first list entry.
	 */
	private String childCode;
	/**
	 * Read once in initData. Values "0" and "2" hide the add button and the name row; "1" shows
	 * them; any other value, including null, leaves them unchanged.
	 */
	private String isAdultBind;

	private List<AdInfo> adInfos = new ArrayList<>();

	private List<AdultVaccineInfo> vaccineList = new ArrayList<AdultVaccineInfo>();
	private VaccineHistoryAdapter historyAdapter;

	private FrameLayout vaccineContainer, messageContainer;
	private BadgeView badgeView;


	private AdultLogic adultLogic;
	private MessageLogic messageLogic;
	private CityLogic cityLogic;

	@Override
	protected void initLogic() {
		adultLogic = new AdultLogic();
		// Each logic object posts results to this activity's handler and is tied to its lifecycle.
		// initLogic must therefore run before loadData is called from onResume.
		adultLogic.register(getHandler(), getLifecycle());

		messageLogic = new MessageLogic();
		messageLogic.register(getHandler(), getLifecycle());

		cityLogic = new CityLogic();
		cityLogic.register(getHandler(), getLifecycle());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adult_all_history_list_layout);

		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		scrollContainer = findViewById(R.id.ll_scroll_container);
		adultNameView = findViewById(R.id.ll_adult_name_view);
		bottomView = findViewById(R.id.rl_bottom_view);
		banner = findViewById(R.id.banner);
		historyListView = findViewById(R.id.lv_history);
		emptyView = findViewById(R.id.ll_empty_view);
		emptyText = findViewById(R.id.empty_tv);
		adultNameText = findViewById(R.id.tv_adult_name);
		tipsText = findViewById(R.id.tv_tips);
		addAdultButton = findViewById(R.id.img_btn_add_adult);
		noReadCountText = findViewById(R.id.tv_no_read_msg_count);
		vaccineContainer = findViewById(R.id.fl_jz_view);
		messageContainer = findViewById(R.id.fl_jk_view);

	}

	private void initData() {
		setupTitle(true, "成人接种", false);

		childCode = getIntent().getStringExtra("child_code");
		historyAdapter = new VaccineHistoryAdapter(this, vaccineList);
		historyListView.setAdapter(historyAdapter);
		// The empty view appears automatically whenever the adapter holds no rows.
		historyListView.setEmptyView(emptyView);
		setupBanner();

		isAdultBind = AppConfig.getInstance().getString("is_adult_bind", null);

	}


	private void bindListeners() {
		addAdultButton.setOnClickListener(this);
		tipsText.setOnClickListener(this);
		vaccineContainer.setOnClickListener(this);
		messageContainer.setOnClickListener(this);
		historyAdapter.setOnVaccineSelectListener(this);
	}


	/**
	 * Creates the badge lazily, then reapplies every property on each call. Calling it with 0
	 * keeps the badge visible and sets its count to 0.
	 */
	private void showBadge(int count) {
		if (badgeView == null) {
			badgeView = new BadgeView(this);
		}
		badgeView.setVisibility(View.VISIBLE);
		badgeView.setTargetView(noReadCountText);
		badgeView.setBadgeGravity(Gravity.CENTER_HORIZONTAL);
		badgeView.setTextSize(8);
		badgeView.setBackground(30, Color.parseColor("#F9346A"));
		badgeView.setBadgeMargin(5);
		badgeView.setBadgeCount(count);
	}


	/**
	 * Selecting a tab switches the current adult, refreshes the name and badge, and reloads that
	 * adult's data. Deselecting a tab only swaps the icon. In both cases a red icon variant marks
	 * an adult with unread messages.
	 */
	private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab item) {
			ImageView imageView = item.getCustomView().findViewById(R.id.icon_img);
			AdultInfo adultInfo = (AdultInfo) item.getTag();
			if (adultInfo.getHas_no_read() > 0) {
				imageView.setBackgroundResource(R.drawable.icon_selected_adult_red);
			} else {
				imageView.setBackgroundResource(R.drawable.icon_selected_adult);
			}
			adultNameText.setText(adultInfo.getChild_name());
			showBadge(adultInfo.getHas_no_read());
			childCode = adultInfo.getChild_code();
			loadChildData(adultInfo.getChild_code());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab item) {
			View tabItem = item.getCustomView();
			AdultInfo adultInfo = (AdultInfo) item.getTag();
			ImageView imageView = tabItem.findViewById(R.id.icon_img);
			if (adultInfo.getHas_no_read() > 0) {
				imageView.setBackgroundResource(R.drawable.icon_no_select_adult_red);
			} else {
				imageView.setBackgroundResource(R.drawable.icon_no_select_adult);
			}
		}

		@Override
		public void onTabReselected(TabLayout.Tab item) {
		}
	};

	/**
	 * Rebuilds the whole tab strip on every adult-list result, so the container is cleared first.
	 * This avoids stacking duplicate tab bars when onResume reloads.
	 */
	private void showTabs(List<AdultInfo> adultInfoList) {
		scrollContainer.removeAllViews();
		View tablayout = getLayoutInflater().inflate(
				R.layout.activity_adult_all_history_tab_layout, null);
		TabLayout layout = tablayout.findViewById(R.id.tab_layout);

		int checkedIndex = 0;
		for (int i = 0; i < adultInfoList.size(); i++) {
			TabLayout.Tab item = layout.newTab();
			boolean selected = false;
			View v = getLayoutInflater().inflate(R.layout.activity_adult_all_history_tab_item_layout, null);
			ImageView imageView = v.findViewById(R.id.icon_img);
			// Preselects the tab matching childCode. If no entry matches, checkedIndex stays 0 and
			// no tab gets the selected icon here.
			if (TextUtils.equals(childCode, adultInfoList.get(i).getChild_code())) {
				checkedIndex = i;
				selected = true;
				if (adultInfoList.get(i).getHas_no_read() > 0) {
					imageView.setBackgroundResource(R.drawable.icon_selected_adult_red);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_selected_adult);
				}
				adultNameText.setText(adultInfoList.get(i).getChild_name());
				showBadge(adultInfoList.get(i).getHas_no_read());
			} else {
				if (adultInfoList.get(i).getHas_no_read() > 0) {
					imageView.setBackgroundResource(R.drawable.icon_no_select_adult_red);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_no_select_adult);
				}
			}
			item = item.setTag(adultInfoList.get(i));
			layout.addTab(item.setCustomView(v), selected);
		}

		layout.setSmoothScrollingEnabled(true);
		// Selection is posted with a 100 ms delay so it happens after layout, letting the strip
		// scroll to the tab. The listener is attached before that delay runs, so the delayed
		// select can trigger onTabSelected and a second loadChildData for the same code.
		final TabLayout.Tab item = layout.getTabAt(checkedIndex);
		if (item != null) {
			layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					item.select();
				}
			}, 100);
		}
		layout.addOnTabSelectedListener(tabListener);
		scrollContainer.addView(tablayout);

	}

	private void setupBanner() {
		// The banner fills the screen width minus 20dp, at a 25:7 aspect ratio. For example, a
		// 1080px width at 3x density gives 1080 − 60 = 1020, and 1020 × 7 / 25 = 285px high.
		int width = AppDroid.getInstance().screenWidth - DensityUtil2.dip2px(this, 20);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		lp.height = width * 7 / 25;
		banner.setLayoutParams(lp);
		banner.setImageLoader(new GlideImageLoader());
		banner.setBannerAnimation(Transformer.DepthPage);
		banner.isAutoPlay(true);
		banner.setDelayTime(3000);
		banner.setIndicatorGravity(BannerConfig.CENTER);
		// This second call replaces the DepthPage transformer set above, so Default is the one in
		// effect.
		banner.setBannerAnimation(Transformer.Default);
		banner.setOnBannerListener(bannerListener);
	}

	private void showVaccineTips(List<AdultVaccineTipInfo> adultVaccineTipInfoList) {
	}

	private OnBannerListener bannerListener = new OnBannerListener() {
		@Override
		public void OnBannerClick(int position) {
			// The tag is set to 1 only in refreshBanner, after images are loaded. A tag of 0
			// ignores clicks.
			if ((int) banner.getTag() == 0) {
				return;
			}
			if (adInfos == null || adInfos.size() == 0) {
				return;
			}
			// position indexes adInfos directly, so the banner images must come from this same
			// list, as they do in refreshBanner.
			AdInfo adInfo = adInfos.get(position);
			if (!TextUtils.isEmpty(adInfo.getIntentUrl())) {
				Intent intent = new Intent(AdultAllHistoryListActivity.this, AdvertActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("intent_url", adInfo.getIntentUrl());
				startActivity(intent);
			}
		}
	};

	/**
	 * With no ads the whole bottom area is hidden rather than showing an empty banner.
	 */
	private void refreshBanner() {
		if (adInfos == null || adInfos.size() == 0) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
			banner.setImages(adInfos);
			banner.setTag(1);
			banner.start();
		}

	}

	/**
	 * 查询成人列表和广告数据
	 */
	private void loadData() {
		// Runs on every onResume. The adult-list result (2246) then cascades into showTabs and
		// loadChildData.
		adultLogic.queryChildWithoutDate("0", null);
		messageLogic.queryAdList("1");
	}

	/**
	 *选中孩子后再次加载数据
	 */
	private void loadChildData(String code) {
		// Without a selected adult code there is nothing to query, so the loading indicator is not
		// shown either.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		// The loading indicator is shown only if it is not already visible, so repeated calls
		// during an ongoing load do not restart it.
		if (loadingView.getVisibility() == View.GONE) {
			showLoading("正在获取数据，请稍等！");
		}
		// Three independent requests whose results arrive in any order. The 2296 and 2254 handlers
		// check the returned child code so a stale reply does not overwrite the currently selected
		// adult.
		adultLogic.queryChildStatus(code);
		adultLogic.queryChildByCode(code);
		messageLogic.queryAdList("1012", code);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Tapping the loading or error view retries the full load.
			case R.id.loading_view:
				loadData();
				break;
			case R.id.tv_tips:
				// The tag holds the reservation code set by the 2254 result. It is null when there
				// is no tip, so the tap is ignored.
				if (v.getTag() == null || TextUtils.isEmpty(v.getTag().toString())) {
					return;
				}
				String reservationCode = v.getTag().toString();
				Intent intent = new Intent(this, AdultYdDetailActivity.class);
				intent.putExtra("reservation_code", reservationCode);
				startActivity(intent);
				break;
			case R.id.img_btn_add_adult:
				Intent addIntent = new Intent(this, AdultBindActivity.class);
				addIntent.putExtra("isFromCrHome", true);
				startActivity(addIntent);
				break;
			case R.id.fl_jz_view:
				startActivity(new Intent(this, AdultVaccineListActivity.class));
				break;
			case R.id.fl_jk_view:  //成人免疫查询
				Intent guideIntent = new Intent(this, NewMessageAndGuideActivity.class);
				guideIntent.putExtra("child_code", childCode);
				guideIntent.putExtra("msgType", "1012");
				startActivity(guideIntent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();

	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 2246:
				LogicResult result = (LogicResult) msg.obj;
				// Button visibility follows isAdultBind. "1" shows it, "0" or "2" hide it, and
				// other values leave it as it is.
				if (!(TextUtils.equals("0", isAdultBind) || TextUtils.equals("2", isAdultBind))) {
					if(TextUtils.equals("1", isAdultBind)) {
					addAdultButton.setVisibility(View.VISIBLE);
					}
				} else {
					addAdultButton.setVisibility(View.GONE);
				}
				List<AdultInfo> list = ((AdultModelBaseInfo<AdultInfo>) result.getResult()).getData();
				// No bound adults: show a placeholder name, a zero badge and no message entry.
				// Then stop here without querying child data.
				if (list == null || list.size() == 0) {
					adultNameText.setText("请绑定");
					emptyText.setText("暂无接种记录信息");
					showBadge(0);
					messageContainer.setVisibility(View.INVISIBLE);
					if (!(TextUtils.equals("0", isAdultBind) || TextUtils.equals("2", isAdultBind))) {
						if(TextUtils.equals("1", isAdultBind)) {
							adultNameView.setVisibility(View.VISIBLE);
						}
					} else {
						adultNameView.setVisibility(View.GONE);
						RelativeLayout.LayoutParams emptyViewParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
						emptyViewParams.topMargin = DensityUtil2.dip2px(this, 10f);
						emptyViewParams.leftMargin = DensityUtil2.dip2px(this, 10f);
						emptyViewParams.rightMargin = DensityUtil2.dip2px(this, 10f);
						emptyViewParams.bottomMargin = DensityUtil2.dip2px(this, 10f);
						emptyView.setLayoutParams(emptyViewParams);
					}
					hideLoading();
					return;
				}
				messageContainer.setVisibility(View.VISIBLE);
				// Falls back to the first adult only when no code was given, so a code from the
				// intent keeps its selection.
				if (TextUtils.isEmpty(childCode)) {
					childCode = list.get(0).getChild_code();
				}
				showTabs(list);
				// 选中的孩子编码不为空时才查询其数据
				loadChildData(childCode);
				break;
			case 2296:
				hideLoading();
				LogicResult vaccResult = (LogicResult) msg.obj;
				String vaccCode = vaccResult.getParam();
				// Replaces the field reference, so the adapter receives the new list through
				// setData rather than seeing it implicitly.
				vaccineList = ((AdultModelBaseInfo<AdultVaccineInfo>) vaccResult.getResult()).getData();
				if (vaccineList == null || vaccineList.size() == 0) {
					emptyText.setText("暂无接种记录信息");
					historyAdapter.setData(vaccineList);
					historyAdapter.notifyDataSetChanged();
				}
				// Ignores the reply unless its first entry belongs to the adult that was
				// requested. An empty result still clears the list above.
				if (vaccineList == null || vaccineList.size() == 0
						|| vaccineList.get(0).getVaccine_list() == null
						|| vaccineList.get(0).getVaccine_list().size() == 0
						|| !TextUtils.equals(vaccCode, vaccineList.get(0).getVaccine_list().get(0).getChild_code())) {
					return;
				}
				historyAdapter.setData(vaccineList);
				historyAdapter.notifyDataSetChanged();
				break;
			case 2078:
				adInfos = (List<AdInfo>) msg.obj;
				refreshBanner();
				break;
			case 2254:
				// Tips are shown only for the current adult. An empty result clears the text and
				// the tag, so tapping the tip does nothing.
				List<AdultVaccineTipInfo> adultVaccineTipInfoList = ((AdultModelBaseInfo<AdultVaccineTipInfo>) msg.obj).getData();
				if (adultVaccineTipInfoList != null && adultVaccineTipInfoList.size() > 0) {
					if (TextUtils.equals(childCode, adultVaccineTipInfoList.get(0).getChild_code())) {
						tipsText.setText(adultVaccineTipInfoList.get(0).getMessage());
						tipsText.setTag(adultVaccineTipInfoList.get(0).getReservation_code());
					}
				}else {
					tipsText.setText("");
					tipsText.setTag(null);
				}
				break;
			case 2247:
				showLoadError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
				break;
			case 2297:
				String errMsg = "获取数据失败";
				if (msg.obj != null) {
					errMsg = msg.obj.toString();
				}
				// 加载页可见时显示错误页，否则只做提示
				if (loadingView.getVisibility() == View.VISIBLE) {
					showLoadError(errMsg);
				} else {
					showToast(errMsg);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onVaccineInfoSelected(AdultVaccineInfo info) {

	}

	@Override
	public void onVaccineSelected(AdultVaccineInfo.AdultVaccine vaccine) {
	}

	public class GlideImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, View imageView) {
			loadImage(context, path, (ImageView) imageView);
		}

		/**
		 * Accepts a Drawable, a String URL or an AdInfo (which supplies its download URL). Any
		 * other type loads nothing. All cases use 10 for the rounding argument and the same
		 * default drawable.
		 */
		public void loadImage(Context context, Object path, ImageView imageView) {
			if (path instanceof Drawable) {
				new ImageLoaderBuilder().loadRoundImage(context, imageView, (Drawable) path, 10, R.drawable.icon_crjz_bottom_banner_default, R.drawable.icon_crjz_bottom_banner_default);
			} else if (path instanceof String) {
				new ImageLoaderBuilder().loadRoundImage(context, imageView, (String) path, 10, R.drawable.icon_crjz_bottom_banner_default, R.drawable.icon_crjz_bottom_banner_default);
			} else if (path instanceof AdInfo) {
				AdInfo adInfo = (AdInfo) path;
				String url = adInfo.getDownloadUrl();
				new ImageLoaderBuilder().loadRoundImage(context, imageView, url, 10, R.drawable.icon_crjz_bottom_banner_default, R.drawable.icon_crjz_bottom_banner_default);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only records the code. onResume then reloads, and showTabs preselects this adult.
		childCode = intent.getStringExtra("child_code");

	}
}
