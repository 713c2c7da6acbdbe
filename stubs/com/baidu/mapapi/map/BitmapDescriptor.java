/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.*), whose native code cannot run here.
 * An icon, kept as its resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
