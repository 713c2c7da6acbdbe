/*
 * Callback pair: start a location fix, then present its result.
 */
package com.veldanix.jmb.logic.location;

public interface LocationListener {

	/**
	 * 定位事件发生时皆调用该方法进行定位
	 */
	public void onLocation();

	/**
	 * 展示定位结果
	 */
	public void showLocation();

}
