/*
 * Base for the adult-vaccination screens that exposes BasicActivity's title bar, loading view and
 * failure view under the names those screens use; every method is a thin delegate.
 */
package com.veldanix.jmb.ui.adult;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.AppUtils;

/**
 * 成人接种相关页面的基类：在 BasicActivity 的头部和加载提示上，提供成人页面使用的按钮名称和加载状态方法。
 */
public abstract class AdultBaseActivity extends BasicActivity {

	/** 头部左边按钮（同 titleLeftButton） */
	protected ImageButton leftButton;

	/** 头部右边按钮（同 titleRightButton） */
	protected TextView rightButton;

	/** 头部右边按钮（同 titleRightButton） */
	protected TextView titleRightBtn;

	/**
	 * The aliases are copied after super.setContentView, so they point at whatever the base class
	 * holds once the layout is set; before the first call they are null. rightButton and
	 * titleRightBtn always refer to the same view.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		leftButton = titleLeftButton;
		rightButton = titleRightButton;
		titleRightBtn = titleRightButton;
	}

	public void setupTitle(boolean leftBtnShow, String title, boolean rightBtnShow) {
		setTitleBar(leftBtnShow, title, rightBtnShow);
	}

	/** 头部容器 */
	public View getTitleView() {
		return titleLayout;
	}

	public void setRightText(String text) {
		setRightButtonText(text);
	}

	public void setRightButtonTextSize(float size) {
		setRightTextSize(size);
	}

	/** 网络不可用时返回提示语，可用时返回 null */
	public String getNetworkTip() {
		// Returns null when connected, so a caller can show a tip only when the result is
		// non-null.
		if (AppUtils.isNetworkAvailable()) {
			return null;
		}
		return "网络连接不可用，请检查网络设置";
	}

	public void showLoading() {
		showLoadingView();
	}

	@Override
	public void dismissLoading() {
		hideLoading();
	}

	public void showError(String tip) {
		showLoadFailed(tip);
	}
}
