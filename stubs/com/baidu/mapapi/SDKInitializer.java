/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.*), whose native code cannot run here.
 * Nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
