package com.aldelin.sgcp.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "sgcp";

	public static void logError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
