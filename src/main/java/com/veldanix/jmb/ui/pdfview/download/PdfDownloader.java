/*
 * Downloads one file at a time from a URL into a local file, showing the percent done in an
 * optional on-screen layout and in a notification view, and sends the outcome as a Message to the
 * caller's Handler. The singleton holds the request fields and the running DownloadTask. download
 * fills those fields and starts the task on the thread pool, and the task sets downloadTask back
 * to null when it ends so the next call can start. A result arrives as what 200 with the saved
 * path, 500 with a failure text, or 1000 with the expected path after a cancel.
 */
package com.veldanix.jmb.ui.pdfview.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncTaskX;
import com.veldanix.jmb.framework.asyncquery.HttpConnectionFactory;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

/* Downloads a file to external storage (or the app's files directory)
and reports the result to a Handler. */
public class PdfDownloader {
    private final String TAG = "FileDownloadManager";
    /**
     * Created lazily by getInstance, and the private constructor keeps the application context.
     */
    private static PdfDownloader instance;
    private Context context;

    private String fileName;
    /**
     * Replaces the default download folder when it is not empty, and is also used to build the
     * path reported on cancel.
     */
    private String saveDir;
    private DownloadTask downloadTask;
    private Handler handler;
    /**
     * Set by cancel and read by the copy loop on the background thread; download clears it.
     */
    private boolean isCancelled = false;

    private TextView progressText;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized PdfDownloader getInstance() {
        if (instance == null) {
            instance = new PdfDownloader();
        }
        return instance;
    }

    private PdfDownloader() {
        context = AppDroid.getInstance().getApplicationContext();
    }

    public void download(String url, Handler handler, String fileName) {
        download(url, handler, fileName, null, null, false);
    }

    public void download(String url, Handler handler, String fileName, String saveDir, LinearLayout progressLayout, boolean isSaveOutside) {
        // An empty URL is ignored, and so is any call while downloadTask is set, which means the
        // null check below always holds.
        if (StringUtils.isEmpty(url) || downloadTask != null)
            return;
        this.handler = handler;
        this.fileName = fileName;
        this.progressLayout = progressLayout;
        // A new download starts with the cancel flag cleared.
        this.isCancelled = false;
        this.saveDir = saveDir;

        // While a task is running, further calls are ignored and the fields stay as they are.
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Does nothing when no task is running. The flag is set before cancelDownload so that the
        // copy loop sees it at its next chunk.
        if (downloadTask != null) {
            isCancelled = true;
            downloadTask.cancelDownload();
        }
    }

    /**
     * Runs one transfer: onPreExecute prepares the target file, the progress views and the
     * notification; doInBackground copies the stream; and onPostExecute or cancelDownload reports
     * to the handler.
     */
    private class DownloadTask extends AsyncTaskX<String, Integer, Boolean> {
        private File outputFile;

        private int iconIndex;
        private int progress;
        /**
         * Four frames, which the timer cycles through with iconIndex going from 0 to 3.
         */
        int[] icons = new int[]{R.drawable.upgrade_icon0, R.drawable.upgrade_icon1, R.drawable.upgrade_icon2, R.drawable.upgrade_icon3};
        private NotificationManager notificationManager;
        private Notification notification;
        /**
         * Created with the task, and cancelled in finish or in onPostExecute.
         */
        private Timer timer = new Timer();
        /**
         * Guards notification.contentView and progress, which both the timer thread and
         * updateProgress touch.
         */
        private Object lock = new Object();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final Context context = AppDroid.getInstance().getApplicationContext();
            if (Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED)) {
                // With storage mounted, the default folder is jmb/download under
                // FileUtils.getExternalDir(), replaced by saveDir when one is set; missing folders
                // are created.
                File tempDir = new File(FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download/");
                if (!TextUtils.isEmpty(saveDir)) {
                    tempDir = new File(saveDir);
                }
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                outputFile = new File(tempDir, fileName);
                try {
                    // An existing file of the same name is deleted, or else an empty one is
                    // created. The stream opened later creates or truncates the file either way.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    } else {
                        outputFile.createNewFile();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            } else {
                // Without mounted storage, the target is fileName in the app's files directory.
                outputFile = new File(AppDroid.getInstance().getFilesDir(), fileName);
                try {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    } else {
                        outputFile.createNewFile();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            //初始化进度条
            if(progressLayout != null) {
                progressText = (TextView) progressLayout.findViewById(R.id.progressbar_text);
                progressBar = (ProgressBar) progressLayout.findViewById(R.id.progressbar);
                progressText.setText("0%");
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setIndeterminate(false);
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification starts at frame 0 with the update_now text, and when tapped it
            // opens ReadPdfActivity in a new task.
            notification = new Notification(icons[iconIndex], context.getResources().getString(R.string.update_now), System.currentTimeMillis());
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.update_progress_view);
            notification.contentView.setTextViewText(R.id.progressbar_text, "0%");
            notification.contentView.setProgressBar(R.id.progressbar, 100, 0, false);
            Intent notificationIntent = new Intent(context, ReadPdfActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = contentIntent;
            // After 1 second, and then every 500 ms, advances iconIndex through 0, 1, 2, 3, 0 and
            // rebuilds the notification view from the latest progress.
            timer.schedule(new TimerTask() {
                public void run() {
                    iconIndex++;
                    if (iconIndex > 3) {
                        iconIndex = 0;
                    }
                    synchronized (lock) {
                        notification.icon = icons[iconIndex];
                        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.update_progress_view);
                        notification.contentView.setTextViewText(R.id.progressbar_text, progress + "%");
                        notification.contentView.setProgressBar(R.id.progressbar, 100, progress, false);
                    }
                }
            }, 1000, 500);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns false at once on any status other than 200. Any exception other than a
            // handshake failure is logged and also yields false.
            InputStream input = null;
            FileOutputStream output = null;
            boolean result = false;
            try {
                HttpURLConnection connection = HttpConnectionFactory.getInstance()
                        .openConnection(params[0]);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                long contentLength = connection.getContentLength();

                input = connection.getInputStream();
                byte[] bytes = new byte[2048];
                int len = 0;
                int total = 0;
                // Under a /data/data path, the stream comes from openFileOutput, which writes
                // fileName into the app's private files directory; otherwise the file is opened
                // directly.
                if (outputFile.getAbsolutePath().startsWith("/data/data")) {
                    output = AppDroid.getInstance().getApplicationContext()
                            .openFileOutput(fileName, Context.MODE_PRIVATE);
                } else {
                    output = new FileOutputStream(outputFile);
                }
                // Reads up to 2048 bytes per pass. The cancel check runs before each write, so no
                // chunk read after a cancel reaches the file.
                while ((len = input.read(bytes)) != -1) {
                    // Checks both the task's own cancellation and the shared flag, which cancel()
                    // sets.
                    if (isCancelled() || isCancelled) {
                        // Cancelled: drop the partially written file
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                        if (outputFile.exists()) {
                            outputFile.getAbsoluteFile().delete();
                            System.gc();
                        }
                        return false;
                    }
                    total += len;
                    // Multiplying by 100L makes the product a long, so large totals do not
                    // overflow int: 51,200 of 204,800 bytes gives 5,120,000 / 204,800 = 25.
                    publishProgress((int) (total * 100L / contentLength));
                    output.write(bytes, 0, len);
                    output.flush();
                }
                result = true;
            } catch (SSLHandshakeException sslhe) {
                sslhe.printStackTrace();
                // A TLS handshake failure triggers exactly one more attempt over a new connection,
                // and that attempt's result becomes this call's result.
                result = retryDownload(params);
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                try {
                    if (result == true) {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } else {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }
            }
            return result;
        }

        /**
         * Repeats the transfer from the start with the same URL and target, rewriting the file
         * from byte zero. A handshake failure here is only printed, so there is no third attempt.
         */
        private boolean retryDownload(String[] params) {
            InputStream input = null;
            FileOutputStream output = null;
            boolean result = false;
            try {
                HttpURLConnection connection = HttpConnectionFactory.getInstance()
                        .openConnection(params[0]);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                long contentLength = connection.getContentLength();

                input = connection.getInputStream();
                byte[] bytes = new byte[2048];
                int len = 0;
                int total = 0;
                if (outputFile.getAbsolutePath().startsWith("/data/data")) {
                    output = AppDroid.getInstance().getApplicationContext()
                            .openFileOutput(fileName, Context.MODE_PRIVATE);
                } else {
                    output = new FileOutputStream(outputFile);
                }
                while ((len = input.read(bytes)) != -1) {
                    // The same cancel check as in the first attempt, so cancel also stops a retry.
                    if (isCancelled() || isCancelled) {
                        // Cancelled: drop the partially written file
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                        if (outputFile.exists()) {
                            outputFile.getAbsoluteFile().delete();
                            System.gc();
                        }
                        return false;
                    }
                    total += len;
                    publishProgress((int) (total * 100L / contentLength));
                    output.write(bytes, 0, len);
                    output.flush();
                }
                result = true;
            }catch (SSLHandshakeException sslhe) {
                sslhe.printStackTrace();
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                try {
                    if (result == true) {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    }else {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Called from onProgressUpdate. It stores the percent under the lock so the timer's next
         * rebuild shows the same value, and it updates the on-screen bar when a layout was given.
         */
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            synchronized (lock) {
                notification.contentView = new RemoteViews(context.getPackageName(), R.layout.update_progress_view);
                this.progress = progress[0];
                notification.contentView.setTextViewText(R.id.progressbar_text, progress[0] + "%");
                notification.contentView.setProgressBar(R.id.progressbar, 100, progress[0], false);
                if(progressLayout != null){
                    progressText.setText(progress[0] + "%");
                    progressBar.setProgress(progress[0]);
                }

            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            // A cancelled task reports through finish, the same path that cancelDownload uses.
            finish(result);
        }

        /**
         * Clears downloadTask so that download can start again, removes notification id 0, stops
         * the timer, and sends 200 with the saved path or 1000 with saveDir/fileName.
         */
        protected void finish(Boolean result) {
            downloadTask = null;
            notificationManager.cancel(0);
            timer.cancel();
            Message msg = new Message();
            if (result == true) {
                msg.what = 200;
                msg.obj = outputFile.getAbsolutePath();
            } else {
                // Built from saveDir rather than from outputFile, so it names the requested folder
                // even when the file went to the default folder or the internal one.
                File file = new File(saveDir + "/" + fileName);
                msg.what = 1000;
                msg.obj = file.getAbsolutePath();
            }
            handler.sendMessage(msg);
        }

        /**
         * 取消下载
         */
        public void cancelDownload() {
            // Called from cancel after the shared flag is set, and the background loop then stops
            // on its own at the next chunk.
            downloadTask = null;
            notificationManager.cancel(0);
            // Reports code 1000 and the expected path to the handler at once, before the loop has
            // seen the cancel flag.
            finish(false);
            timer.cancel();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            downloadTask = null;
            timer.cancel();
            notificationManager.cancel(0);
            Message msg = new Message();
            if (result == true) {
                msg.what = 200;
                msg.obj = outputFile.getAbsolutePath();
            } else {
                msg.what = 500;
                msg.obj = "文件下载失败, 请稍后尝试";
            }
            handler.sendMessage(msg);
        }
    }
}
