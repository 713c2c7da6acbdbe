/*
 * Handles messages for the capture page on the main looper. takePicture asks the shared
 * CameraManager camera for a photo, and the picture callback passes null to handleScanResult.
 * quitSynchronously clears running, so results that arrive later are dropped.
 */
package com.veldanix.cid_ocr_library.cid.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.veldanix.cid_ocr_library.cid.IdCardOcrCaptureActivity;
import com.veldanix.cid_ocr_library.cid.camera.CameraManager;

/**
 * 拍摄页面的消息处理：拍照后交给页面识别。识别需要本地识别库，这里识别不出结果时交回 null。
 */
public final class CaptureActivityHandler extends Handler {

    private final IdCardOcrCaptureActivity activity;
    private boolean running = true;

    public CaptureActivityHandler(IdCardOcrCaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** 拍一张照片，拍完后把结果（未识别时为 null）交给页面 */
    public void takePicture() {
        Camera camera = CameraManager.get() == null ? null : CameraManager.get().getCamera();
        // Returns without effect when CameraManager was never initialised, when the camera is
        // closed, or after quitSynchronously.
        if (camera == null || !running) {
            return;
        }
        camera.takePicture(activity.getShutterCallback(), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // running is checked again because the picture callback can arrive after
                // quitSynchronously has run.
                if (running) {
                    activity.handleScanResult(null);
                }
            }
        });
    }

    /** 停止处理，之后的拍照结果不再交给页面 */
    public void quitSynchronously() {
        running = false;
        removeCallbacksAndMessages(null);
    }
}
