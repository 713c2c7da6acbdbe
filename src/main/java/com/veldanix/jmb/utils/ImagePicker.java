/*
 * Builds intents for the system gallery, camera and crop screens and starts them for a result. The
 * picked or captured image comes back to the caller's onActivityResult under the given request
 * code. Camera and crop pass a file location through DeviceUtils.getFileUri and grant read and
 * write permission on it. The Activity and Fragment overloads differ only in which component
 * receives the result.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * 打开系统相册、相机和裁剪页，结果回到调用方的 onActivityResult。
 */
public class ImagePicker {

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cameraIntent(Context context, File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With a null output the intent carries no output location and no grant flags.
        if (output != null) {
            File parent = output.getParentFile();
            // The camera app writes straight into output, so its directory is created before
            // launch.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(context, output));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static void launchGalleryPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void launchGalleryPicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    /**
     * 拍照，照片写入 output。
     */
    public static void launchCamera(Activity activity, File output, int requestCode) {
        activity.startActivityForResult(cameraIntent(activity, output), requestCode);
    }

    public static void launchCamera(Fragment fragment, File output, int requestCode) {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext(), output), requestCode);
    }

    /**
     * 裁剪为 1:1 的头像（300×300），返回裁剪结果将写入的文件。
     */
    public static File launchCrop(Activity activity, Uri source, int requestCode) {
        // A timestamped name gives each crop its own file in the cache directory, so a later crop
        // does not overwrite an earlier result the caller still holds.
        File output = new File(FileUtils.getCacheRootDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A file: URI is converted through DeviceUtils.getFileUri before it is handed to the crop
        // app, the same way as the output location.
        if ("file".equals(source.getScheme())) {
            source = DeviceUtils.getFileUri(activity, new File(source.getPath()));
        }
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // No bitmap comes back in the result; the caller reads the returned File once the crop
        // finishes.
        intent.putExtra("return-data", false);
        Uri outputUri = DeviceUtils.getFileUri(activity, output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Grant flags apply to the intent's data and ClipData URIs but not to extras, so the
        // output URI is also placed in ClipData to let the crop app write to it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return output;
    }
}
