/*
 * Turns a Uri from a picker into a local file path that plain File APIs can open. getPath branches
 * on the scheme. Uris with no scheme and file Uris give their path directly. For content Uris it
 * first asks the content resolver for the media DATA column through queryData. When that gives
 * nothing, or names a file that does not exist, copyToCache streams the content into the cache
 * root and returns the copy's path. Any other scheme and any failure give null, and getPathFromUri
 * is the same call under another name.
 */
package com.veldanix.jmb.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册等返回的 Uri 转成本地文件路径。
 */
public class UriUtils {

    /**
     * file:// 直接取路径；content:// 先查媒体库的 DATA 列，查不到时把内容复制到缓存目录再返回该文件路径。
     * 无法读取时为 null。
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryData(context, uri);
            // A DATA value is returned only when that file exists; a null value or a missing file
            // falls through to the copy.
            if (path != null && new File(path).exists()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // The projection asks for the single DATA column, so a provider without it yields no
            // usable row and the method ends in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // not a media store uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The copy is named from the current time in milliseconds with a .jpg suffix, so a
            // call at 1234 ms writes pick_1234.jpg in the cache root.
            File out = new File(FileUtils.getCacheRootDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            // The nested finally blocks close the output before the input, and both are closed
            // even when the loop throws; the outer catch then turns the failure into null.
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    // read gives -1 only at end of stream, and each pass writes just the len bytes
                    // filled, so a last read of 100 bytes writes 100, not 8192.
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
