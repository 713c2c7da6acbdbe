/*
 * Static view and display helpers shared by subclasses such as AppUtils: dp conversion, system bar
 * sizes from resources or window insets, measuring views outside layout, and hint sizing. Each map
 * method builds a deep-link URI for one map app and hands it to startMap. startMap limits the
 * intent to that app's package and shows a toast when the app is not installed. Nothing is cached;
 * every call reads the current resources or insets.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 尺寸换算、状态栏/导航栏高度、控件测量、输入框提示文字和地图导航的工具方法。
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // A null context falls back to system resources, so display metrics are still available.
        // Adding 0.5 before the int cast rounds: 10 dp at density 2.75 is 27.5 px and becomes 28.
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The size comes from the platform's status_bar_height dimension; when that identifier is
        // missing, the result is 24 dp.
        return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(context, 24);
    }

    /**
     * 导航栏显示时的高度，不显示或没有导航栏时为 0。
     */
    public static int getNavigationBarHeight(Context context) {
        // Only an Activity has a window to read insets from; any other context gives 0.
        if (context instanceof Activity) {
            return getNavigationBarHeight(((Activity) context).getWindow().getDecorView());
        }
        return 0;
    }

    /**
     * 根视图底部被系统栏占去的高度。
     */
    public static int getNavigationBarHeight(View rootView) {
        if (rootView == null) {
            return 0;
        }
        androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(rootView);
        // Root insets are null while the view is not attached to a window, so calling this too
        // early gives 0.
        if (insets == null) {
            return 0;
        }
        return insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars()).bottom;
    }

    public static int getBottomOffset(Context context) {
        return getNavigationBarHeight(context);
    }

    public static int getBottomInset(Context context) {
        return getNavigationBarHeight(context);
    }

    /**
     * 按内容测量的宽度（未布局的控件也能取到）。
     */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        // An UNSPECIFIED spec lets the view report the size its content wants, whatever its parent
        // allows; the call replaces the view's measured size until the next layout pass.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * 提示文字用较小的字号（sp），输入的文字保持原字号。
     */
    public static void setHintSize(EditText editText, String hint, int sizeSp) {
        if (editText == null || hint == null) {
            return;
        }
        SpannableString ss = new SpannableString(hint);
        // AbsoluteSizeSpan with true takes the size in device-independent pixels; the span covers
        // only the hint, so typed text keeps the EditText's own size.
        ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }

    public static void setHintTextSize(EditText editText, String hint, int sizeSp) {
        setHintSize(editText, hint, sizeSp);
    }

    public static Bitmap createQrCode(String content, int width, int height, int color, int backgroundColor) {
        // A null logo means medium error correction and nothing drawn in the middle.
        return AppUtils.createQrCodeWithLogo(content, width, height, color, backgroundColor, null);
    }

    /**
     * 用百度地图导航到目的地；未安装时提示。
     */
    public static void openBaiduNavigation(Context context, String lat, String lng, String name) {
        // Only the name is URL-encoded, with null becoming empty; the coordinates are inserted as
        // given, and this app's package name is passed as the caller.
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + safe(name)
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName();
        startMap(context, uri, "com.baidu.BaiduMap", "百度地图");
    }

    /**
     * 用高德地图导航；dev 0 表示坐标不偏移，t 为出行方式（2 步行）。
     */
    public static void openGaodeNavigation(Context context, String name, String lat, String lng, String dev, String t) {
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName() + "&dlat=" + lat
                + "&dlon=" + lng + "&dname=" + safe(name) + "&dev=" + dev + "&t=" + t;
        startMap(context, uri, "com.autonavi.minimap", "高德地图");
    }

    public static void openTencentNavigation(Context context, String name, String lat, String lng) {
        String uri = "qqmap://map/routeplan?type=drive&to=" + safe(name) + "&tocoord=" + lat + "," + lng
                + "&referer=" + context.getPackageName();
        startMap(context, uri, "com.tencent.map", "腾讯地图");
    }

    private static String safe(String s) {
        return s == null ? "" : Uri.encode(s);
    }

    private static void startMap(Context context, String uri, String pkg, String appName) {
        if (context == null) {
            return;
        }
        // setPackage restricts the intent to that map app, so when it is absent startActivity
        // throws ActivityNotFoundException and the toast appears instead of another app opening.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请先安装" + appName, Toast.LENGTH_SHORT).show();
        }
    }
}
