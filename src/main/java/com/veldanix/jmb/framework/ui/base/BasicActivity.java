/*
 * Base activity that gives every screen shared title-bar wiring, an in-layout loading/empty/error
 * panel, modal loading dialogs, toasts or message dialogs, debounced clicks, date pickers and
 * pull-to-refresh setup. Calling setContentView(int) runs initCommonViews, which looks up the
 * optional title and loading views; every later panel method reads those fields. The loading flag
 * records whether the panel shows progress, and it decides whether tapping the panel retries.
 * Message dispatch dismisses the loading dialog by default, so a request started with
 * showLoadingDialog usually closes when its result message arrives. Dialog fields are reset to
 * null in their dismiss listeners so a later call can build a fresh dialog.
 */
package com.veldanix.jmb.framework.ui.base;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.logic.person.model.PersonInfoBean;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.view.MyFontTagHandler;
import com.veldanix.jmb.ui.user.ModifyPasswordActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Many public methods below only forward to one core method (showTip, showLoadingDialog,
 * dismissLoadingDialog, showErrorView, setTitleBar, showLoadFailed), so a behaviour change belongs
 * in the core method rather than in each alias.
 */
public abstract class BasicActivity extends BaseActivity implements View.OnClickListener,
		MessageDisplay {

	private final String TAG = "BasicActivity";

	protected View titleLayout; // 头部容器

	protected TextView titleText; // 头部标题文字

	protected TextView titleRightButton; // 头部右边按钮

	protected TextView titleRightSecondButton; // 头部右边第二个按钮

	protected ImageButton titleLeftButton; // 头部左边按钮

	/** 提示框显示状态,是否正在加载数据 */
	private boolean loading = true;

	/** 加载进度提示框 */
	private Dialog loadingDialog;

	private ImageView loadingImage;

	private Dialog secondLoadingDialog;

	private Dialog extraDialog;

	/** 提示信息textView */
	TextView tipTextView;

	private ProgressBar loadingProgressBar;

	private TextView loadingTipText;

	private TextView tryAgainText;

	/** 全局加载提示布局 */
	protected RelativeLayout loadingView;
	private Toast toast;
	public boolean enabled = false;
	public StationSearchParamsInfo stationSearchParams;

	public String stationName;
	public StationSearchParamsInfo.TypeInfo typeInfo;
	public Map<String,String> params;
	public Map<String,String> requestParams = new HashMap<>();

	public boolean handled = false;

    public interface PersonInfoListener {
        void onPersonInfoReceived(PersonInfoBean personInfo);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregisterActivity in onDestroy.
		AppDroid.getInstance().registerActivity(this);
		// The base URL is filled only when it is still empty, using the access address of the city
		// whose code is stored in shared preferences; if no city matches, the URL stays empty.
		if(TextUtils.isEmpty(AppConfig.BASE_URL)){
			CityInfo city = CityManager.getInstance().getCityInfo(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
			if(city != null){
				AppConfig.BASE_URL = city.getAccessIp();
			}
		}
		// This block runs only while displayWidth is still 0. The screen width is stored in
		// displayWidth and the height in displayHeight, so on a 1080x1920 screen they become 1080
		// and 1920. Later activities skip the block because the count is no longer 0.
		if(AppDroid.getInstance().displayWidth == 0){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			AppDroid.getInstance().displayWidth = screenWidth;
			AppDroid.getInstance().displayHeight = screenHeight;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initCommonViews();
	}

	/**
	 * Every lookup may return null when the layout lacks that view; listeners are attached only to
	 * views that were found, and the other methods rely on these fields being set before they run.
	 */
	private void initCommonViews() {
		// 头部控件
		titleLayout = findViewById(R.id.title_lay);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_btn);
		titleText = (TextView) findViewById(R.id.title_txt);
		titleRightButton = (TextView) findViewById(R.id.title_right_btn);
		titleRightSecondButton = (TextView) findViewById(R.id.title_right_second_btn);
		// 全局加载提示布局
		loadingView = (RelativeLayout) findViewById(R.id.loading_view);

		loadingImage = (ImageView) findViewById(R.id.img_loading);

		// 头部控件
		if ( titleLeftButton != null) {
			titleLeftButton.setOnClickListener(this);
		}
		if (titleRightButton != null) {
			titleRightButton.setOnClickListener(this);
		}
		if (titleRightSecondButton != null) {
			titleRightSecondButton.setOnClickListener(this);
		}

		if (loadingView != null) {
			loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
			loadingTipText = (TextView) findViewById(R.id.tip_txt);
			tryAgainText = (TextView) findViewById(R.id.try_request_again);
			loadingView.setOnClickListener(this);
			// A layout that has the panel starts in the loading state, so the page shows progress
			// until a subclass calls hideLoading, showErrorView or showEmptyView.
			showDefaultLoading();
		}
	}

	/**
	 * This assumes initCommonViews found loadingImage and loadingTipText. In a layout without the
	 * loading view, these calls throw a NullPointerException. The object argument is not read
	 * here.
	 */
	public void showLoading(String tip, Object object) {
		// When loadingImage is null because the layout has no panel, the tip is shown in the modal
		// loading dialog instead, so callers can use this method on any page.
		loading = true;
		if (loadingImage == null) { // 页面无加载布局时以对话框提示
			showLoadingDialog(tip);
			return;
		}
		loadingImage.getLayoutParams().width = DensityUtils.dp2px(BasicActivity.this , 100f);
		new GlideImageService().loadGif(BasicActivity.this , loadingImage , R.drawable.loading_3);
		loadingTipText.setText(tip);
		// Clears the right-hand icon that showErrorView adds when showTip is true, so a retry does
		// not keep the old error decoration.
		loadingTipText.setCompoundDrawablesWithIntrinsicBounds ( null , null , null , null);

		if(tryAgainText != null && tryAgainText.getVisibility() == View.VISIBLE){
			tryAgainText.setVisibility(View.GONE);
		}
	}

	public void showDefaultLoading() {
		showLoadingRes(R.string.common_loading_tips);
	}

	public void showLoading(Object object) {
		showLoading(R.string.common_loading_tips, object);
	}

	public void showLoadingRes(int tip) {
		showLoading(tip, null);
	}

	public void showLoading(int tipId, Object object) {
		showLoading(getResources().getString(tipId), object);
	}

	public void showLoading(String tip) {
		showLoading(tip, null);
	}

	public void showErrorTip(String tip) {
		showErrorView(tip, false);
	}

	/**
	 * Requires a layout with the loading panel, because loadingImage and loadingTipText are used
	 * without null checks; it changes the image and text but leaves the panel's visibility as it
	 * is.
	 */
	public void showEmptyView(CharSequence emptyText){
		loading = false;
		loadingImage.getLayoutParams().width = DensityUtils.dp2px(BasicActivity.this , 120f);
		new GlideImageService().loadImage(BasicActivity.this , loadingImage , R.drawable.ic_empty2);
		loadingTipText.setText(emptyText);
	}
	/**
	 * 显示异常提示界面
	 * 
	 * @param tip
	 * @param showTryAgain
	 */
	public void showErrorView(String tip, boolean showTryAgain) {
		showErrorView(tip , null , showTryAgain , false);
	}

	/**
	 * Expects the loading panel to exist, since loadingView, loadingProgressBar, tryAgainText and
	 * loadingTipText are used directly. The image and retry view change only while the activity is
	 * not destroyed. With showTip true the spannable text and a right-hand icon replace tip, and
	 * tip is ignored.
	 */
	public void showErrorView(String tip, CharSequence spannable , boolean tryAgain , boolean showTip) {
		loading = false;
		loadingView.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.GONE);
		if(!StringUtils.isActivityDestroyed(BasicActivity.this)) {
			loadingImage.getLayoutParams().width = DensityUtils.dp2px(BasicActivity.this , 120f);
			if(tryAgain){
				new GlideImageService().loadImage(BasicActivity.this , loadingImage , R.drawable.ic_empty2);
				tryAgainText.setVisibility(View.VISIBLE);
			}else{
				new GlideImageService().loadImage(BasicActivity.this , loadingImage , R.drawable.ic_empty2);
				tryAgainText.setVisibility(View.GONE);
			}
		}
		if(showTip){
			Drawable drawable = ContextCompat.getDrawable(BasicActivity.this , R.drawable.icon_gokd);
			loadingTipText.setCompoundDrawablesWithIntrinsicBounds ( null , null , drawable , null);
			loadingTipText.setCompoundDrawablePadding(18);
			loadingTipText.setTextSize(16);
			loadingTipText.setText(spannable);
		}else {
			loadingTipText.setText(tip);
		}

	}

    public String getErrorMessage ( Object obj ){
	    return getErrorMessage( obj , null );
    }

	/**
	 * Result priority: a String obj wins; otherwise a non-empty LogicResult error message;
	 * otherwise valueElse if non-empty; otherwise the common request error string. Any non-null
	 * obj that is not a String is cast to LogicResult, so other types throw ClassCastException.
	 * Example: obj null and valueElse "x" gives "x".
	 */
	public String getErrorMessage(Object obj , String valueElse) {
        String tip = "";
        if(!TextUtils.isEmpty(valueElse)){
            tip = valueElse;
        } else {
            tip = getString(R.string.common_request_data_error);
        }

        if(obj != null){
            if( obj instanceof String){
                tip = obj.toString();
            } else {
                LogicResult result = (LogicResult)obj;
                if(!TextUtils.isEmpty(result.getErrorMessage())){
                    tip = result.getErrorMessage();
                }
            }
        }

		return tip;
	}

	/**
	 * Requires loadingView to be non-null; hideLoadingView adds that check for pages without the
	 * panel.
	 */
	public void closeLoadingView() {
		loading = false;
		loadingView.setVisibility(View.GONE);
	}


	/**
	 * Milliseconds a view must wait after its last accepted click before another click on it
	 * counts.
	 */
	private long clickInterval = 500;
	// 根据view 记录被点击的时间
	private Map<View, Long> lastClickTimes = new WeakHashMap<View, Long>();

	@Override
	public void onClick(View v) {
		final View view = v;
		Long lastClick = lastClickTimes.get(view);
		long nowTime = SystemClock.uptimeMillis();
		if (lastClick != null) {
			lastClickTimes.put(view, lastClick);
		}
		if (lastClick == null
				|| Math.abs(nowTime - lastClick.longValue()) > clickInterval) {
			lastClickTimes.put(view, nowTime);
			onClickEffective(view);
		}
	}

	/**
	 * 实际提供响应的点击方法，在0.5秒内不可走到这里来超过一次
	 */
	public void onClickEffective(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {// 左边按钮
			finish();
		} else if (id == R.id.loading_view) { // 全局加载提示
			// A tap while loading is in progress is ignored; after an error or empty state the
			// panel switches back to the loading display.
			if (!loading) {// 不在加载数据
				showDefaultLoading();
			}
		}
	}

	/**
	 * Hidden buttons use INVISIBLE rather than GONE, so they keep their space and the title stays
	 * in the same place.
	 */
	protected void setTitleBar(boolean leftBtnShow, int titleTextId,
			boolean rightBtnShow) {
		titleLeftButton.setVisibility(leftBtnShow ? View.VISIBLE
				: View.INVISIBLE);
		titleText.setText(titleTextId);
		titleRightButton.setVisibility(rightBtnShow ? View.VISIBLE
				: View.INVISIBLE);
	}

	protected void setTitleBar(boolean leftBtnShow, String title,
			boolean rightBtnShow) {
		titleLeftButton.setVisibility(leftBtnShow ? View.VISIBLE
				: View.INVISIBLE);
		titleText.setText(title);
		titleRightButton.setVisibility(rightBtnShow ? View.VISIBLE
				: View.INVISIBLE);
	}
	
	protected void setRightButtonText(String text){
		if(text == null)
			text = "";
		titleRightButton.setText(text);
	}
	
	protected void setRightTextSize(float size){
		// The negated test also catches NaN, so any size that is not positive, for example -1,
		// becomes 14.
		if(!(size > 0)){
			size = 14f;
		}
		titleRightButton.setTextSize(size);
	}

	@Override
	public void showTip(CharSequence msg) {
		if(msg != null && msg.length() > 10){
			showLongMessageDialog ( msg );
		} else {
			showTip(msg, false);
		}
	}

	@Override
	public void showTip(CharSequence msg, boolean forceTip) {
		// forceTip skips both the length rule and the pause check, so a forced message is always a
		// toast, even while the activity is paused.
		if(msg != null && msg.length() > 10 && !forceTip){
			showLongMessageDialog ( msg );
			return;
		}
		if(!isPaused || forceTip){
			// One Toast is kept and its text replaced, so quick successive tips update a single
			// toast instead of queueing several.
			if(toast == null){
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			}else{
				toast.setText(msg);
			}
			toast.show();
		}
	}

	public void showToast(CharSequence msg) {
		showTip(msg);
	}

	public void showToast(CharSequence msg, boolean forceTip) {
		showTip(msg, forceTip);
	}

	public void showMessage(CharSequence msg) {
		showTip(msg);
	}

	public void showMessage(CharSequence msg, boolean forceTip) {
		showTip(msg, forceTip);
	}

	public void showProgress(String msg) {
		showLoadingDialog(msg);
	}

	public void showProgress(String msg, boolean cancelable) {
		showLoadingDialog(msg, cancelable);
	}

	public void showProgressDialog(String msg) {
		showLoadingDialog(msg);
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		showLoadingDialog(msg, cancelable);
	}

	public void initTitleBar(boolean leftBtnShow, String title, boolean rightBtnShow) {
		setTitleBar(leftBtnShow, title, rightBtnShow);
	}

	/** 收起加载提示：加载页和加载对话框都收起 */
	public void hideLoading() {
		hideLoadingView();
		dismissLoadingDialog();
	}

	public void hideLoadingDialog() {
		dismissLoadingDialog();
	}

	public void dismissLoading() {
		dismissLoadingDialog();
	}

	public void dismissProgress() {
		dismissLoadingDialog();
	}

	public void dismissProgressDialog() {
		dismissLoadingDialog();
	}

	public void showProcessingDialog(String msg) {
		showLoadingDialog(msg);
	}

	public void showLoadingText(String msg) {
		showLoadingDialog(msg);
	}

	public void showWaitingDialog(String msg, boolean cancelable) {
		showLoadingDialog(msg, cancelable);
	}

	public void showResultToast(String msg, boolean forceTip) {
		showTip(msg, forceTip);
	}

	public void showErrorDialog(CharSequence msg) {
		showLongMessageDialog(msg);
	}

	public void showMessageDialog(CharSequence msg) {
		showLongMessageDialog(msg);
	}

	public void initTitle(boolean leftBtnShow, String title, boolean rightBtnShow) {
		setTitleBar(leftBtnShow, title, rightBtnShow);
	}

	public void setHeader(boolean leftBtnShow, String title, boolean rightBtnShow) {
		setTitleBar(leftBtnShow, title, rightBtnShow);
	}

	public void hideSoftInput() {
		hideKeyboard();
	}

	public String getErrorMessageOrDefault(Object obj, String valueElse) {
		return getErrorMessage(obj, valueElse);
	}

	public Handler getUiHandler() {
		return getHandler();
	}

	public Handler getLogicHandler() {
		return getHandler();
	}

	public void initRefreshLayout(SmartRefreshLayout smartRefreshLayout, OnRefreshListener refreshListener,
								  OnLoadMoreListener loadMoreListener) {
		setupRefreshLayout(smartRefreshLayout, refreshListener, loadMoreListener);
	}


	/** 隐藏全局加载提示布局，显示页面内容 */
	public void hideLoadingView() {
		if (loadingView != null) {
			closeLoadingView();
		}
	}

	public void showContentView() {
		hideLoadingView();
	}

	public void showContent() {
		hideLoadingView();
	}

	/** 显示全局加载提示（页面有加载提示布局时） */
	public void showLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			showDefaultLoading();
		}
	}

	/** 加载提示布局上显示加载提示文字（页面有加载提示布局时） */
	public void showLoadingMessage(String tip) {
		if (loadingView != null) {
			showLoading(tip);
		}
	}

	/** 加载提示布局上显示错误信息（不带重试），页面没有加载提示布局时以提示显示 */
	public void showErrorView(String tip) {
		if (loadingView != null) {
			showErrorView(tip, false);
		} else {
			showToast(tip);
		}
	}

	/** 加载失败，显示错误信息，点击可重试；页面没有加载提示布局时以提示显示 */
	public void showLoadFailed(String tip) {
		if (loadingView != null) {
			showErrorView(tip, true);
		} else {
			showToast(tip);
		}
	}

	public void showLoadError(String tip) {
		showLoadFailed(tip);
	}

	public void showLoadingError(String tip) {
		showLoadFailed(tip);
	}

	public void showLoadFailure(String tip) {
		showLoadFailed(tip);
	}

	public void showInfo(String tip) {
		showLoadFailed(tip);
	}

	public void showLoadingError(String tip, boolean showTryAgain) {
		showErrorView(tip, showTryAgain);
	}

	public void showLoadingFailure(String tip, boolean showTryAgain) {
		showErrorView(tip, showTryAgain);
	}

	/**
	 * 阻止导航等操作时的提示语，为空表示不阻止；由子类按需设置
	 */
	protected String warningMessage;

	public String getWarningMessage() {
		return warningMessage;
	}

	CommonDialog forceExitDialog;
	/**
	 * Long messages reuse the force-exit dialog with showBind false, so its button only closes the
	 * dialog.
	 */
	public void showLongMessageDialog ( CharSequence msg ){
		showForceExitDialog ( msg , false , "" , "" );
	}
	/**
	 * 此方法是 用来显示 强制退出 的对话框。
	 * @param msg 显示的内容
	 * @param showBind 点击按钮时是否跳转到修改密码页面
	 * @param isThirdIdLogin 是否是第三方登录，用于modifyPasswordActivity判断
	 * @param defaultPhone modifyPasswordActivity默认显示的手机号码
	 */
	public void showForceExitDialog ( CharSequence msg , final boolean showBind
			, String isThirdIdLogin , String defaultPhone ){

		// Only one dialog is shown at a time; a second call while one is visible is dropped, and
		// its message is lost.
		if(forceExitDialog != null && forceExitDialog.isShowing()){
			return;
		}
		forceExitDialog  = new CommonDialog(this, R.style.adult_dialog);
		forceExitDialog.setLayoutRes(R.layout.dialog_force_exit_layout);
		final String thirdId = isThirdIdLogin;
		final String phone = defaultPhone;
		TextView errorTitle = (TextView) forceExitDialog.findViewById(R.id.tv_error_title);
		TextView relogin = (TextView) forceExitDialog.findViewById(R.id.tv_relogin);

		// The gravity decision below depends on getLineCount for this text, and left alignment
		// applies only when showBind is true.
		errorTitle.setText(msg);

		// 当提示内容多于一行且需要跳转时，将左对齐
		if(showBind && errorTitle.getLineCount() > 1)
			errorTitle.setGravity(Gravity.LEFT);
		else
			errorTitle.setGravity(Gravity.CENTER);

		relogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(showBind){
					// 跳转到修改密码页面
					Intent intent = getIntent();
					intent.setClass(BasicActivity.this, ModifyPasswordActivity.class);
					intent.putExtra("isFromLogin",true);
					intent.putExtra("hasThirdId", TextUtils.equals("1",thirdId));
					intent.putExtra("defaultPhone",phone);
					// Only the exact string "1" means third-party login; in that case this screen
					// finishes, and otherwise the result comes back through request code 101.
					if(TextUtils.equals("1",thirdId)){ // 此处表示第三方登录
						startActivity(intent);
						finish();
					}else { // 普通登录，只需要输入密码
						startActivityForResult(intent, 101);
					}
				}
				forceExitDialog.dismiss();
			}
		});

		forceExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clearing the field on every dismissal lets the next call build a new dialog and
				// lets onPause find no dialog.
				forceExitDialog = null;
			}
		});
		// The key listener comes from BaseActivity; because touches outside are also ignored, the
		// dialog closes through its button or through that listener.
		forceExitDialog.setOnKeyListener(backKeyListener);
		forceExitDialog.setCanceledOnTouchOutside(false);
		forceExitDialog.show();
	}

	@Override
	public void dismissLoadingDialog() {
		// Does nothing when no dialog was created or it is already hidden, so it can be called
		// repeatedly, as dispatchMessage does for each message.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void dismissSecondLoadingDialog(){
		if (secondLoadingDialog != null && secondLoadingDialog.isShowing()) {
			secondLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected boolean active;

	protected void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Dismissing here also runs the dismiss listener, which clears forceExitDialog before the
	 * activity goes to the background.
	 */
	@Override
	protected void onPause() {
	    // 关闭仍在显示的强制退出对话框
	    if(forceExitDialog != null && forceExitDialog.isShowing()){
		    forceExitDialog.dismiss();
	    }

		super.onPause();
		hideKeyboard();
	}

	/** 收起软键盘 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus and is attached to a window,
		// because the call needs that view's window token.
		if (imm != null && imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppDroid.getInstance().unregisterActivity(this);
		// Subclasses that assign contentObserver are expected to register it; it is unregistered
		// here so the resolver stops calling into a destroyed activity.
		if(contentObserver != null){
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		dismissLoadingDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void showLoadingDialog(String msg) {
		showLoadingDialog(msg, true);
	}

	@Override
	public void showLoadingDialog(String msg, boolean cancelable) {
		// 防止不止一次调用showloading

			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog(msg);
			} else {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}

			if (!TextUtils.isEmpty(msg)) {
				tipTextView.setText(msg);
			} else {
				tipTextView.setText("数据加载中...");
			}

			loadingDialog.setCancelable(cancelable);

			// Showing a dialog for a destroyed activity would fail, so the dialog is only updated
			// in that case.
			if(!StringUtils.isActivityDestroyed(BasicActivity.this))
				loadingDialog.show();
	}

	public boolean isLoadingShowing(){
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/**
	 * Works like showLoadingDialog with a separate dialog, so it can stay open while the first one
	 * is dismissed. The text goes to tipTextView, which holds the text view from the most recent
	 * createLoadingDialog call.
	 */
	public void showSecondLoading(String msg , boolean cancelable) {
		// 防止不止一次调用showloading
		if (secondLoadingDialog == null) {
			secondLoadingDialog = createLoadingDialog(msg);
		} else {
			if(secondLoadingDialog.isShowing()){
				secondLoadingDialog.dismiss();
			}
		}

		if (!TextUtils.isEmpty(msg)) {
			tipTextView.setText(msg);
		} else {
			tipTextView.setText("数据加载中...");
		}

		secondLoadingDialog.setCancelable(cancelable);

		if(!StringUtils.isActivityDestroyed(BasicActivity.this))
			secondLoadingDialog.show();
	}

	/**
	 * 创建加载框
	 * 
	 * @param msg
	 *            加载框显示的提示信息
	 * @return 返回创建的加载框
	 */
	private Dialog createLoadingDialog(String msg) {
		// 获得布局转换器
		LayoutInflater inflater = LayoutInflater.from(this);
		// 获得加载提示布局视图对象
		View view = inflater.inflate(R.layout.dialog_loading, null);
		// 获得加载提示布局中的提示信息控件
		tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		if (!TextUtils.isEmpty(msg)) {
			tipTextView.setText(msg);
		}
		// 创建提示框对象
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		// 设置提示框可取消
		loadingDialog.setCancelable(true);
		// 点击空白处不可取消
		loadingDialog.setCanceledOnTouchOutside(false);
		// 设置提示框内容视图
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	@Override
	protected void dispatchMessage(Message msg) {
		if (!(this instanceof NewInoculationInfoActivity)) {
			dismissLoadingDialog();
		}
		super.dispatchMessage(msg);
	}


	/**
	 * Opens on today's date; from API 23 the app's date style is used, below it the holo light
	 * theme. Calendar months are zero-based, and the picker expects them that way.
	 */
	public void showDatePicker(DatePickerDialog.OnDateSetListener listener){
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog pickerDialog = null;
		if(Build.VERSION.SDK_INT >= 23)
			pickerDialog = new DatePickerDialog(this , R.style.dialog_date, listener, y, m, d);
		else
			pickerDialog = new DatePickerDialog(this , DatePickerDialog.THEME_HOLO_LIGHT, listener, y, m, d);
		if(!StringUtils.isActivityDestroyed(BasicActivity.this))
			pickerDialog.show();
	}

	public void showDatePicker(String currentTime , DatePickerDialog.OnDateSetListener listener){
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		try {
			// The text must be year-month-day separated by dashes; if parsing fails the exception
			// is only printed, and because the fields are reassigned only after a successful
			// parse, the picker keeps today's date.
			if(!TextUtils.isEmpty(currentTime)){
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(currentTime));
				y = calendar.get(Calendar.YEAR);
				m = calendar.get(Calendar.MONTH);
				d = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		DatePickerDialog pickerDialog = null;
		if(Build.VERSION.SDK_INT >= 23)
			pickerDialog = new DatePickerDialog(this , R.style.dialog_date, listener, y, m, d);
		else
			pickerDialog = new DatePickerDialog(this , DatePickerDialog.THEME_HOLO_LIGHT, listener, y, m, d);
		if(!StringUtils.isActivityDestroyed(BasicActivity.this))
			pickerDialog.show();
	}

	protected ContentObserver contentObserver;

	/**
	 * 初始化SmartRefreshLayout
	 * @param smartRefreshLayout 布局
	 * @param refreshListener 下拉刷新监听器
	 * @param loadMoreListener 上拉加载更多监听器
	 */

	public void setupRefreshLayout(SmartRefreshLayout smartRefreshLayout,
								   OnRefreshListener refreshListener,
								   OnLoadMoreListener loadMoreListener) {
		// A null layout throws at once instead of failing later inside the library.
		if (smartRefreshLayout == null) {
			throw new RuntimeException("the object SmartRefreshLayout is null");
		}

		smartRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
		smartRefreshLayout.setEnableFooterTranslationContent(true);
		smartRefreshLayout.setEnableOverScrollBounce(true);
		smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
		smartRefreshLayout.setEnableScrollContentWhenLoaded(true);
		smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		// 上拉加载更多
		if (loadMoreListener == null) {
			smartRefreshLayout.setEnableLoadMore(false);
		} else {
			smartRefreshLayout.setEnableLoadMore(true);
			smartRefreshLayout.setOnLoadMoreListener(loadMoreListener);
		}

		// 下拉刷新
		if (refreshListener == null) {
			smartRefreshLayout.setEnableRefresh(false);
		} else {
			smartRefreshLayout.setEnableRefresh(true);
			smartRefreshLayout.setOnRefreshListener(refreshListener);
		}
	}

	private String[] locationPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * 获取出现定位失败的原因
	 */
	public String getLocationErrorMessage() {
		// Permissions are checked first, so a missing permission is reported even when GPS is also
		// off. A null result means both checks passed.
		boolean isCan = checkPermissions(locationPermissions);
		if (isCan) {
			boolean gpsEabled = isGpsEnabled();
			if(gpsEabled){
				return null;
			}else {
				String gpsPmsg =  "定位不成功，请确认在设置中开启位置服务";
				return gpsPmsg;
			}
		} else {
			String pmsg = "定位不成功，请确认在设置中打开定位权限";
			return pmsg;
		}
	}

	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) (AppDroid.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
		WifiManager wm = (WifiManager) AppDroid.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Only the GPS provider counts; network-based location being on still yields false.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// GPS定位服务已开启
			return true;
		}
		return false;
	}


	protected boolean checkPermissions(String[] neededPermissions) {
		// Every permission must be granted; the first missing one returns false, and an empty
		// array returns true.
		for (String neededPermission : neededPermissions) {
			if (ContextCompat.checkSelfPermission(this, neededPermission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected String appendSessionId(String url){
		// The session id is added only for a logged-in user with user info and a non-empty url,
		// using '?' or '&' depending on whether the url already has a query; "a/b" becomes
		// "a/b?sessionId=…" and "a/b?x=1" becomes "a/b?x=1&sessionId=…".
		if(AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().getUserInfo() != null && !TextUtils.isEmpty(url)){
			if(url.contains("?")){
				url += "&sessionId=" + AppDroid.getInstance().getUserInfo().getSessionId();
			}else {
				url += "?sessionId=" + AppDroid.getInstance().getUserInfo().getSessionId();
			}
		}
		return url;
	}

	/**
	 * Same priority as getErrorMessage, except that a non-LogicResult obj is converted with
	 * toString instead of being cast. The error goes to the panel only while the panel is visible;
	 * otherwise showTip picks a toast or the message dialog.
	 */
	public void showErrorMessage(Message msg, String tip) {
		if(TextUtils.isEmpty(tip)){
			tip = "获取数据失败";
		}
		if(msg.obj != null){
			if(msg.obj instanceof LogicResult){
				String erroMessage = ((LogicResult)msg.obj).getErrorMessage();
				if(!TextUtils.isEmpty(erroMessage)){
					tip = erroMessage;
				}
			}else{
				tip = msg.obj.toString();
			}
		}
		if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
			showErrorTip(tip);
		}else{
			showTip(tip);
		}
	}

	public void navigateToMainPage(){
		Intent intent = new Intent(this, MainPageUIActivity.class);
		// CLEAR_TOP closes the activities above an existing main page in the task and brings that
		// main page to the front, so back does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Like the force-exit dialog, only one instance shows at a time, and the field is cleared on
	 * dismissal. The context argument is used for the dialog and for the main-page check;
	 * navigation still starts from this activity.
	 */
	public void showBinderMoveOutDialog ( final Context context , String name ) {
		if(moveOutDialog != null && moveOutDialog.isShowing()){
			return;
		}
		moveOutDialog = new CommonDialog ( context , R.style.adult_dialog );
		moveOutDialog.setLayoutRes( R.layout.dialog_binder_move_out_with_yyd_layout );

		TextView tipMsg = (TextView) moveOutDialog.findViewById(R.id.tv_tip_msg);
		TextView close = (TextView) moveOutDialog.findViewById(R.id.tv_close);
		TextView tryAgain = (TextView) moveOutDialog.findViewById(R.id.tv_continue);

        // 构建str
		String str = "<my_font color='#E1242A' size='57px'><b>"+name+"</b></my_font>";
		tipMsg.setText(Html.fromHtml(String.format(getString (R.string.tv_binder_move_out_with_yyd_tip1),str),null,new MyFontTagHandler("my_font")));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveOutDialog.dismiss();
				// When the dialog's context is already the main page nothing else happens; from
				// any other screen, closing returns to the main page.
				if(context instanceof MainPageUIActivity){ // 已在主页面，无需跳转

				} else {
					navigateToMainPage();
				}
			}
		});

		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveOutDialog.dismiss();
			}
		});

		moveOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				moveOutDialog = null;
			}
		});
		moveOutDialog.show();
	}

	private CommonDialog moveOutDialog;

	/**
	 * 访问儿童健康档案（预约健康档案接口），结果 2180/2181 回到本页 handler，页面不处理时忽略
	 */
	protected void accessChildHealth(String childCode) {
		// A new logic object is built per call and bound to this activity's handler and lifecycle,
		// so results arrive through the normal message path, where dispatchMessage also closes the
		// loading dialog.
		ChildrenLogic childrenLogic = new ChildrenLogic();
		childrenLogic.init(getHandler(), getLifecycle());
		// A null user name is passed when no user info is stored, instead of throwing.
		childrenLogic.requestChildTypeUser(childCode, AppDroid.getInstance().getUserInfo() == null
				? null : AppDroid.getInstance().getUserInfo().getUserName());
	}
}
