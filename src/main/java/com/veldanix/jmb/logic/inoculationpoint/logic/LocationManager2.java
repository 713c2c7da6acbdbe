/*
 * Wraps one shared location client that reports the device position to one caller-supplied
 * listener at a time. The constructor configures the client once. requestLocation stores the
 * listeners, starts the client when needed and asks for a fix. The inner LocationReceiver turns
 * each fix into a LocationInfo or an error callback and updates the location status and
 * coordinates kept on AppDroid. After each non-null fix, the autoStop flag decides whether the
 * client stops.
 */
package com.veldanix.jmb.logic.inoculationpoint.logic;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;

/**
 * 定位管理器
 */
public class LocationManager2 {
	private static final String TAG = "LocationManager";
	private static LocationManager2 instance;
	public LocationClient locationClient = null;
	/**
	 * Only the most recent requestLocation caller receives results, because each call replaces the
	 * previous listener.
	 */
	private LocationResultListener locationListener;
	private LocationResultListener.LocationProgressListenr progressListener;
	/**
	 * True by default and reset to true by stop(). Periodic fixes therefore continue only after
	 * setAutoStop(false) or the four-argument requestLocation with false.
	 */
	private boolean autoStop = true;

	/**
	 * 单例模式使用
	 * 
	 */
	private LocationManager2() {
		try {
			locationClient = new LocationClient(AppDroid
					.getInstance().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationClient.registerLocationListener(new LocationReceiver());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// The value is in milliseconds, so 300000 here. It only takes effect while the client
		// keeps running, which needs autoStop to be false.
		option.setScanSpan(5 * 60 * 1000);// 每隔5分钟定位一次
		option.setIsNeedAddress(true);
		option.setOpenAutoNotifyMode();
		option.setOpenGnss(true);
		locationClient.setLocOption(option);
	}

	public static LocationManager2 getInstance() {
		// Created on the first call and reused afterwards, so the options above are applied only
		// once.
		if (instance == null) {
			instance = new LocationManager2();
		}
		return instance;
	}

	/**
	 * 启动定位
	 * 
	 */
	public void start() {
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}
	
	public void setAutoStop(boolean flag){
		autoStop = flag;
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Resetting autoStop here means a later requestLocation call without the flag argument
		// again stops after its first non-null fix.
		autoStop = true;
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	public void requestLocation(final boolean isIntervalCalled,
								final LocationResultListener listener,
								final LocationResultListener.LocationProgressListenr progressListener) {
		this.locationListener = listener;
		this.progressListener = progressListener;
		// The client is started only if it is not already running, and a fix is requested only if
		// it reports started afterwards.
		if (!locationClient.isStarted()) {
			start();
		}
		if (progressListener != null) {
			progressListener.onLocationProgress(isIntervalCalled);
		}
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
			Logger.log("mLocationClient.requestLocation()", "***********************");
		}
	}
	
	public void requestLocation(final boolean isIntervalCalled,
			final LocationResultListener listener,
			final LocationResultListener.LocationProgressListenr progressListener, boolean isAutoStop) {
		// autoStop is set before the request, so it governs the fix that answers this call.
		autoStop = isAutoStop;
		this.locationListener = listener;
		this.progressListener = progressListener;
		if (!locationClient.isStarted()) {
			start();
		}
		if (progressListener != null) {
			progressListener.onLocationProgress(isIntervalCalled);
		}
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
			Logger.log("mLocationClient.requestLocation()", "***********************");
		}
	}

	/**
	 * 接收器
	 */
	public class LocationReceiver extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix sets the status to 0, asks again and returns before the autoStop check.
			// The client keeps running until a non-null fix arrives.
			if (location == null) {
				AppDroid.getInstance().locationStatus = 0;
				locationClient.requestLocation();
				return;
			} else {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				location.getRadius();
				location.getCoorType();
				int error = location.getLocType();
				// These location type values, and the range 162 to 167 below, are reported as
				// ERROR_LOCATION_ERROR without using the coordinates.
				if (error == 62
						|| error == 63
						|| error == 65
						|| error == 68) {
					if (locationListener != null) {
						locationListener
								.locationError(LocationResultListener.ErrorTypes.ERROR_LOCATION_ERROR);
					}
				} else if (error >= 162
						&& error <= 167) {
					if (locationListener != null) {
						locationListener
								.locationError(LocationResultListener.ErrorTypes.ERROR_LOCATION_ERROR);
					}
				} else {
					try {
						LocationInfo info = new LocationInfo();
						Logger.log(TAG,"定位成功 >>> latitude:" + lat + "  longitude" + lng);
						info.setLatitude(lat);
						info.setLongitude(lng);
						info.setAddress(location.getAddrStr());
						info.setCity(location.getCity());
						info.setProvince(location.getProvince());
						info.setDistrict(location.getDistrict());
						info.setStreetName(location.getStreet());
						info.setStreetNumber(location.getStreetNumber());
						// A non-numeric or null ad code is skipped and the result is still
						// delivered.
						try {
							info.setAdCode(Integer.parseInt(location.getAdCode()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (locationListener != null) {
							// Status and coordinates are saved only when a listener is set.
							AppDroid.getInstance().locationStatus = 1;
							locationListener.onLocationResult(info);
							// The coordinates are stored on AppDroid after the callback returns,
							// so during onLocationResult AppDroid still holds the previous values.
							AppDroid.getInstance().longitude = lng;
							AppDroid.getInstance().latitude = lat;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached after both errors and successes, whether or not a listener was set.
			if (autoStop) {
				stop();
			} 
		}

	}

}
