/*
 * Resolves app directories from the application context held by AppDroid, falling back from
 * external to internal storage, and builds cache, photo and album files on them. Static methods
 * handle directories, copying, rotation and album inserts, which go through MediaStore. Instance
 * methods, reached through the getInstance singleton, manage the photo subfolder of the cache
 * root. Each directory getter creates its folder on demand, so callers can write at once. All work
 * runs on the calling thread.
 */
package com.veldanix.jmb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.veldanix.jmb.AppDroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件和图片的读写：应用的外部目录、缓存文件、拍照文件、旋转和保存到相册。
 */
public class FileUtils {

    /** 保存到相册的结果回调 */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The single shared instance returned by getInstance; it holds no fields, so all its state is
     * on disk.
     */
    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppDroid.getInstance().getApplicationContext();
    }

    /**
     * 应用的外部文件目录；外部存储不可用时为内部文件目录。
     */
    public static File getExternalDir() {
        Context context = context();
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 应用的缓存根目录（外部缓存优先）。
     */
    public static File getCacheRootDir() {
        Context context = context();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除目录（或文件）里的所有内容；传入文件时删除该文件。
     */
    public static void clearDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Subfolders are emptied first because File.delete removes only empty directories; the
        // folder passed in is kept. Example: clearing a, which holds b/c.txt, deletes c.txt, then
        // b, and leaves a empty.
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            child.delete();
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        // Missing parent folders of dest are created, and an existing dest is overwritten.
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(src);
        // The nested try blocks close both streams even when reading or writing throws; the
        // IOException still reaches the caller.
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 照片的 EXIF 旋转角度（0、90、180、270）。
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirror and transpose orientations fall into this branch and count as 0, as does
                // any failure to read the file.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Multiples of 360 return the same object; otherwise a new filtered bitmap is made, and
        // the original is not recycled here.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把图片存入系统相册（Pictures/jmb），结果在调用线程回调。
     */
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, SaveCallback callback) {
        // The insert runs synchronously, and the name is built from the current time, so two saves
        // in the same millisecond get the same display name.
        boolean ok = insertToAlbum(context, bitmap, "jmb_" + System.currentTimeMillis() + ".jpg");
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * 把多张图片依次存入相册，全部成功时为 true。
     */
    public static boolean saveBitmapsToAlbum(Context context, List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return false;
        }
        boolean ok = true;
        long now = System.currentTimeMillis();
        for (int i = 0; i < bitmaps.size(); i++) {
            // &= runs every insert even after one fails, unlike &&. All files share one timestamp
            // and differ by index, and an empty list gives true.
            ok &= insertToAlbum(context, bitmaps.get(i), "jmb_" + now + "_" + i + ".jpg");
        }
        return ok;
    }

    private static boolean insertToAlbum(Context context, Bitmap bitmap, String name) {
        if (context == null || bitmap == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from Android Q; on older versions the image goes to the
            // collection's default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/jmb");
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            try {
                // The result of compress is what counts as success; the stream is closed in
                // finally either way.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private File photoDir() {
        File dir = new File(getCacheRootDir(), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 按地址取得缓存文件，文件名取地址的最后一段，放在缓存根目录的 dirName 子目录下。
     */
    public File getCacheFile(String url, String dirName) {
        // A null dirName gives the cache root itself.
        File dir = new File(getCacheRootDir(), dirName == null ? "" : dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the last path segment without the query: an address ending in /img/b.png?v=1
        // gives b.png. A trailing slash leaves nothing, so the address's hashCode is used instead,
        // and null gives "file". The same address always maps to the same file.
        String name = url == null ? "file" : url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        if (name.length() == 0) {
            name = String.valueOf(url == null ? 0 : url.hashCode());
        }
        return new File(dir, name);
    }

    /** 拍照文件所在的目录 */
    public File getTakePhotoFile() {
        return photoDir();
    }

    /**
     * 新建一个用于拍照的空文件，失败时为 null。
     */
    public File createDefaultFile() {
        return createFile("photo_" + System.currentTimeMillis());
    }

    public File createFile(String name) {
        try {
            File file = new File(photoDir(), (name == null ? "photo" : name) + ".jpg");
            // An old file of the same name is deleted so createNewFile can succeed and the caller
            // starts from an empty file; a null name gives photo.jpg.
            if (file.exists()) {
                file.delete();
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把图片压缩保存到拍照目录，返回保存的文件，失败时为 null。
     */
    public File saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(photoDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按不超过 800 像素的边长缩小解码图片。
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Only the longer side decides the sample. Example: 3000 x 2000 gives 3000, halved to 1500
        // and 750, so the sample is 4. An unreadable file leaves both sizes at -1, the loop never
        // runs, and the second decode returns null.
        int max = Math.max(options.outWidth, options.outHeight);
        while (max / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
