/*
 * Receives a location request's outcome: a LocationInfo on success, an ErrorTypes value on
 * failure, plus an optional progress callback.
 */
package com.veldanix.jmb.logic.location;

public interface LocationResultListener {

    public enum ErrorTypes {
        ERROR_LOCATION_ERROR // 定位失败
    }

    public void onLocationResult(LocationInfo locationInfo);

    /**
     *
     * @description 定位进度回调
     */
    public interface LocationProgressListenr {
        public void onLocationProgress(boolean isLocating);
    }

    public void locationError(ErrorTypes errorTypes);
}
