/*
 * Builds fixed path strings once at class load. The root is "/udisk/tq_storage/" when the external
 * storage state is MEDIA_REMOVED, otherwise the external storage directory plus "/tq_storage/".
 * Each subpath ends in "/", and nothing here creates the directories.
 */
package com.aldelin.sgcp.util;

import android.os.Environment;

public class StoragePaths {
	public static final String ROOT_DIR = (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ? "/udisk"
					: Environment.getExternalStorageDirectory())
					+ "/tq_storage/";
	public static final String IMAGE_CACHE_DIR = ROOT_DIR + "cache/images/";
	public static final String FILE_CACHE_DIR = ROOT_DIR + "cache/file/";
	public static final String RECORDING_CACHE_DIR = ROOT_DIR + "cache/recording/";
	public static final String ATTACHMENT_IMAGE_DIR = ROOT_DIR + "attachments/images/";
	
}
