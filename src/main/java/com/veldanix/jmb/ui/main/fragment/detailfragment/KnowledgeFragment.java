/*
 * Shows a station's knowledge page in a WebView with back, forward, refresh and stop buttons and a
 * progress bar. loadData either asks InoculationPointLogic for the detail or, once a detail is
 * cached, shows it again; replies reach dispatchMessage, which passes them to showKnowledge.
 * showKnowledge caches the detail and loads its knowledge URL until a page has finished loading,
 * which KnowledgeWebViewClient reports through pageLoaded. Links containing
 * "com.veldanix.Knowledge" open KnowledgeActivity, other http or https links load in place, and
 * other schemes go to the system.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.ScrollCompatibleWebView;
import com.veldanix.jmb.utils.StringUtils;

public class KnowledgeFragment extends BasicFragment {

	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton stopButton;

	private ProgressBar progressBar;

	private ScrollCompatibleWebView webView;

	private InoculationPointLogic logic;
	/**
	 * Cached by showKnowledge only when the detail has a non-empty knowledge URL; while it is
	 * null, loadData fetches instead of reusing it.
	 */
	private InoculationPointDetailInfo stationDetail;

	private DisplayImageOptions imageOptions;
	private String stationCode;

	public static KnowledgeFragment newInstance(String stationCode) {
		Bundle args = new Bundle();
		args.putString("station_code", stationCode);
		KnowledgeFragment fragment = new KnowledgeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView(inflater, container, R.layout.fragment_knowledge_layout, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			this.stationCode = b.getString("station_code");
		}

		bindViews();
		initWebView();
		bindListeners();
	}

	private void bindViews() {
		this.backButton = rootView.findViewById(R.id.btn_left);
		this.forwardButton = rootView.findViewById(R.id.btn_rihgt);
		this.refreshButton = rootView.findViewById(R.id.btn_refresh);
		this.stopButton = rootView.findViewById(R.id.btn_stop);
		this.progressBar = rootView.findViewById(R.id.pb);
		this.webView = rootView.findViewById(R.id.web_view);
	}

	@Override
	protected void initLogic() {
		super.initLogic();
		logic = new InoculationPointLogic();
		logic.attach(getHandler(), getLifecycle());
	}

	public void initWebView() {
		// WebChromeClient reports progress from 0 to 100, so a max of 100 lets the value be set
		// directly.
		progressBar.setMax(100);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);

		webView.setWebChromeClient(new ProgressWebChromeClient());

		webView.setWebViewClient(new KnowledgeWebViewClient());

		imageOptions = new DisplayImageOptions.Builder() //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.imageScaleType(ImageScaleType.EXACTLY) //
				.bitmapConfig(Bitmap.Config.ARGB_8888) //
				.displayer(new FadeInBitmapDisplayer(300)) //
				.build();
	}

	public void loadData() {
		if (stationDetail == null) {
			// The station code comes from the selected binder on the main page and from the
			// arguments on the station detail screen; with any other host, nothing is requested.
			if (hostActivity instanceof MainPageUIActivity) {
				if (AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().loadSelectedBinder() != null) {
					logic.fetchStationDetail(AppDroid.getInstance().loadSelectedBinder().getStationCode());
				} else {
					showLoadError("还未登录");
				}
			} else if (hostActivity instanceof InoculationPointDetialActivity) {
				logic.fetchStationDetail(stationCode);
			}
		} else {
			// The cached branch checks the knowledge URL, as showKnowledge itself does.
			if (StringUtils.isEmpty(stationDetail.getKnowledgeUrl())) {
				showLoadError("暂无数据");
			} else {
				showKnowledge(stationDetail);
			}
		}
	}

	@Override
	protected void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);

		switch (msg.what) {
		case 2044:
			showKnowledge((InoculationPointDetailInfo) msg.obj);
			break;
		case 2045:
			showLoadError();
			break;
		default:
			break;
		}
	}

	/**
	 * Both paths here, the handler reply and the cached branch of loadData, end in this method,
	 * which returns early when the fragment is detached.
	 */
	public void showKnowledge(InoculationPointDetailInfo stationDetail) {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (stationDetail == null || StringUtils.isEmpty(stationDetail.getKnowledgeUrl())) {
			showLoadError("暂无数据信息");
			return;
		}
		this.stationDetail = stationDetail;

		if (StringUtils.isEmpty(stationDetail.getKnowledgeUrl())) {
			showLoadError("暂无数据");
		} else {
			// Once a page has finished loading, later calls neither reload the URL nor call
			// showContent, so repeated replies keep the page the user is on.
			if (!pageLoaded) {
				webView.loadUrl(stationDetail.getKnowledgeUrl());
				showContent();
			}
		}

	}

	/**
	 * Set to true only by KnowledgeWebViewClient.onPageFinished and never cleared in this class.
	 */
	private boolean pageLoaded = false;

	/**
	 * Knowledge WebViewClient
	 */
	public class KnowledgeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView handle an empty URL itself.
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			if (url.contains("com.veldanix.Knowledge")) {
				Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
				intent.putExtra("intent_url", url);
				intent.putExtra("isNeedWebTitle", true);
				intent.putExtra("bg_diff", true);
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}

			// Returning true stops the WebView's own navigation, since each branch above has
			// already handled the URL.
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String url = request.getUrl().toString();
				if (!request.getUrl().toString().contains("http://") && !request.getUrl().toString().contains("https://")) {
					try {
						// 如果无法解析该URI则跳过
						Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Web URLs go through the string version above, so the knowledge marker check
					// applies to them too.
					shouldOverrideUrlLoading(view, url);
				}
			} else {
				shouldOverrideUrlLoading(view, request.toString());
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Marks that a page has loaded, which stops showKnowledge from reloading the knowledge
			// URL.
			pageLoaded = true;
		}

	}

	public void showLoadError() {
		if (getActivity() != null && isAdded()) {
			showLoadError("数据获取失败，请重试！");
		}
	}

	public void bindListeners() {
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			webView.goBack();
			break;
		case R.id.btn_rihgt:
			webView.goForward();
			break;
		case R.id.btn_refresh:
			// Refresh reloads whatever URL the WebView currently shows, which may be a page the
			// user navigated to.
			webView.loadUrl(webView.getUrl());
			break;
		case R.id.btn_stop:
			webView.stopLoading();
			break;
		case R.id.loading_view:
			loadData();
			break;
		case R.id.title_left_btn:
			closeActivity();
			break;
		default:
			break;
		}
	}

	public class ProgressWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// At 100 the bar hides and refresh replaces stop.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
			} else {
				// A value below 100 while the bar is hidden means a new load has started, so the
				// bar is reset to 0 and shown and stop replaces refresh.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
					refreshButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!TextUtils.isEmpty(title)) {
			} else {
			}
		}
	}
}
