/*
 * Shows one image full screen, taken from the "paths" intent extra. Paths ending in "gif" (any
 * case) are shown in a GifView from a cached copy under gifDir. If no copy exists yet,
 * GifDownloadTask fetches it first on the thread pool. All other paths go through the Universal
 * Image Loader into photoView, which is wrapped by a PhotoViewAttacher that is refreshed after
 * loading. onCreate must bind the views before loadImage runs, because loadImage and its callbacks
 * use gifView, photoView and progressBar.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncTaskX;
import com.veldanix.jmb.framework.asyncquery.HttpConnectionFactory;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.view.photoview.PhotoViewAttacher;
import com.veldanix.jmb.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;

public class PhotoShowActivity extends BasicActivity implements
        View.OnClickListener {

    /**
     * Tag passed to Logger for every error logged here and in the download task.
     */
    private final String logTag = "PhotoShowActivity";

    /**
     * Made visible only for gif paths; photoView is hidden in that case.
     */
    private GifView gifView;

    private ImageView photoView;

    /**
     * Hidden once a load completes, fails, or finds the gif already cached.
     */
    private ProgressBar progressBar;
    /**
     * Shared loader instance; the display options are built per call in loadImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayOptions;
    /**
     * Set from the intent in loadImage; it is the source of both the suffix check and the cached
     * gif file name.
     */
    private String imagePath;


    // 存放gif图片的目录
    private String gifDir = FileUtils.getExternalDir().getAbsolutePath()
            + "/jmb/gif/";

    /**
     * Order matters: initViews binds the fields that loadImage dereferences, so swapping those two
     * calls would fail on null views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        initViews();
        loadImage();
        initListeners();
    }

    /**
     * Left empty; view binding is done by the private initViews instead.
     */
    @Override
    protected void initView() {

    }

    private void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    /**
     * Chooses between the gif path and the bitmap path by the file suffix. It also moves gifDir to
     * the app's internal files directory when external storage is not mounted.
     */
    private void loadImage() {
        // An empty or missing value makes the method return after the attacher is built, so
        // nothing is shown and the progress bar is left as it was.
        imagePath = getIntent().getExtras().getString("paths");

        // Caches in memory and on disk, scales exactly to the view, decodes as ARGB_8888 and fades
        // in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // 读取sd卡
        // SD 卡是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 不存在，存放在data目录下
            gifDir = getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/doctor/gif/";
        }

        // Declared final so the anonymous loading listener can call update() on it after the
        // bitmap arrives or loading fails.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // 判断是否为gif图片
        String suffix = imagePath
                .substring(imagePath.lastIndexOf(".") + 1);
        if ("gif".equalsIgnoreCase(suffix)) {
            gifView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            String gifPath = gifDir
                    + imagePath
                    .substring(imagePath.lastIndexOf("/") + 1);
            // An existing file is reused with no network access; only a missing one triggers the
            // download.
            if (!new File(gifPath).exists()) {
                // 本地没有gif图片，下载显示
                new GifDownloadTask(gifView).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
            } else {
                // Nothing is downloading here, so the bar is hidden before the movie is set.
                progressBar.setVisibility(View.GONE);
                gifView.setMovieResourcePath(gifPath);
            }
        } else {
            // The tap listener is installed but does nothing on a tap.
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });
            imageLoader.displayImage(imagePath, photoView,
                    displayOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                 Bitmap bitmap) {
                            super.onLoadingComplete(arg0, arg1, bitmap);
                            progressBar.setVisibility(View.GONE);
                            attacher.update();
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                 FailReason arg2) {
                            super.onLoadingFailed(arg0, arg1, arg2);
                            String message = null;
                            // Maps the failure type to a string resource; a type not listed leaves
                            // message null when it reaches the dialog.
                            switch (arg2.getType()) {
                                case IO_ERROR:
                                    message = getResources().getString(
                                            R.string.net_work_bad);
                                    break;
                                case DECODING_ERROR:
                                    message = getResources()
                                            .getString(
                                                    R.string.image_can_not_be_decoded);

                                    break;
                                case NETWORK_DENIED:
                                    message = getResources()
                                            .getString(
                                                    R.string.downloads_denied);

                                    break;
                                case OUT_OF_MEMORY:
                                    message = getResources()
                                            .getString(
                                                    R.string.out_of_memory_error);

                                    break;
                                case UNKNOWN:
                                    message = getResources().getString(
                                            R.string.un_know_error);
                                    break;

                                default:
                                    break;
                            }
                            showLongMessageDialog(message);
                            // Refreshes the attacher even on failure, then hides the bar.
                            attacher.update();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            super.onLoadingStarted(arg0, arg1);
                            // The bar is shown only while the loader is fetching or decoding.
                            progressBar.setVisibility(View.VISIBLE);
                        }

                    });

        }
    }

    private void initViews() {
        gifView = (GifView) findViewById(R.id.gif_view);
        photoView = (ImageView) findViewById(R.id.photo_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Only the back view is registered, and it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads one gif URL into gifDir, publishing percent progress. The result is true only when
     * the whole stream was read. onResultReady then shows the file, or reports a network error.
     */
    private class GifDownloadTask extends AsyncTaskX<String, Integer, Boolean> {

        /**
         * Stored in doInBackground and read back in onResultReady to rebuild the same cached path.
         */
        private String sourcePath;
        /**
         * Holds the view passed to the constructor, hiding the activity's field of the same name.
         */
        private GifView gifView;

        public GifDownloadTask(GifView gifView) {
            this.gifView = gifView;
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first parameter is used; loadImage passes exactly one URL.
            sourcePath = params[0];
            File file = new File(gifDir);
            // 读取sd卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在
                if (!file.exists()) {//如果不存在
                    file.mkdirs();//创建文件夹
                }
                // Uses the same last-segment naming as loadImage, so the cache lookup there finds
                // this file.
                String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
                file = new File(file, fileName);
                // An existing file is marked for deletion at VM exit, otherwise an empty file is
                // created. Failures here are only logged, and the download still proceeds.
                try {
                    //如果文件存在则在退出时删除
                    if (file.exists()) {
                        file.deleteOnExit();
                    } else {
                        //创建文件
                        file.createNewFile();
                    }

                } catch (Exception e1) {
                    Logger.e(logTag, e1);
                }
                FileOutputStream fos = null;
                InputStream is = null;
                try {

                    int currentLength = 0;//当前下载的长度
                    HttpConnectionFactory connectionFactory = HttpConnectionFactory.getInstance();
                    HttpURLConnection connection = connectionFactory.openConnection(params[0]);
                    // Only HTTP 200 counts; any other code deletes the empty file and yields
                    // false.
                    if (connection.getResponseCode() == 200) {//返回代码是200时

                        // The header-reported size, used only as the divisor for the progress
                        // percentage.
                        long totalLength = connection.getContentLength();//要下载的总长度

                        // 开始下载
                        is = connection.getInputStream();
                        byte buffer[] = new byte[2 * 1024];
                        int len = 0;
                        fos = new FileOutputStream(file);
                        while (true) {

                            // End of stream means success; the finally block still closes both
                            // streams after this return.
                            if ((len = is.read(buffer)) == -1) {
                                return true;
                            }
                            // Cancellation is checked after each read. The partial file is deleted
                            // and the loop breaks, which ends at the final return false.
                            if (this.isCancelled()) {
                                is.close();
                                // 如果该任务已经关闭且未下载完毕，那么就需要删除该文件
                                if (file.exists()) {
                                    file.delete();
                                }
                                break;
                            } else {
                                currentLength += len;
                                // Example: with totalLength 10240, after two 2048-byte reads
                                // currentLength is 4096, so 4096*100/10240 = 40.
                                int percent = (int) ((currentLength * 100) / totalLength);
                                publishProgress(percent);

                                // Each chunk is flushed right after it is written, so the file on
                                // disk tracks the bytes read so far.
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }
                        }
                    } else {
                        // 返回码不是200，删除之前创建的空文件
                        if (file.exists()) {
                            file.delete();
                        }
                        return false;
                    }

                } catch (SSLHandshakeException e) {
                    e.printStackTrace();
                    return downloadGifFallback(params[0]);

                } catch (Exception e) {
                    Logger.e(logTag, e);
                    // 下载失败，删除未下载完毕的文件
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    // Closing errors are logged and do not change the result already chosen.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        Logger.e(logTag, e);
                    }
                }
            } else {
                // Without mounted storage, nothing is downloaded and the task ends with false.
                showLongMessageDialog(
                        "存储设备异常，请检查");
            }
            return false;
        }

        // SSL 握手失败后再下载一次
        private boolean downloadGifFallback(String url) {
            // Repeats the same download once with the same naming and checks. It returns true only
            // after reading to end of stream. Cancellation, a non-200 code or an exception all
            // reach the delete below, which removes the file, and then return false.
            this.sourcePath = url;
            File file = new File(gifDir);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                file = new File(file, fileName);
                try {
                    if (file.exists()) {
                        file.deleteOnExit();
                    } else {
                        file.createNewFile();
                    }
                } catch (Exception e1) {
                    Logger.e(logTag, e1);
                }

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    int currentLength = 0;
                    HttpConnectionFactory connectionFactory = HttpConnectionFactory.getInstance();
                    HttpURLConnection connection = connectionFactory.openConnection(url);
                    if (connection.getResponseCode() == 200) {
                        long totalLength = connection.getContentLength();
                        is = connection.getInputStream();
                        byte buffer[] = new byte[2 * 1024];
                        int len = 0;
                        fos = new FileOutputStream(file);
                        while (true) {
                            if ((len = is.read(buffer)) == -1) {
                                return true;
                            }
                            if (this.isCancelled()) {
                                is.close();
                                if (file.exists()) {
                                    file.delete();
                                }
                                break;
                            } else {
                                currentLength += len;
                                int percent = (int) ((currentLength * 100) / totalLength);
                                publishProgress(percent);
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }
                        }
                    }
                } catch (SSLHandshakeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.e(logTag, e);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        Logger.e(logTag, e);
                    }
                }
                // Reached only when the read loop did not return true, so any partial or empty
                // file is removed.
                if (file.exists()) {
                    file.delete();
                }
            } else {
                // Same storage check as doInBackground, with the same dialog and false result.
                showLongMessageDialog("存储设备异常，请检查");
                return false;
            }
            return false;
        }

        @Override
        protected void onResultReady(Boolean result) {
            super.onResultReady(result);
            // A false result hides the progress bar and tells the user the download failed.
            if (!result) {
                progressBar.setVisibility(View.GONE);
                showLongMessageDialog(getResources().getString(R.string.net_work_bad));
            } else {
                progressBar.setVisibility(View.GONE);
                // Rebuilds the path from sourcePath exactly as loadImage does, so both places must
                // keep the same naming rule.
                String gifPath = gifDir
                        + sourcePath
                        .substring(sourcePath
                                .lastIndexOf("/") + 1);
                gifView.setMovieResourcePath(gifPath);
            }
        }
    }
}
