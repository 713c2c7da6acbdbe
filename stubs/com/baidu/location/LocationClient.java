/*
 * Stand-in for the Baidu map/location SDK (com.baidu.*), whose native code cannot run here.
 * The location comes from a setting: system property "jmb.location" = "lat,lng" (for example
 * "39.915,116.404"); unset, the default below is reported; "none" (or any value that is not two
 * numbers) reports a failed fix (locType 62). Fixes are delivered on the main thread after start()
 * and after each requestLocation() while the client is started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "jmb.location";
    public static final double DEFAULT_LATITUDE = 39.915;
    public static final double DEFAULT_LONGITUDE = 116.404;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Options are ignored, so a scan span brings no periodic fixes and no address fields are
     * filled, where the SDK honours both.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        post();
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(deliver);
    }

    public int requestLocation() {
        if (!started) {
            return 6;
        }
        post();
        return 0;
    }

    private void post() {
        if (!pending) {
            pending = true;
            handler.post(deliver);
        }
    }

    /**
     * The fix that the setting gives.
     */
    public static BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        String value = System.getProperty(LOCATION_PROPERTY);
        double lat = DEFAULT_LATITUDE;
        double lng = DEFAULT_LONGITUDE;
        if (value != null && value.trim().length() > 0) {
            String[] parts = value.split(",");
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                location.setLocType(BDLocation.TypeCriteriaException);
                return location;
            }
        }
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setLocType(BDLocation.TypeNetWorkLocation);
        return location;
    }
}
