/*
 * Shows a child's height/weight chart in a WebView. onActivityCreated finds the view, enables
 * JavaScript and zoom, and asks the host HeightWeightRecordActivity's logic for the child's growth
 * levels. The reply comes back through showGraphics, which loads the chart URL from the HWInfo, or
 * through showError.
 */
package com.veldanix.jmb.ui.growthrecord.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.ui.growthrecord.HeightWeightRecordActivity;

/**
 * 身高体重记录 - 图表
 */
public class RecordGraphicsFragment extends BasicFragment {

    public static final String TAG = "RecordGraphicsFragment";

    private WebView webView;
    private String childCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_height_weight_graphics_layout, this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupWebView();
        setupExtras();
    }

    private void initViews() {
        webView = rootView.findViewById(R.id.graphics_web_view);
    }

    private void setupWebView() {

        // child_code comes from the host activity's launch intent and identifies whose chart is
        // requested.
        childCode = getActivity().getIntent().getStringExtra("child_code");

        webView.getSettings().setJavaScriptEnabled(true);//启用javascript
        webView.getSettings().setSupportZoom(true);//缩放
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient());

        ((HeightWeightRecordActivity) hostActivity).logic.getGrowthLevels(childCode);

    }

    /**
     * The loading indicator is hidden before the page starts, and the chart content itself comes
     * from the returned charts URL.
     */
    public void showGraphics(HWInfo info) {
        hideLoading();
        webView.loadUrl(info.getCharts_url());
    }
    public void showError(String tip) {
        showLoadError(tip);
    }

    private void setupExtras() {

    }
}
