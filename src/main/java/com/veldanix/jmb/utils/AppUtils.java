/*
 * Collects app-wide helpers on top of the inherited size and bar utilities. The connectivity and
 * proxy checks read system state, and setViewMargins edits a view's layout params. The QR and
 * barcode methods both encode with ZXing's MultiFormatWriter and paint the resulting BitMatrix
 * through the shared toBitmap step. The three navigate methods only forward to the map launchers
 * inherited from DensityUtils, so their behaviour lives there. Every method is static and none
 * keeps state.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.veldanix.jmb.AppDroid;

import java.util.EnumMap;
import java.util.Map;

/**
 * 应用级工具：网络和代理状态、控件边距、二维码和条形码图片、地图导航入口。
 * 尺寸换算和栏高等方法继承自 {@link DensityUtils}。
 */
public class AppUtils extends DensityUtils {

    /**
     * 当前有可用的网络连接时为 true。
     */
    public static boolean isNetworkAvailable() {
        try {
            // Uses the application context from AppDroid rather than a caller's, so no Activity is
            // needed; any exception on the way is caught below and reported as no network.
            Context context = AppDroid.getInstance().getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 系统设置了 HTTP 代理（如抓包工具）时为 true。
     */
    public static boolean isProxySet(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both properties must be non-empty, and a port of "-1" counts as unset, so only a real
        // host and port pair gives true.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    /**
     * 设置控件的外边距（像素）。
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose params have no margins, or that have no params yet, are left unchanged;
        // requestLayout is needed because setMargins alone does not run layout again.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 生成二维码图片，logo 不为空时画在中间（边长为二维码的五分之一）。
     */
    public static Bitmap createQrCodeWithLogo(String content, int width, int height, int color,
                                              int backgroundColor, Bitmap logo) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A center logo hides modules, so the higher H level is chosen to let the code still
            // decode; without a logo, M is enough.
            hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // toBitmap returns a mutable bitmap, which the Canvas below needs in order to draw the
            // logo onto it.
            Bitmap bitmap = toBitmap(matrix, color, backgroundColor);
            if (logo != null) {
                Canvas canvas = new Canvas(bitmap);
                // Example: 500 x 400 gives size 80, left 210 and top 160, so the logo fills the
                // square from 210 to 290 across and from 160 to 240 down.
                int size = Math.min(width, height) / 5;
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成 CODE_128 条形码图片。
     */
    public static Bitmap createBarcode(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Margin 0 leaves no quiet zone around the bars, so callers supply any white space;
            // the colors are fixed opaque black on opaque white.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints);
            return toBitmap(matrix, 0xFF000000, 0xFFFFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the matrix row by row into an ARGB array at index y * w + x, with set modules in
     * color and the rest in backgroundColor. With w = 3, the module at x 1, y 2 lands at index 7.
     * The bitmap takes the matrix's size.
     */
    private static Bitmap toBitmap(BitMatrix matrix, int color, int backgroundColor) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? color : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Forwards to openBaiduNavigation; unlike navigateByAmap and navigateByTencent, this method
     * takes the name after the coordinates, so argument order differs between these wrappers.
     */
    public static void navigateByBaidu(Activity activity, String lat, String lng, String name) {
        openBaiduNavigation(activity, lat, lng, name);
    }

    public static void navigateByAmap(Activity activity, String name, String lat, String lng, String dev, String t) {
        openGaodeNavigation(activity, name, lat, lng, dev, t);
    }

    public static void navigateByTencent(Activity activity, String name, String lat, String lng) {
        openTencentNavigation(activity, name, lat, lng);
    }
}
