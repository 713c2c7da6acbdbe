/*
 * A WebView with JavaScript, pinch zoom and fit-to-width layout enabled, which overlays a thin
 * horizontal progress bar on the page. ProgressChromeClient feeds load progress into the bar and
 * hides it at 100. onScrollChanged moves the bar with the scroll offset so it stays at the top of
 * the visible area.
 */
package com.veldanix.jmb.ui.main.informed.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.veldanix.jmb.R;

public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet set) {
		super(context, set);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		// Absolute-layout params: full width, 5 px high, placed at x 0, y 0 of the page content.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				5, 0, 0);
		progressBar.setLayoutParams(params);

		Drawable draw = context.getResources().getDrawable(
				R.drawable.progress_bar_states);
		progressBar.setProgressDrawable(draw);

		addView(progressBar);

		setWebChromeClient(new ProgressChromeClient());

		setVerticalScrollbarOverlay(true);

        getSettings().setJavaScriptEnabled(true); //设置WebView属性,运行执行js脚本

        getSettings().setSupportZoom(true);

        getSettings().setBuiltInZoomControls(true);

        getSettings().setDisplayZoomControls(false);

        getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        // A wide viewport together with overview mode makes pages load zoomed out to fit the
        // screen width.
        getSettings().setUseWideViewPort(true);

        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        getSettings().setLoadWithOverviewMode(true);

        getSettings().setDefaultFontSize(15);
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar is hidden; any lower value shows it again, so a later page load
			// re-displays it.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Child positions are in content coordinates, so the bar's x and y follow the scroll
		// offset; scrolling to t = 300 places it at y 300, the top edge of what is shown.
		LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);

		super.onScrollChanged(l, t, oldl, oldt);

	}
}
