/*
 * Decodes pictures in two passes, first reading only the size and then decoding with a
 * power-of-two sample size from computeSampleSize. Remote addresses are fetched once by download,
 * and the same bytes feed both passes. Local paths are read from disk on each pass.
 */
package com.veldanix.jmb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片解码：按像素上限缩小采样，避免大图占用过多内存。
 */
public class BitmapUtils {

    /**
     * Decodes a picture from a local path or an http(s) address, sampled down so that it has at
     * most about maxNumOfPixels pixels. Returns null when it cannot be read or decoded.
     */
    public static Bitmap decodeSampledBitmap(String pathOrUrl, int maxNumOfPixels) {
        if (pathOrUrl == null || pathOrUrl.length() == 0) {
            return null;
        }
        byte[] data = null;
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            data = download(pathOrUrl);
            if (data == null) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
        // and outHeight for computeSampleSize; the flag must be cleared before the real decode.
        options.inJustDecodeBounds = true;
        decode(pathOrUrl, data, options);
        options.inSampleSize = computeSampleSize(options, maxNumOfPixels);
        options.inJustDecodeBounds = false;
        return decode(pathOrUrl, data, options);
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The smallest power of two that brings width x height under maxNumOfPixels.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
        int sampleSize = 1;
        // A non-positive limit or an unknown size, such as after a failed bounds pass, leaves the
        // sample at 1.
        if (maxNumOfPixels <= 0 || options.outWidth <= 0 || options.outHeight <= 0) {
            return sampleSize;
        }
        // The product is a long so large sizes do not overflow int. Example: 4000 x 3000 is
        // 12,000,000 pixels; with a limit of 1,000,000 the sample goes 1, 2, 4 and stops at 4,
        // since 12,000,000 / 16 = 750,000.
        long pixels = (long) options.outWidth * options.outHeight;
        while (pixels / ((long) sampleSize * sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static byte[] download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 and any IOException give null; both timeouts are 10
            // seconds, and the finally block always disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
