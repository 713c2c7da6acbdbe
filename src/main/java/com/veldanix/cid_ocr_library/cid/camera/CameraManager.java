/*
 * Owns one shared camera for the whole process. init creates the single instance, and get returns
 * it, or null before init. openCamera opens the device and starts the preview, and closeCamera
 * stops the preview and releases the device. The previewing flag keeps starts and stops paired, so
 * repeated open or close calls do no extra work.
 */
package com.veldanix.cid_ocr_library.cid.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 身份证拍摄用的相机：打开后在 SurfaceHolder 上预览，关闭时释放。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls are ignored, so the Context from the first call is the one kept for the life of
     * the process.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并开始预览；没有可用相机时抛出 IOException
     */
    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null on a device with no back-facing camera; that case becomes
            // an IOException here.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeCamera() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }
}
