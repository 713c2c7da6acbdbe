/*
 * Process-wide appender for log lines. Nothing is written until start creates the log directory
 * and sets started, and stop turns writes back into no-ops. Every method synchronizes on the
 * single instance, so the shared SimpleDateFormat, which is not thread-safe, is used by one thread
 * at a time.
 */
package com.veldanix.jmb.framework.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加写入 {@link Logger#LOG_FILE}，文件超过 {@link Logger#MAX_FILE_SIZE} 时改名为 .bak 重新开始
 */
public final class LogWriter {

    private static final LogWriter INSTANCE = new LogWriter();

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private boolean started;

    private LogWriter() {
    }

    public static LogWriter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        File dir = new File(Logger.LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void write(String level, String tag, String msg, long threadId, String method) {
        if (!started) {
            return;
        }
        File file = new File(Logger.LOG_FILE);
        // The size is checked before appending, so the file can exceed the limit by one line. The
        // old .bak is deleted first, so only one backup is ever kept.
        if (file.exists() && file.length() > Logger.MAX_FILE_SIZE) {
            File bak = new File(Logger.LOG_FILE + ".bak");
            bak.delete();
            file.renameTo(bak);
        }
        Writer writer = null;
        try {
            // The file is opened in append mode for each line and closed right after. An I/O
            // failure is reported to logcat and the line is dropped.
            writer = new FileWriter(file, true);
            writer.write(timeFormat.format(new Date()) + " " + level + " [" + threadId + "] "
                    + tag + " " + method + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.w(Logger.TAG, "write log failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
