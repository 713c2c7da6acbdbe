/*
 * Runs a full-screen camera preview for ID card scanning and initializes the native recognizer and
 * Tesseract on a background task. It returns a scan to the caller as an "idcard_scan_result" extra
 * with RESULT_OK. Preview starts only when the activity is resumed and the surface exists:
 * onResume starts it if hasSurface is set, otherwise surfaceCreated does. startPreview opens the
 * camera through the CameraManager singleton and creates the CaptureActivityHandler. onPause stops
 * the handler and closes the camera. The handler, viewfinder, Tesseract instance and result
 * handling are exposed through public methods.
 */
package com.veldanix.cid_ocr_library.cid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.veldanix.cid_ocr_library.R;
import com.veldanix.cid_ocr_library.cid.camera.CameraManager;
import com.veldanix.cid_ocr_library.cid.decoding.CaptureActivityHandler;
import com.veldanix.cid_ocr_library.cid.decoding.InactivityTimer;
import com.veldanix.cid_ocr_library.cid.view.ViewfinderView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the camera, scans an ID card and returns the recognized result.
 */
public class IdCardOcrCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "IdCardOcrCaptureActivity";

    /**
     * Non-null only while a preview is running: created in startPreview, quit and cleared in
     * onPause.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView2 viewfinderView;
    /**
     * Lets onResume know whether to start the preview now or wait for surfaceCreated.
     */
    private boolean hasSurface;
    private SurfaceView previewView;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private int cameraState;
    /**
     * Assigned on the background task thread, so it stays null until InitOcrTask reaches that
     * point.
     */
    private TessBaseAPI tessBaseApi;
    /**
     * Last distinct result seen by isSameResult, and null until its first call.
     */
    private IdCardInfo lastResult = null;
    /**
     * Overwritten by each reportResult call and read by the delayed runnable when it runs, not
     * when it is posted.
     */
    private IdCardInfo pendingResult = null;
    private ImageButton cancelButton;

    /**
     * Plays an AudioManager sound effect when the shutter fires. It is handed out through
     * getShutterCallback.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            AudioManager mgr = (AudioManager) IdCardOcrCaptureActivity.this.getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(4);
        }
    };

    private String idCardDirectory;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        idCardDirectory = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/exidcard/";
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Immersive sticky mode hides both system bars. A swipe shows them only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_id_card_ocr_layout);
        cancelButton = (ImageButton) findViewById(R.id.bt_cancel);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView2) findViewById(R.id.viewfinder_view);
        // Starting false makes the first onResume register the surface callback instead of opening
        // the camera.
        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        cameraState = 0;
        // Initialized here, before onResume and onPause reach CameraManager.get().
        CameraManager.init(getApplication());

        // Opens and releases the camera once as a probe. It skips the open while a permission
        // request is still pending; otherwise a failed open rethrows as RuntimeException.
        checkCamera();
        // Runs on an AsyncTask, so the preview can start before OCR is ready.
        initOcrEngine();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdCardOcrCaptureActivity.this.finish();
            }
        });
    }

    public boolean checkCamera() {
        int permissionCheck = ContextCompat.checkSelfPermission(IdCardOcrCaptureActivity.this, android.Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so this returns false at once and the answer arrives
            // later under request code 1.
            ActivityCompat.requestPermissions(IdCardOcrCaptureActivity.this, new String[] { android.Manifest.permission.CAMERA }, 1);
            return false;
        }

        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance

        } catch (RuntimeException e) {
            throw new RuntimeException();
        }

        // Camera.open() returns null when the device has no back-facing camera.
        if (c == null) {
            return false;
        } else {
            // Released straight away so startPreview can open the camera itself.
            c.release();
            c = null;
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            startPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are needed for camera preview on old API levels; newer levels ignore
            // the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both disable the beep. Vibration stays enabled
        // regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only when playBeep is set and no player exists yet, so repeated
        // resumes reuse it.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Stopping and dropping the handler before closing the camera makes the next
            // startPreview create a fresh handler.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // end releases Tesseract's native resources. It is skipped when initialization never
        // created the instance.
        if (tessBaseApi != null) {
            tessBaseApi.end();
        }
        super.onDestroy();
    }

    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            // Open failures return silently and leave handler null, so no scanning happens until a
            // later attempt succeeds.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is reused rather than replaced.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview at most once per surface lifetime.
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag. The camera itself is closed in onPause.
        hasSurface = false;
    }

    public ViewfinderView2 getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Call this only while the camera is open, since it reads the preview size from the open
     * camera's parameters.
     */
    public void configureViewfinder() {
        viewfinderView.drawViewfinder();
        Camera camera = CameraManager.get().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = parameters.getPreviewSize();
        viewfinderView.setPreviewSize(pictureSize.width, pictureSize.height,null);
    }


    /**
     * Every call, even with null, counts as activity for the inactivity timer. A non-null result
     * also beeps, sets RESULT_OK with the result text and finishes.
     */
    public void handleScanResult(ScanResult result) {
        inactivityTimer.onActivity();
        if (result != null) {
            playBeepAndVibrate();
            Intent ret = new Intent();
            ret.putExtra("idcard_scan_result", result.getResult());
            setResult(RESULT_OK,ret);
            finish();
        }
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Rewinding on completion makes the next start() replay the beep from the beginning.
            mediaPlayer.setOnCompletionListener(rewindOnCompletion);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Leaving the player null makes playBeepAndVibrate skip the sound, and lets the
                // next onResume try to build it again.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener rewindOnCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
        }
    };

    /**
     * Copies the asset in 1 KB chunks and overwrites any existing destination file. Any exception
     * makes it return false.
     */
    public boolean copyAssetToFile(String assetFileName,String destFile){
        boolean result = false;
        try {
            InputStream assetIn = IdCardOcrCaptureActivity.this.getResources().getAssets().open(assetFileName);
            File outFile = new File(destFile);
            OutputStream out = new FileOutputStream(outFile);
            byte[] buff = new byte[1024];
            int read;
            while ((read = assetIn.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            assetIn.close();

            out.close();
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    public boolean fileExists(String filePath){
        boolean result = false;
        File file = new File(filePath);
        if (file.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * 记录最新的结果，延迟一秒后把结果包装成JSON
     *
     * @param currentResult 最新的结果
     */
    public void reportResult(final IdCardInfo currentResult) {
        pendingResult = currentResult;
        // Only type 1 results schedule the delayed step. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one.
        if (1 == pendingResult.getType()) {
            // Because the runnable reads pendingResult after one second, a newer result reported
            // in between replaces the earlier one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String result = pendingResult.getText();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("data", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 判断结果是否与上一次相同
     *
     * @param compairResult 最新的结果
     * @return boolean
     */
    public boolean isSameResult(IdCardInfo compairResult) {
        // First call stores the result and returns false. After that, a match on all five fields
        // returns true and keeps the stored result. A mismatch stores the new one. For example, A
        // then A gives false, true, while A then B gives false, false and stores B. The fields of
        // lastResult must be non-null because equals is called on them.
        if (null == lastResult) {
            lastResult = compairResult;
            return false;
        }
        if (lastResult.cardNumber.equals(compairResult.cardNumber)
                && lastResult.sex.equals(compairResult.sex)
                && lastResult.birthday.equals(compairResult.birthday)
                && lastResult.name.equals(compairResult.name)
                && lastResult.address.equals(compairResult.address)) {
            return true;
        } else {
            lastResult = compairResult;
        }
        return false;
    }

    public Camera.ShutterCallback getShutterCallback() {
        return shutterCallback;
    }

    /**
     * Has the single View parameter that an android:onClick handler requires.
     * handleScanResult(null) only resets the inactivity timer. The picture is taken only while a
     * preview handler exists.
     */
    public void OnShotBtnClick(View v) {
        Toast.makeText(this, "Button clicked!", Toast.LENGTH_SHORT).show();
        handleScanResult(null);
        playBeepAndVibrate();
        if (handler != null) {
            handler.takePicture();
        }
    }

    private class InitOcrTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Chooses both the zh.traineddata asset to copy and the language passed to
         * TessBaseAPI.init.
         */
        private String language = "zh";

        @Override
        protected void onPostExecute(Boolean result) {
            showInitError(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return initTessData(params);
        }

        protected Boolean initTessData(Void... params) {
            int enabled = CidOcrProcess.initOcr(IdCardOcrCaptureActivity.this);
            // Any native init value other than 1 fails the task before Tesseract is created.
            if (1 != enabled){
                return false;
            }

            // Files go to cacheDir/tess/tessdata/zh.traineddata. TessBaseAPI.init takes the
            // directory that contains tessdata.
            String language_dir = getApplicationContext().getCacheDir().getAbsolutePath() + "/tess/";
            tessBaseApi = new TessBaseAPI();
            try {
                InputStream oc = getAssets().open(language + ".traineddata");
                File td = new File(language_dir + "tessdata/"
                        + language + ".traineddata");

                // Copied only when absent, so an existing cached file is reused as is.
                if (!td.exists()) {
                    td.getParentFile().mkdirs();
                    FileOutputStream os = new FileOutputStream(td);
                    byte[] buffer = new byte[2048];
                    int read;
                    while ((read = oc.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.close();
                }
                oc.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result is treated the same as false by showInitError.
                return null;
            }
            return tessBaseApi.init(language_dir, language);
        }

        protected void showInitError(Boolean result) {
            // Shows a cancelable error dialog for both a null and a false result.
            if (result == null || !result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IdCardOcrCaptureActivity.this);
                builder.setTitle("初始化身份证识别功能失败!\n");
                builder.setMessage("找不到库文件或者APK签名不合法！");
                builder.setCancelable(true);
                builder.create().show();
            }
        }
    }

    private void initOcrEngine() {
        InitOcrTask initOcrTask = new InitOcrTask();
        initOcrTask.execute();
    }

    /**
     * Returns null until the background initialization has assigned the instance.
     */
    public TessBaseAPI getTessBaseApi() {
        return tessBaseApi;
    }
}
