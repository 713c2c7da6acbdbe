/*
 * Shows a clinic's program page in a WebView with back, forward, refresh and stop buttons, and
 * opens tagged image links in a zoomable photo dialog. The station code comes in through the
 * arguments built by newInstance and is read in onActivityCreated. bindViews, setupWebView and
 * initListeners then run in that order. Detail data reaches showDetail in one of two ways: from
 * InoculationPointLogic messages requested by loadStationData, or from the host through
 * setDetailInfo. A detail with a non-empty program URL is cached in detailInfo, so a later
 * loadStationData reuses it without a new request. ProgressChromeClient drives the progress bar
 * and swaps refresh and stop, while UrlWebViewClient keeps navigation inside the WebView.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.photoview.PhotoViewAttacher;
import com.veldanix.jmb.utils.StringUtils;

@Deprecated
public class ProgramFragment extends BasicFragment {

    private WebView webView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private String stationCode;
    private InoculationPointLogic logic;
    private InoculationPointDetailInfo detailInfo;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    /**
     * Stores the code under the "station_code" key, which onActivityCreated reads back.
     */
    public static ProgramFragment newInstance(String stationCode) {
        Bundle args = new Bundle();
        args.putString("station_code", stationCode);
        ProgramFragment fragment = new ProgramFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_process_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The station code is read before the superclass call. Without arguments stationCode stays
        // null, which only matters in the InoculationPointDetialActivity branch of
        // loadStationData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.stationCode = bundle.getString("station_code");
        }
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because setupWebView and initListeners use webView,
        // progressBar and the buttons without null checks.
        bindViews();
        setupWebView();
        initListeners();
    }

    private void bindViews() {
        leftButton = (ImageButton) rootView.findViewById(R.id.btn_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.btn_rihgt);
        refreshButton = (ImageButton) rootView.findViewById(R.id.btn_refresh);
        stopButton = (ImageButton) rootView.findViewById(R.id.btn_stop);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        webView = (WebView) rootView.findViewById(R.id.web_view);
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        // Binding to this fragment's handler and lifecycle makes the logic's results arrive as
        // messages in handleLogicMessage.
        logic = new InoculationPointLogic();
        logic.bind(getHandler(), getLifecycle());
    }

    public void setupWebView() {
        // onProgressChanged reports 0 to 100, so the bar's maximum matches that range.
        progressBar.setMax(100);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Zoom works by pinch only; the on-screen zoom controls stay hidden.
        webView.getSettings().setDisplayZoomControls(false);

        // The chrome client updates the progress bar and buttons, and the view client routes link
        // clicks through shouldOverrideUrlLoading.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new UrlWebViewClient());

        // These options are used only by showPhotoDialog: images are cached in memory and on disk,
        // scaled exactly to the view, decoded as ARGB_8888 and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Fetches detail only while nothing is cached. Under MainPageUIActivity the code comes from
     * the selected binder and needs a login. Under InoculationPointDetialActivity it comes from
     * the arguments, and under any other host nothing happens. With cached detail the page is
     * shown again without a request.
     */
    public void loadStationData() {
        if (detailInfo == null) {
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
            if (StringUtils.isEmpty(detailInfo.getStation_program_url())) {
                showLoadError(getString(R.string.common_empty_tip));
            } else {
                showDetail(detailInfo);
            }
        }
    }

    @Override
    protected void handleLogicMessage(Message msg) {
        super.handleLogicMessage(msg);
        switch (msg.what) {
            case 2044:
                showDetail((InoculationPointDetailInfo) msg.obj);
                break;
            case 2045:
                String value = getString(R.string.common_request_failure_and_retry);
                showMessage(msg.obj != null ? msg.obj.toString() : value);
                break;
        }
    }

    /**
     * Does nothing once the fragment is detached, so a late result does not touch its views. A
     * null info, or one without a program URL, shows the empty tip and leaves detailInfo
     * unchanged. Otherwise the info is cached, its URL is loaded and the content view is shown.
     */
    private void showDetail(InoculationPointDetailInfo info) {
        if (getActivity() != null && isAdded()) {
            if (info != null && !StringUtils.isEmpty(info.getStation_program_url())) {
                this.detailInfo = info;
                if (StringUtils.isEmpty(info.getStation_program_url())) {
                    showLoadError(getString(R.string.common_empty_tip));
                } else {
                    webView.loadUrl(info.getStation_program_url());
                    showContentView();
                }
            } else {
                showLoadError(getString(R.string.common_empty_tip));
            }
        }
    }

    /**
     * The host hands over the clinic detail it received, to be shown here.
     */
    public void setDetailInfo(InoculationPointDetailInfo info) {
        // Goes through the same checks as a logic result, so it does nothing while the fragment is
        // not added.
        showDetail(info);
    }

    /**
     * The host's clinic detail request failed.
     */
    public void onLoadFailed() {
        // Shown through showMessage, so nothing happens while the fragment is detached.
        showMessage(getString(R.string.common_request_failure_and_retry));
    }

    private void showMessage(String message) {
        if (getActivity() != null && isAdded()) {
            showLoadError(message);
        }
    }

    public void initListeners() {
        // All four toolbar buttons are handled by this fragment's onClick.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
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
                // Refresh loads the WebView's current URL again instead of calling reload.
                webView.loadUrl(webView.getUrl());
                break;
            case R.id.btn_stop:
                webView.stopLoading();
                break;
            case R.id.title_left_btn:
                closeActivity();
                break;
            case R.id.loading_view:
                // Tapping the loading view retries: it reuses cached detail or requests it again.
                loadStationData();
                break;
        }
    }

    /**
     * Shows the image at url in a dialog with pinch zoom through PhotoViewAttacher. The dialog's
     * own progress bar is a local that shadows the page's progressBar field. It is visible while
     * the image loads and hidden on success or failure.
     */
    public void showPhotoDialog(String url) {
        if (getActivity() != null && isAdded()) {
            final CommonDialog dialog = new CommonDialog(hostActivity, R.style.adult_dialog, true);
            dialog.setContentLayout(R.layout.photo_view_item);

            ImageView imgPhoto = (ImageView) dialog.findViewById(R.id.photo_view);
            final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);

            // tapping the photo closes the dialog
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imgPhoto);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    dialog.dismiss();
                }
            });

            // displayOptions is built in setupWebView, so this must run after the WebView is set
            // up.
            imageLoader.displayImage(url, imgPhoto, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    progressBar.setVisibility(View.GONE);
                    attacher.update();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    String message = null;
                    // Turns each failure type into its own string resource before showing it as a
                    // toast.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = getResources().getString(R.string.net_work_bad);
                            break;
                        case DECODING_ERROR:
                            message = getResources().getString(R.string.image_can_not_be_decoded);
                            break;
                        case NETWORK_DENIED:
                            message = getResources().getString(R.string.downloads_denied);
                            break;
                        case OUT_OF_MEMORY:
                            message = getResources().getString(R.string.out_of_memory_error);
                            break;
                        case UNKNOWN:
                            message = getResources().getString(R.string.un_know_error);
                            break;
                    }
                    showToast(message);
                    attacher.update();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            dialog.show();
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            } else {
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
            TextUtils.isEmpty(title);
        }
    }
    
    public class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // links tagged with the app package are images shown in the photo dialog
            if (url.endsWith("?com.veldanix.jmb")) {
                showPhotoDialog(url);
            } else {
                // Ordinary links load in this same WebView.
                view.loadUrl(url);
            }
            return true;
        }
    }
}
