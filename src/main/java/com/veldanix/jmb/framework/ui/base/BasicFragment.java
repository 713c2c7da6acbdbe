/*
 * Base fragment that inflates a content layout, wires a shared title bar and a loading layout, and
 * routes messages, errors and loading dialogs to the host activity. onAttach must run first: it
 * keeps the host, which must be a BasicActivity, and uses it as the MessageDisplay behind
 * showMessage, showPrompt and dismissDialog. Subclasses build their view through
 * createContentView, which finds the title and loading views and starts in the loading state.
 * Results then flow through onSuccess, onFailure or handleErrorMessage, which either hide the
 * loading layout or turn it into an error view. Clicks are debounced per view before they reach
 * handleClick and the subclass hooks.
 */
package com.veldanix.jmb.framework.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.utils.DensityUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

public class BasicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by createContentView; setTouchIntercept acts on it, so calling that earlier has no
     * effect.
     */
    protected View rootView; //根View

    /**
     * Set in onAttach together with hostActivity, and null until then.
     */
    protected Activity activity;

    /** The host activity, as activity. */
    protected Activity hostActivity;

    /**
     * The host seen as a MessageDisplay, set in onAttach, so every tip and dialog call below needs
     * an attached fragment.
     */
    private MessageDisplay uiInterface;

    protected View titleLayout;
    protected TextView titleText;
    protected ImageButton titleLeftButton;
    protected TextView titleRightButton;

    /**
     * Null when the layout has no loading_view. Methods that check it fall back to plain messages,
     * while showLoading and showEmpty assume it and its image and text views exist.
     */
    protected RelativeLayout loadingView;
    private ProgressBar loadingProgressBar;
    private ImageView loadingImage;
    private TextView tipText;

    /**
     * Starts true and mirrors onResume and onPause, so it reads paused until the first resume.
     */
    protected boolean paused = true;

    /**
     * True while the loading layout shows the spinner, and cleared by showEmpty and
     * hideLoadingView; a tap on the loading layout restarts loading only when this is false.
     */
    public boolean loading = true;

    boolean touchBlockEnabled = true;

    /**
     * Minimum gap, in milliseconds, between two accepted clicks on the same view.
     */
    private long clickIntervalMillis = 500;
    /**
     * Last accepted click time per view; weak keys let entries go away with views that are no
     * longer referenced.
     */
    private Map<View, Long> lastClickTimes = new WeakHashMap<>();

    /**
     * The host must pass the BasicActivity check and is then cast to MessageDisplay; a host that
     * fails the check throws before any UI call can be made.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.hostActivity = activity;
        if (!(activity instanceof BasicActivity)) {
            throw new RuntimeException("Activity must implements Interface 'UIInterface'.");
        }
        uiInterface = (MessageDisplay) activity;
    }

    /**
     * Returns null, instead of throwing, when the fragment is not yet attached or the host is not
     * of the requested class.
     */
    public <T extends BasicActivity> T getActivityAs(Class<T> clazz) {
        if (activity != null) {
            try {
                return clazz.cast(activity);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The registration with the application object made here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDroid.getInstance().registerFragment(this);
    }

    //子类调用该方法构建视图
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     int resId, Fragment fragment) {
        // attachToRoot is false, so the fragment framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(resId, container, false);
        //添加屏幕触摸点拦截
        setTouchInterceptor(view, true);
        // Fields are filled before returning, so subclasses can use titleText or loadingView right
        // after this call.
        initRootView(view);
        return view;
    }

    private void initRootView(View rootView) {
        this.rootView = rootView;
        initViews(rootView);
    }

    /**
     * Each lookup gives null when the layout lacks that id, and only the loading views are
     * guarded; a layout with loading_view starts showing the spinner with the app name as its
     * text.
     */
    protected void initViews(View contentView) {
        titleLayout = contentView.findViewById(R.id.title_lay);
        titleLeftButton = contentView.findViewById(R.id.title_left_btn);
        titleText = contentView.findViewById(R.id.title_txt);
        titleRightButton = contentView.findViewById(R.id.title_right_btn);
        loadingImage = contentView.findViewById(R.id.img_loading);
        loadingView = contentView.findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingProgressBar = contentView.findViewById(R.id.loading_progressBar);
            tipText = contentView.findViewById(R.id.tip_txt);
            loadingView.setOnClickListener(this);
            showLoading();
        }
    }

    /**
     * Needs a layout with the title bar ids; hidden side buttons become INVISIBLE rather than
     * GONE, so they keep their space in the bar.
     */
    protected void setTitle(boolean hasLeft, int resourceId, boolean hasRight) {
        titleLeftButton.setVisibility(hasLeft ? View.VISIBLE : View.INVISIBLE);
        titleText.setText(resourceId);
        titleRightButton.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setTitle(boolean hasLeft, String title, boolean hasRight) {
        titleLeftButton.setVisibility(hasLeft ? View.VISIBLE : View.INVISIBLE);
        titleText.setText(title);
        titleRightButton.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called in onAttach (before the view exists), usually to create the logic objects. Subclasses
     * may also override initLogic, initLogics, createLogics or initPresenter; the defaults call
     * them in turn.
     */
    @Override
    protected void initialize() {
        initLogic();
    }

    protected void initLogic() {
        initLogics();
    }

    protected void initLogics() {
        createLogics();
    }

    protected void createLogics() {
        initPresenter();
    }

    protected void initPresenter() {
    }

    /**
     * With no text given, the app name string is shown under the spinner.
     */
    public void showLoading() {
        showLoading(R.string.app_name);
    }

    public void showLoading(Object requst) {
        showLoading(R.string.app_name, requst);
    }

    public void showLoading(int msgId) {
        showLoading(msgId, null);
    }

    public void showLoading(int msgId, Object tags) {
        String message = getResources().getString(msgId);
        showLoading(message, tags);

    }

    public void showLoading(String message) {
        showLoading(message, null);
    }

    /**
     * Sets loading first, so handleClick ignores taps on the layout while the spinner shows. The
     * image width is 100 dp converted to pixels for the current screen, while showEmpty sets 120
     * dp, so each call resets it. Any compound drawable left on the tip text is cleared.
     */
    public void showLoading(String message, Object tags) {
        loading = true;

        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        int w = 100;
        ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
        layoutParams.width = DensityUtils.dpToPx(getActivity(), w);

        GlideImageService gIS = new GlideImageService();
        gIS.loadGifResource(getActivity(), loadingImage, R.drawable.loading_3);
        tipText.setText(message);
        tipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Turns the loading layout into an empty or error view without changing its visibility, so
     * callers such as showLoadError make it visible first. When detached, only the loading flag is
     * cleared, because getActivity() is needed for the size and the image load.
     */
    public void showEmpty(String message) {
        loading = false;

        if (getActivity() != null) {
            ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(getActivity(), 120);

            GlideImageService gIS = new GlideImageService();
            gIS.loadDrawableResource(getActivity(), loadingImage, R.drawable.ic_empty2);

            tipText.setText(message);
        }
    }

    /**
     * Same as the String version, but setText keeps the span styling of the text.
     */
    public void showEmpty(SpannableString message) {
        loading = false;

        if (getActivity() != null) {
            ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(getActivity(), 120);

            GlideImageService gIS = new GlideImageService();
            gIS.loadDrawableResource(getActivity(), loadingImage, R.drawable.ic_empty2);

            tipText.setText(message);
        }
    }

    /**
     * Without a loading_view only the flag is cleared.
     */
    public void hideLoadingView() {
        loading = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public String getErrorMessage(Object data) {
        return getErrorMessage(data, null);
    }

    /**
     * Precedence: String data wins, then a non-empty response message of a LogicResult, then base,
     * then the common request error string. For example, base "Timeout" with a LogicResult whose
     * message is empty gives "Timeout". Any other non-null data type fails the LogicResult cast.
     */
    public String getErrorMessage(Object data, String base) {
        String error;
        if (TextUtils.isEmpty(base)) {
            error = getString(R.string.common_request_data_error);
        } else {
            error = base;
        }
        if (data != null) {
            if (data instanceof String) {
                error = data.toString();
            } else {
                if (!TextUtils.isEmpty(((LogicResult) data).getResponseMessage())) {
                    error = ((LogicResult) data).getResponseMessage();
                }
            }
        }
        return error;
    }

    /**
     * Debounces on the uptime clock, which does not jump with wall-clock changes. With a 500 ms
     * gap, clicks at 1000 and 1300 ms run only the first; the ignored click does not move the
     * stored time, so a click at 1600 ms runs.
     */
    @Override
    public void onClick(View v) {
        Long lastClickTime = lastClickTimes.get(v);

        long now = SystemClock.uptimeMillis();
        if (lastClickTime != null) {
            lastClickTimes.put(v, lastClickTime);
        }
        if (lastClickTime == null || Math.abs(now - lastClickTime) > clickIntervalMillis) {
            lastClickTimes.put(v, now);
            handleClick(v);
        }
    }

    /**
     * A tap on the loading layout while the spinner shows returns at once and skips the subclass
     * hooks; otherwise it restarts the spinner. The title back button pops this fragment, and the
     * hooks still run after that.
     */
    public void handleClick(View view) {
        int i = view.getId();
        if (i == R.id.loading_view) {
            if (loading) {
                return;
            }
            showLoading();
        } else if (i == R.id.title_left_btn) {
            //按下标题栏左侧按钮
            popFragment();
        }
        onViewClick(view);
    }

    /**
     * Subclasses handle clicks here (called after the common handling above), or override
     * onClickView.
     */
    public void onViewClick(View view) {
        onClickView(view);
    }

    public void onClickView(View view) {
    }

    /**
     * Does nothing before attach; otherwise asks the host BasicActivity to hide the soft keyboard.
     */
    public void closeActivity() {
        if (activity == null) {
            return;
        }
        BasicActivity basicActivity = (BasicActivity) activity;
        basicActivity.hideKeyboard();
    }

    /**
     * Acts on rootView, so it has no effect before createContentView has run.
     */
    protected void setTouchIntercept(boolean enabled) {
        setTouchInterceptor(rootView, enabled);
    }

    /**
     * Returning true from onTouch consumes every touch that reaches the view itself, so those
     * touches are not passed to views behind it, while child views still get their own touches
     * first. Passing false removes the listener.
     */
    private void setTouchInterceptor(View view, boolean enabled) {
        if (enabled) {
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        } else {
            if (view != null) {
                view.setOnTouchListener(null);
            }
        }
    }

    /**
     * Texts longer than 10 characters go to the host's long message dialog, and shorter ones and
     * null go to a tip; a 12-character text opens the dialog, a 10-character one shows a tip.
     */
    public void showMessage(CharSequence message) {
        if (message != null && message.length() > 10) {
            BasicActivity basicActivity = (BasicActivity) activity;
            basicActivity.showLongMessageDialog(message);
        } else {
            uiInterface.showTip(message);
        }
    }

    /**
     * The dialog is used only for long texts when longDisplay is false; with longDisplay true even
     * long texts become a tip, and the flag is passed on.
     */
    public void showMessage(CharSequence message, boolean longDisplay) {
        if (message != null && message.length() > 10 && !longDisplay) {
            BasicActivity basicActivity = (BasicActivity) activity;
            basicActivity.showLongMessageDialog(message);
        } else {
            uiInterface.showTip(message, longDisplay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Marks the host as no longer paused when a result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseActivity) activity).isPaused = false;
    }

    /**
     * Closes any loading dialog still shown, undoes the registration from onCreate and unregisters
     * from the default EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiInterface.dismissLoadingDialog();
        AppDroid.getInstance().unregisterFragment(this);
        EventBus.getDefault().unregister(this);
    }

    public void showPrompt(String message) {
        showPrompt(message, true);
    }

    /**
     * The dialog belongs to the host; dismissDialog and dismissLoading close it.
     */
    public void showPrompt(String message, boolean canCancelable) {
        uiInterface.showLoadingDialog(message, canCancelable);
    }

    public void dismissDialog() {
        uiInterface.dismissLoadingDialog();
    }

    /**
     * The five inflate and create variants here all delegate unchanged to createContentView.
     */
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container, int resId, Fragment fragment) {
        return createContentView(inflater, container, resId, fragment);
    }

    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, int resId, Fragment fragment) {
        return createContentView(inflater, container, resId, fragment);
    }

    protected View createRootView(LayoutInflater inflater, ViewGroup container, int resId, Fragment fragment) {
        return createContentView(inflater, container, resId, fragment);
    }

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, int resId, Fragment fragment) {
        return createContentView(inflater, container, resId, fragment);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, int resId, Fragment fragment) {
        return createContentView(inflater, container, resId, fragment);
    }

    public void showToast(CharSequence message) {
        showMessage(message);
    }

    public void showContent() {
        hideLoadingView();
    }

    public void showContentView() {
        hideLoadingView();
    }

    public void hideLoading() {
        hideLoadingView();
    }

    /**
     * Shows an error or empty-data text on the loading layout, or as a toast when there is none.
     */
    public void showLoadError(String message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            showEmpty(message);
        } else {
            showMessage(message);
        }
    }

    public void showEmptyText(String message) {
        showLoadError(message);
    }

    public void showLoadingDialog(String message) {
        showPrompt(message);
    }

    public void showProgress(String message) {
        showPrompt(message);
    }

    public void showProgressDialog(String message, boolean canCancelable) {
        showPrompt(message, canCancelable);
    }

    public void showLoadingDialog(String message, boolean canCancelable) {
        showPrompt(message, canCancelable);
    }

    public void showProgress(String message, boolean canCancelable) {
        showPrompt(message, canCancelable);
    }

    public void showProgressDialog(String message) {
        showPrompt(message);
    }

    public void dismissProgress() {
        dismissDialog();
    }

    /**
     * Closes both the host's dialog and the in-layout loading view, unlike dismissProgress and
     * dismissProgressDialog, which close only the dialog.
     */
    public void dismissLoading() {
        dismissDialog();
        hideLoadingView();
    }

    public void dismissProgressDialog() {
        dismissDialog();
    }

    public void showToast(CharSequence message, boolean longDisplay) {
        showMessage(message, longDisplay);
    }

    public void hideSoftInput() {
        closeActivity();
    }

    public void showEmptyView(String message) {
        showLoadError(message);
    }

    public void showLoadFailed(String message) {
        showLoadError(message);
    }

    public void showHint(String message) {
        showLoadError(message);
    }

    public void showErrorTip(String message) {
        showLoadError(message);
    }

    public void showInfoMessage(String message) {
        showLoadError(message);
    }

    /**
     * Null stays null, and any other CharSequence is flattened to a String, so its spans are lost.
     */
    public void showErrorView(CharSequence message) {
        showLoadError(message == null ? null : message.toString());
    }

    public void showFailure(CharSequence message) {
        showErrorView(message);
    }

    /**
     * Routes through showError, so the loading layout is used only when it is already visible,
     * unlike showHint and the other showLoadError aliases.
     */
    public void showTip(String message) {
        showError(message);
    }

    public void refreshLoadedState() {
        hideLoadingView();
    }

    public void showLoadingView() {
        showLoading();
    }

    public void setLoadingText(String message) {
        showLoading(message);
    }

    public String parseErrorMessage(Object data) {
        return getErrorMessage(data);
    }

    protected void setTitleBar(boolean hasLeft, String title, boolean hasRight) {
        setTitle(hasLeft, title, hasRight);
    }

    /** A successful result forwarded by the host: ends the loading state; overrides call super. */
    public void onSuccess(Message msg) {
        handleHideLoading(msg);
    }

    /**
     * A failed result forwarded by the host: ends the loading state; overrides call super, then
     * show the error.
     */
    public void onFailure(Message msg) {
        handleHideLoading(msg);
    }

    /**
     * The removal is committed asynchronously, then popBackStackImmediate pops the top back stack
     * entry at once; with an empty back stack the pop does nothing.
     */
    protected void popFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(BasicFragment.this);
        transaction.commit();
        getFragmentManager().popBackStackImmediate();
    }

    protected void setTouchBlockEnabled(boolean enabled) {
        touchBlockEnabled = enabled;
    }


    /**
     * Ignored once detached, since resources and the host are needed. A visible loading layout
     * becomes the error view; otherwise the text is shown as a message.
     */
    public void showError(String errorMessage) {
        if (!isAdded())
            return;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            showEmpty(errorMessage);
        } else showMessage(errorMessage);
    }

    /**
     * The isAdded check keeps results that arrive after detach from touching views.
     */
    public void handleHideLoading(Message msg) {
        if (!isAdded())
            return;
        hideLoadingView();
    }

    /**
     * Same text rules as getErrorMessage, but with a fixed default text instead of a resource, and
     * a non-String obj must be a LogicResult.
     */
    public void handleErrorMessage(Message msg) {
        if (!isAdded())
            return;
        String errorMessage;
        if (msg.obj != null) {
            if (msg.obj instanceof String) errorMessage = (String) msg.obj;
            else {
                LogicResult tmpLogic = (LogicResult) msg.obj;
                if (!TextUtils.isEmpty(tmpLogic.getResponseMessage()))
                    errorMessage = tmpLogic.getResponseMessage();
                else errorMessage = "获取数据失败";
            }
        } else errorMessage = "获取数据失败";

        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            showEmpty(errorMessage);
        } else showMessage(errorMessage);
    }
}
