/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.*), whose native code cannot run here.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    /**
     * The id is ignored and nothing is decoded, where the SDK loads that drawable as the icon.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
