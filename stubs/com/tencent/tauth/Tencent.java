/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which cannot be had here.
 * QQ is never installed here: nothing is shared and no one signs in through it.
 */
package com.tencent.tauth;

public class Tencent {

    private static boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
