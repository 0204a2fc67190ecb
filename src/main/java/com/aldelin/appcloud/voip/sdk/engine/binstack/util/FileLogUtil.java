/*
 * Appends timestamped messages to a per-day log file in a TqVoip/Log folder on external storage,
 * but only after setEnableFileLog(true), since logging starts off. The file name comes from
 * today's date, so each day writes to a new file, and delete() removes only today's file. write
 * builds the entry, creates folders and file as needed, appends, then closes the writer, printing
 * any IOException instead of throwing it.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogUtil {
    private static final String PATH = Environment.getExternalStorageDirectory()
            .toString() + File.separator;

    private static final String DATEFORMAT = "yyyy-MM-dd";

    private static boolean EnableFileLog = false;

    /**
     * SimpleDateFormat holds mutable state while formatting, so each thread gets its own instance
     * for the day part of the file name.
     */
    private static ThreadLocal<SimpleDateFormat> threaddate = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATEFORMAT);
        }
    };

    /**
     * Builds a new formatter on every call, giving second precision in the device's default time
     * zone.
     */
    public static String data_Format(long time) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate = new Date(time);
        return mSimpleDateFormat.format(mDate);
    }

    public static void delete() {
        String file_path = PATH + "TqVoip" + File.separator + "Log" + File.separator + getDateString() + ".log";
        File file = new File(file_path);
        // Creates the TqVoip/Log folders if they are absent, even though this method only removes
        // a file.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
    }

    private static String getDateString() {
        return threaddate.get().format(new Date(System.currentTimeMillis()));
    }

    public static void setEnableFileLog(boolean enableFileLog) {
        EnableFileLog = enableFileLog;
    }

    public static void write(String message) {
        // Messages are dropped silently while file logging is off.
        if (EnableFileLog == false) {
            return;
        }
        FileWriter mFileWriter = null;
        try {
            // Each entry starts with a newline and reads as "[yyyy-MM-dd HH:mm:ss][message]".
            StringBuffer sb = new StringBuffer();
            sb.append("\n");
            sb.append("[").append(data_Format(System.currentTimeMillis()))
                    .append("]");
            sb.append("[").append(message).append("]");
            String file_path = PATH + "TqVoip" + File.separator + "Log" + File.separator + getDateString() + ".log";
            File mFile = new File(file_path);
            mFile.getParentFile().mkdirs();
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            // Append mode keeps the day's earlier entries; the writer is opened and closed on
            // every call.
            mFileWriter = new FileWriter(mFile, true);
            mFileWriter.append(sb);
            mFileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
