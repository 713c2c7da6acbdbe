/*
 * Sends log messages to logcat and, for warnings and errors, also to a file through LogWriter. The
 * priority-based log method is the single path; the short-named wrappers fix a priority and append
 * a throwable's stack trace when one is given. Output is filtered twice: logLevel gates
 * everything, then isLoggableToFile gates file output, which also needs mounted external storage
 * and granted storage read and write permissions. The permission result is cached in a static
 * flag, and the writer is started lazily on the first message that reaches it.
 */
package com.veldanix.jmb.framework.logging;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.utils.DeviceUtils;
import com.veldanix.jmb.utils.FileUtils;

public final class Logger {

    /**
     * Built once when the class initializes, so the AppDroid instance must already exist by the
     * first use of Logger.
     */
    public static final String LOG_DIR = FileUtils.getExternalDir().getAbsolutePath() + "/" + DeviceUtils.getAppName(AppDroid.getInstance().getApplicationContext()) + "/log/";
    /**
     * LOG_SUFFIX is declared below but is a compile-time constant, so its value ".log" is already
     * in place here.
     */
    public static final String LOG_FILE = LOG_DIR + DeviceUtils.getAppName(AppDroid.getInstance().getApplicationContext()) + "_v" + DeviceUtils.getVersionCode(AppDroid.getInstance().getApplicationContext()) + Logger.LOG_SUFFIX;
    public static final String LOG_SUFFIX = ".log";

    /**
     * 1024 * 1024 = 1,048,576 bytes, one mebibyte.
     */
    public static final long MAX_FILE_SIZE = 1024 * 1024;

    public static final String TAG = "Logger";
    public static final int DEFAULT_LEVEL_INFO = android.util.Log.INFO;

    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Starts false and is set true only when both storage permissions are granted.
     */
    private static boolean hasStoragePermission;

    static {
        /*
         * Prepare for that there may be some module want to call logger,
         * before any log printing,
         * initialize "logLevel" first.
         */
        logLevel = VERBOSE;
    }

    /**
     * Level lower then logLevel will not be displayed
     */
    private static int logLevel;

    private Logger() {
        // Both READ and WRITE external storage must be granted for file output to be allowed.
        hasStoragePermission = ContextCompat.checkSelfPermission(AppDroid.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppDroid.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns logcat's result from Log.println, or 0 when the priority is filtered out by
     * logLevel.
     */
    public static int log(int priority, String tag, String msg) {
        if (isLoggable(priority)) {
            // Print to logcat first
            int rv = android.util.Log.println(priority, tag, msg);
            // Then print to file
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Logcat output has already happened, so only the file copy is skipped when
                // storage is not mounted.
                Log.w(TAG, "SD Card is unavailable.");
                return rv;
            }
            // Starts the writer on demand; startWriter is synchronized so concurrent first calls
            // go through it one at a time.
            if (!LogWriter.getInstance().isStarted()) {
                startWriter();
            }
            // Rechecked only while false, so a permission granted after startup is picked up; once
            // true it is never checked again.
            if (isLoggableToFile(priority) && !hasStoragePermission) {
                hasStoragePermission = ContextCompat.checkSelfPermission(AppDroid.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(AppDroid.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            if (isLoggableToFile(priority) && hasStoragePermission) {
                long threadId = Thread.currentThread().getId();
                // Takes the method name at a fixed depth of the current stack, so the name
                // recorded depends on how many calls sit between the caller and this line.
                String cls = Thread.currentThread().getStackTrace()[4].getMethodName();
                LogWriter.getInstance().write(getLevelName(priority), tag, msg, threadId, cls);
            }
            return rv;
        }
        return 0;
    }

    public static int v(String tag, String msg) {
        return log(VERBOSE, tag, msg);
    }

    public static int v(String tag, String msg, Throwable e) {
        // The message and the stack trace are joined by a newline into one logcat entry.
        return log(VERBOSE, tag, msg + '\n' + stackTraceOf(e));
    }

    public static int d(String tag, String msg) {
        return log(DEBUG, tag, msg);
    }

    public static int d(String tag, String msg, Throwable e) {
        return log(DEBUG, tag, msg + '\n' + stackTraceOf(e));
    }

    public static int i(String tag, String msg) {
        return log(INFO, tag, msg);
    }

    public static int i(String tag, String msg, Throwable e) {
        return log(INFO, tag, msg + '\n' + stackTraceOf(e));
    }

    public static int w(String tag, String msg) {
        return log(WARN, tag, msg);
    }

    public static int w(String tag, String msg, Throwable e) {
        return log(WARN, tag, msg + '\n' + stackTraceOf(e));
    }

    public static int w(String tag, Throwable e) {
        return log(WARN, tag, stackTraceOf(e));
    }

    public static int e(String tag, String msg) {
        return log(ERROR, tag, msg);
    }

    public static int e(String tag, Throwable e) {
        return log(ERROR, tag, stackTraceOf(e));
    }

    public static int e(String tag, String msg, Throwable e) {
        return log(ERROR, tag, msg + '\n' + stackTraceOf(e));
    }

    public static int debug(String tag, String msg) {
        return log(DEBUG, tag, msg);
    }

    public static int log(String tag, String msg) {
        return log(INFO, tag, msg);
    }

    public static int error(String tag, String msg) {
        return log(ERROR, tag, msg);
    }

    public static int error(String tag, Throwable e) {
        return log(ERROR, tag, stackTraceOf(e));
    }

    public static int logException(String tag, Throwable e) {
        return log(ERROR, tag, stackTraceOf(e));
    }

    public static String stackTraceOf(Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }

    public static boolean isLoggable(int priority) {
        // Android priorities run VERBOSE=2 to ERROR=6; with logLevel at VERBOSE (2), a DEBUG (3)
        // message passes since 3 >= 2.
        return priority >= logLevel;
    }

    /**
     * Start the logger, means the {@link LogWriter#start()} will be called for preparation of writing logs.
     */
    public static synchronized void startWriter() {
        LogWriter.getInstance().start();
    }

    /**
     * Stop the logger, means the {@link LogWriter#stop()} will be called for preparation of ending the writing of logs.
     */
    public static synchronized void stopWriter() {
        LogWriter.getInstance().stop();
    }

    public static boolean isLoggableToFile(int level) {
        // Only WARN (5) and ERROR (6) reach the file; for example INFO (4) fails 4 >= 5 and goes
        // to logcat only.
        return level >= WARN;
    }

    private static String getLevelName(int level) {
        // Every level is written to the file under the same name "Deb".
        String levelName = "Deb";
        return levelName;
    }
}
