package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.StringUtils;

@Deprecated
public class ProcessFragment extends BasicFragment {

	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton stopButton;

	private ProgressBar progressBar;

	private WebView webView;

	private InoculationPointLogic logic;
	private InoculationPointDetailInfo stationDetail;

	private String stationCode;

	public static ProcessFragment newInstance(String stationCode) {
		Bundle args = new Bundle();
		args.putString("station_code", stationCode);
		ProcessFragment fragment = new ProcessFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView(inflater, container, R.layout.fragment_process_layout, this);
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
		// bindViews fills the view fields that initWebView and bindListeners use, so it must run
		// first.
		bindViews();
		initWebView();
		bindListeners();
	}

	private void bindViews() {
		backButton = rootView.findViewById(R.id.btn_left);
		forwardButton = rootView.findViewById(R.id.btn_rihgt);
		refreshButton = rootView.findViewById(R.id.btn_refresh);
		stopButton = rootView.findViewById(R.id.btn_stop);
		progressBar = rootView.findViewById(R.id.pb);
		webView = rootView.findViewById(R.id.web_view);
	}

	@Override
	protected void initLogic() {
		super.initLogic();
		logic = new InoculationPointLogic();
		logic.attach(getHandler(), getLifecycle());
	}

	public void initWebView() {
		progressBar.setMax(100);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.setWebChromeClient(new ProgressWebChromeClient());

		webView.setWebViewClient(new ProcessWebViewClient());
	}

	public void loadData() {
		if (stationDetail == null) {
			// With a host other than these two activities, nothing is requested.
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
			// With a cached detail, a non-empty process URL only switches to the content view; the
			// WebView keeps the page it already loaded.
			if (StringUtils.isEmpty(stationDetail.getStation_process_url())) {
				showLoadError(getString(R.string.common_empty_tip));
			} else {
				showContent();
			}
		}
	}

	@Override
	protected void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 2044:
			// Message 2044 carries the detail object in msg.obj; 2045 shows the failure message.
			showProcess((InoculationPointDetailInfo) msg.obj);
			break;
		case 2045:
			showLoadError();
			break;
		default:
			break;
		}
	}

	/**
	 * A null detail or an empty process URL shows the no-data message and leaves the cached detail
	 * unchanged.
	 */
	public void showProcess(InoculationPointDetailInfo stationDetail) {
		if (stationDetail == null || StringUtils.isEmpty(stationDetail.getStation_process_url())) {
			showLoadError("暂无数据信息");
			return;
		}

		this.stationDetail = stationDetail;

		if (StringUtils.isEmpty(stationDetail.getStation_process_url())) {
			showLoadError("暂无数据");
		} else {
			// Loads the URL on every call, so a repeated reply restarts the page from that URL.
			webView.loadUrl(stationDetail.getStation_process_url());
			showContent();
		}
	}

	/**
	 * ProcessWebViewClient
	 */
	private class ProcessWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("http://")) {
				view.loadUrl(url);
				return true;
			}
			return false;
		}
	}

	public void showLoadError() {
		showLoadError("数据获取失败，请重试！");
	}

	public void bindListeners() {
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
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
