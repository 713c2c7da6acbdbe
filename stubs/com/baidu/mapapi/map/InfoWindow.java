/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.*), whose native code cannot run here.
 * A view shown above a point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;

    /**
     * Position and yOffset are ignored: MapView centres the view instead of placing it above the
     * point.
     */
    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
    }
}
