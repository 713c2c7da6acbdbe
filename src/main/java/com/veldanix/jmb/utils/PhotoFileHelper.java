/*
 * Names and creates child photo files through a single shared instance, leaving directory and file
 * creation to the FileUtils methods it inherits.
 */
package com.veldanix.jmb.utils;

import java.io.File;

/**
 * 儿童头像照片文件：拍照文件、按儿童编号命名的照片（方法多由 {@link FileUtils} 完成）。
 */
public class PhotoFileHelper extends FileUtils {

    private static final PhotoFileHelper INSTANCE = new PhotoFileHelper();

    public static PhotoFileHelper getInstance() {
        return INSTANCE;
    }

    /** 儿童照片的文件名 */
    public static String getPhotoFileName(String childCode) {
        // A null child code falls back to photo.jpg.
        return (childCode == null ? "photo" : childCode) + ".jpg";
    }

    /** 相机拍摄时写入的文件 */
    public File getCaptureFile() {
        return new File(getTakePhotoFile(), "capture.jpg");
    }

    /** 新建儿童照片文件，失败时为 null */
    public File createPhotoFile(String childCode) {
        return createFile(childCode);
    }
}
