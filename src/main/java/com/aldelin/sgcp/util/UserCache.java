/*
 * Keeps the signed-in user and the application context in static fields, and persists accounts and
 * login history. saveAccount and loadAccount serialize the user to an ACCOUNT file in the private
 * files directory. The last login name and a list of relogin entries go through ObjectFileCache
 * into its FOLDER_GLOBAL subfolder. setContext must be called before saveAccount, loadAccount or
 * loginOut, all of which use sContext. loginOut deletes only top-level files, so the FOLDER_GLOBAL
 * history survives a logout.
 */
package com.aldelin.sgcp.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.voip.MsgPushUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UserCache {
	private static final String ACCOUNT = "ACCOUNT";
	private static final String GLOBAL_LAST_LOGIN_NAME = "GLOBAL_LAST_LOGIN_NAME";
	private static final String USER_RELOGIN_INFO = "USER_RELOGIN_INFO";
	private static User sUserInfo;

	public static boolean isMainTaskLaunching() {
		return mainTaskLaunching;
	}

	public static void setMainTaskLaunching(boolean mainTaskLaunching) {
		UserCache.mainTaskLaunching = mainTaskLaunching;
	}

	private static boolean mainTaskLaunching;

	public static User getAccount() {
		return sUserInfo;
	}

	public static void setAccount(User user) {
		sUserInfo = user;
	}

	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	public static void setContext(Context context) {
		// Only the application context is kept, so this static field does not hold on to a
		// short-lived component such as an Activity.
		sContext = context.getApplicationContext();
	}

	public static boolean checkLogin() {
		if (sUserInfo == null) {
			return false;
		}
		// A user counts as logged in only with a non-negative id and a non-empty access token.
		if (sUserInfo.getId() < 0 || TextUtils.isEmpty(sUserInfo.getAccessToken())) {
			return false;
		}
		return true;
	}

	/**
	 * 保存用户帐号信息到磁盘文件中
	 * 
	 * @param account
	 */
	public static void saveAccount(User account) {
		// Any previous file is removed first. Write failures are only printed, so the account may
		// be missing on the next load.
		File oldAccountFile = new File(sContext.getFilesDir(), ACCOUNT);
		if (oldAccountFile.exists()) {
			oldAccountFile.delete();
		}
		try {
			ObjectOutputStream stream = new ObjectOutputStream(sContext.openFileOutput(ACCOUNT, Context.MODE_PRIVATE));
			try {
				stream.writeObject(account);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static User loadAccount() {
		// account缓存到磁盘中
		User account = null;
		File accountFile = new File(sContext.getFilesDir(), ACCOUNT);
		if (accountFile.exists()) {
			try {
				FileInputStream in = sContext.openFileInput(ACCOUNT);
				try {
					account = (User) new ObjectInputStream(in).readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns an empty User instead of null when the file is missing or cannot be read.
		if (account == null) {
			account = new User();
		}
		return account;
	}

	public static void removeAccount(Context context) {
		File filesDir = context.getFilesDir();
		String[] files = filesDir.list();
		for (String name : files) {
			File file = new File(filesDir, name);
			// Subdirectories such as FOLDER_GLOBAL are skipped, so only top-level files, including
			// ACCOUNT, are deleted.
			if (file.exists() && !file.isDirectory()) {
				file.delete();
			}

		}
	}

	public static void loginOut() {
		removeAccount(sContext);
		MsgPushUtils.destroyVoIP();
		sUserInfo = new User();
		NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static void saveLastLoginName(Context context, String name) {
		new ObjectFileCache<String>().saveGlobal(context, name, GLOBAL_LAST_LOGIN_NAME);
	}

	public static String loadLastLoginName(Context context) {
		String name = new ObjectFileCache<String>().loadGlobal(context, GLOBAL_LAST_LOGIN_NAME);
		if (null == name)
			name = "";
		return name;
	}

	public static void saveReloginInfo(Context context, String info) {
		ObjectFileCache<String> cache = new ObjectFileCache<String>();
		ArrayList<String> infoList = cache.loadGlobalList(context, USER_RELOGIN_INFO);
		if (null != infoList) {
			for (int i = 0; i < infoList.size(); i++) {
				// Equal entries are removed, and i is stepped back so that the element shifting
				// into slot i is checked too. info is then appended, so it ends up last exactly
				// once: [a, b, a] plus a gives [b, a].
				if (!TextUtils.isEmpty(infoList.get(i)) && infoList.get(i).equals(info)) {
					infoList.remove(i);
					i--;
				}
			}
			infoList.add(info);
			cache.saveGlobal(context, infoList, USER_RELOGIN_INFO);
		}
	}

	public static String loadReloginInfo(Context context, String name) {
		String info = "";
		ObjectFileCache<String> cache = new ObjectFileCache<String>();
		ArrayList<String> infos = cache.loadGlobalList(context, USER_RELOGIN_INFO);
		for (String tmp : infos) {
			// The stored entry returned is the one equal to name, so the result is either name
			// itself or an empty string.
			if (tmp.equals(name)) {
				info = tmp;
				break;
			}
		}
		return info;
	}

	public static String[] loadAllReloginInfo(Context context) {
		ObjectFileCache<String> cache = new ObjectFileCache<String>();
		ArrayList<String> infosList = cache.loadGlobalList(context, USER_RELOGIN_INFO);
		// Entries keep their stored order, in which saveReloginInfo leaves the most recently saved
		// entry last; a missing file gives an empty array.
		String[] infos = new String[infosList.size()];
		for (int i = 0; i < infosList.size(); i++) {
			infos[i] = infosList.get(i);
		}
		return infos;
	}

}
