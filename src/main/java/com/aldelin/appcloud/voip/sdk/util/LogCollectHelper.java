/*
 * Appends timestamped log lines to a daily file under tq_storage/logs on external storage, writing
 * on a background thread. saveLog stamps the text on the caller's thread and queues a
 * LogCollectTask. The executor never has more than one thread, so tasks run one at a time in
 * submission order and lines keep their call order. Each task opens that day's file in append mode
 * and returns without writing when external storage isn't mounted.
 */
package com.aldelin.appcloud.voip.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogCollectHelper {
    private static final class SingletonHolder {
        private final static LogCollectHelper INSTANCE = new LogCollectHelper();
    }

    /**
     * Both paths are fixed once, when the class loads.
     */
    private static String LOG_SDCARD_PATH= Environment.getExternalStorageDirectory().getPath();
    private static String LOG_STORAGE_PATH = LOG_SDCARD_PATH + File.separator + "tq_storage" + File.separator + "logs" + File.separator;

    public static String getDateTimeString(long milliseconds, String sdfPattern) {
        Date date = new Date(milliseconds);
        // A new SimpleDateFormat is made on every call, because instances must not be shared
        // between threads, and this runs on both caller and worker threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(sdfPattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static LogCollectHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static String getNowDateString() {
        return getDateTimeString(System.currentTimeMillis(),"yyyyMMdd");
    }

    public static String getNowDateTimeString() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * The date comes from when the task runs, not when saveLog was called, so a line stamped just
     * before midnight can land in the next day's file.
     */
    public static String makeFilename() {
        return new StringBuilder().append("log_").append(getNowDateString()).append(".log").toString();
    }

    /**
     * With no core threads, a pool maximum of one and an unbounded queue, one worker starts when a
     * task arrives and none is running. Further tasks wait in the queue, and the worker ends after
     * five idle minutes.
     */
    private final Executor executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.MINUTES, new LinkedBlockingQueue(), (r) -> {
        Thread thread = new Thread(r, "LogCollectHelper");
        thread.setDaemon(false);
        return thread;
    });

    public void saveLog(String level, String log) {
        // Null or empty text is dropped, and level is not written. Example: "hello" is written as
        // hello===<yyyy-MM-dd HH:mm:ss> followed by CRLF.
        if(TextUtils.isEmpty(log)) return;
        String nowDateTimeString = getNowDateTimeString();
        this.executor.execute(new LogCollectTask(log + "===" + nowDateTimeString + "\r\n"));
    }

    public void saveLog(String log) {
        this.saveLog(null, log);
    }

    static class LogCollectTask implements Runnable {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private final String logContent;

        LogCollectTask(String logContent) {
            this.logContent = logContent;
        }

        @Override
        public void run() {
            try {
                // If storage is not mounted, the line is lost and nothing is retried.
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                File storageDirectory = new File(LOG_STORAGE_PATH);
                if(!storageDirectory.exists()) {
                    // The mkdirs result isn't checked. A failure surfaces as the FileWriter
                    // exception below, which is printed, and the line is dropped.
                    storageDirectory.mkdirs();
                }
                File logfile = new File(storageDirectory, makeFilename());
                // true opens in append mode, so each task adds one line to the day's file.
                try(FileWriter fileWriter = new FileWriter(logfile, true)) {
                    fileWriter.write(this.logContent);
                    fileWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
