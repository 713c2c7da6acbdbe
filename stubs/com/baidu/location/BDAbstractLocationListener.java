/*
 * Stand-in for the Baidu map/location SDK (com.baidu.*), whose native code cannot run here.
 * Callback of LocationClient.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
