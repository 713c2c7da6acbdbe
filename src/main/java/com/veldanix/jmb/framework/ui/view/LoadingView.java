/*
 * Shows a spinner with a tip line while content loads, or an error icon with a tip that the user
 * can tap to retry. The loading flag decides what a tap does: showLoading sets it, while showError
 * and hide clear it. onClick acts only while the flag is clear, switching back to the loading
 * state before calling the retry listener. Attaching to a window resets the view to the loading
 * state with the default tip.
 */
package com.veldanix.jmb.framework.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView tipText;

    private OnRetryListener retryListener;
    /**
     * True from construction and while the spinner shows, so taps in that state are ignored.
     */
    private boolean loading = true;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The common loading layout holds the spinner and the tip text; its root is clickable, so
        // it is made not to take the taps that start a retry on this view.
        inflate(context, R.layout.layout_common_loading, this);
        getChildAt(0).setClickable(false);
        initViews();
    }


    private void initViews() {
        this.progressBar = findViewById(R.id.loading_progressBar);
        this.tipText = findViewById(R.id.tip_txt);

        // The whole view listens for taps, so a tap anywhere on it can start a retry.
        this.setOnClickListener(this);
    }

    public void setOnLoadingViewClickListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach, including one after hide or showError, starts over in the loading state.
        this.showLoading();
    }

    @Override
    public void onClick(View view) {
        //加载失败 业务逻辑
        if (!loading) {
            // Switched to loading before the listener runs, so a second tap during the retry is
            // ignored; the listener can call showError to make taps count again.
            this.showLoading();
            if (retryListener != null) {
                retryListener.onRetry(view);
            }
        }
    }


    public void showLoading() {
        // Uses the app name string as the default tip.
        this.showLoading(R.string.app_name);
    }

    public void showLoading(Object params) {
        this.showLoading(R.string.app_name, params);
    }

    public void showLoading(int tipResourceId) {
        this.showLoading(tipResourceId, null);
    }

    public void showLoading(int tipResourceId, Object params) {
        String tipText = getResources().getString(tipResourceId);
        this.showLoading(tipText, params);
    }

    public void showLoading(String tip) {
        this.showLoading(tip, null);
    }

    public void showLoading(String tip, Object params) {
        loading = true;

        this.progressBar.setVisibility(View.VISIBLE);

        this.tipText.setText(tip);
        // Clears the error icon that showError puts beside the tip.
        this.tipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    public void showError(int tipResourceId) {
        String tipText = getResources().getString(tipResourceId);

        this.showError(tipText);
    }

    public void showError(String tip) {
        loading = false;

        this.progressBar.setVisibility(View.GONE);

        Resources resources = getResources();
        // The icon goes at the start of the tip text, with no drawable on the other sides.
        this.tipText.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.loading_error_tip), null, null, null);

        this.tipText.setText(tip);
    }

    public void hide() {
        loading = false;

        // Hides the whole view. Because loading is cleared, a tap counts as a retry if the view is
        // made visible again without showLoading.
        setVisibility(View.GONE);
    }

    /**
     * Package-private, so only code in this package can implement it, though the setter is public.
     */
    interface OnRetryListener {
        void onRetry(View loadingView);
    }
}
