/*
 * Static helpers that use StatFs to report free and total bytes on the data partition, on external
 * storage or at a given path, test whether a byte count fits, and format byte counts for display.
 * External queries return -1 when external storage is not mounted. isSpaceEnough adds a reserve,
 * then checks external storage when it is mounted and internal storage otherwise.
 */
package com.veldanix.jmb.framework.storage;

import android.os.Environment;
import android.os.StatFs;

import com.veldanix.jmb.utils.FileUtils;

import java.io.File;

public class StorageUtil {

    private static final int UNAVAILABLE = -1;

    private static final long RESERVE_SIZE = 2 * 1024 * 1024;

    private static final int BYTES_PER_KB = 1024;

    private static final int DIGITS_PER_GROUP = 3;

    private StorageUtil() {

    }

    /**
     * 是否支持拥有外部存储
     */
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 内部存储剩余空间
     *
     * @return 剩余的内部空间
     */
    public static long getInternalAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Block size and count are held as long before multiplying, so the product is not computed
        // in int: 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which is beyond the
        // int range.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 内部存储总空间
     */
    public static long getInternalTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 外部存储剩余空间
     *
     * @return 外部存储空间
     */
    public static long getExternalAvailableSize() {
        // Stays -1 when external storage is not mounted, so isExternalSpaceEnough is false for any
        // non-negative request.
        long size = UNAVAILABLE;

        if (isExternalStorageMounted()) {
            File dir = FileUtils.getExternalDir();
            StatFs stat = new StatFs(dir.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }

        return size;
    }

    /**
     * 外部存储总空间
     *
     * @return 外部存储总空间
     */
    public static long getExternalTotalSize() {
        long size = UNAVAILABLE;
        if (isExternalStorageMounted()) {
            File dir = FileUtils.getExternalDir();
            StatFs stat = new StatFs(dir.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        }
        return size;
    }

    /**
     * 格式化大小
     *
     * @param size 内存大小,byte为单位
     * @return 用MiB/KiB为单位的内存表示
     */
    public static String formatSize(long size) {
        // Each step divides by 1024 with truncation and stops at MiB. Example: 1,500,000,000 bytes
        // becomes 1,464,843 KiB, then 1,430 MiB, giving "1,430MiB" with no space before the unit.
        String suffix = "B";
        if (size >= BYTES_PER_KB) {
            suffix = "KiB";
            size /= BYTES_PER_KB;
            if (size >= BYTES_PER_KB) {
                suffix = "MiB";
                size /= BYTES_PER_KB;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go every three digits counting from the right; for "1430" the first offset is 1,
        // which gives "1,430".
        int commaOffset = resultBuffer.length() - DIGITS_PER_GROUP;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= DIGITS_PER_GROUP;
        }

        resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static boolean isExternalSpaceEnough(long sizes) {
        return sizes <= getExternalAvailableSize();
    }

    public static boolean isInternalSpaceEnough(long sizes) {
        return sizes <= getInternalAvailableSize();
    }

    public static boolean isSpaceEnough(long sizes) {
        // 预留2M空间
        sizes += RESERVE_SIZE;
        return isExternalStorageMounted() ? isExternalSpaceEnough(sizes) : isInternalSpaceEnough(sizes);
    }

    public static long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static boolean isPathSpaceEnough(long sizes, String path) {
        return sizes <= getAvailableSize(path);
    }

}
