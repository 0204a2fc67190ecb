/*
 * Stores Java-serialized objects as files in the app's private files directory, inside the
 * FOLDER_GLOBAL subfolder for every public method. saveGlobal writes through saveToFolder.
 * loadGlobal reads back a single object and returns null if the file is absent or unreadable,
 * while loadGlobalList reads an ArrayList and returns an empty list in those cases. T is applied
 * only through unchecked casts, so a file read as the wrong type surfaces as a ClassCastException
 * where the caller uses the result. Errors are printed, not thrown.
 */
package com.aldelin.sgcp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ObjectFileCache<T> {
	/**
	 * 将缓存写入在单独的目录中
	 */
	private void saveToFolder(Context context, Object domain, String cacheName, String folder) {
		// A null context makes the save a silent no-op. An empty folder name writes straight into
		// the files directory; otherwise mkdir creates the single-level subfolder.
		if (context == null) {
			return;
		}
		File settingsFile;
		if (folder.isEmpty()) {
			settingsFile = new File(context.getFilesDir(), cacheName);
		} else {
			File dir = new File(context.getFilesDir(), folder);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdir();
			}
			settingsFile = new File(dir, cacheName);
		}
		// The old file is deleted before writing, so a write that then fails leaves no file, which
		// the loaders treat as absent.
		if (settingsFile.exists()) {
			settingsFile.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(settingsFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(domain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从单独的目录中读取出缓存
	 */
	@SuppressWarnings("unchecked")
	public T loadGlobal(Context context, String cacheName) {
		/* Shared settings are stored in a separate folder. */
		File dir = new File(context.getFilesDir(), "FOLDER_GLOBAL");
		// The folder is created even during a read if it is missing.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}
		File settingsFile = new File(dir, cacheName);
		T ret = null;
		if (settingsFile.exists()) {
			try (FileInputStream fis = new FileInputStream(settingsFile);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				ret = (T) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 将缓存写入在FOLDER_GLOBAL目录中
	 */
	public void saveGlobal(Context context, Object domain, String cacheName) {
		saveToFolder(context, domain, cacheName, "FOLDER_GLOBAL");
	}

	/**
	 * 从指定目录中读取缓存
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<T> loadListFromFolder(Context context, String cacheName, String folder) {
		File settingsFile;
		if (folder.isEmpty()) {
			settingsFile = new File(context.getFilesDir(), cacheName);
		} else {
			File dir = new File(context.getFilesDir(), folder);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdir();
			}
			settingsFile = new File(dir, cacheName);
		}
		ArrayList<T> ret = null;
		if (settingsFile.exists()) {
			try (FileInputStream fis = new FileInputStream(settingsFile);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				ret = (ArrayList<T>) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Never returns null, so callers can iterate the result directly.
		if (ret == null) {
			ret = new ArrayList<T>();
		}
		return ret;
	}

	/**
	 * 取出FOLDER_GLOBAL目录中的全局缓存
	 */
	public ArrayList<T> loadGlobalList(Context context, String cacheName) {
		return loadListFromFolder(context, cacheName, "FOLDER_GLOBAL");
	}

}
