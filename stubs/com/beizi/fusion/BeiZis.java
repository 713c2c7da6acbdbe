// Stand-in for the BeiZi ads SDK (com.beizi.fusion), which cannot be had or run here.
// No ad is ever loaded: every ad reports "no ad" so the app goes on.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {

    public static void init(Context context, String appId) {
    }
}
