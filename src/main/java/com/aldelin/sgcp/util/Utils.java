package com.aldelin.sgcp.util;

import android.view.View;

/**
 * 界面常用工具，委托给 ToastUtil
 */
public class Utils {

	public static void showToast(int resId, boolean longTime) {
		ToastUtil.showToast(resId, longTime);
	}

	public static void setupView(View view) {
		ToastUtil.adaptView(view);
	}

	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static Integer[] getScreenSize() {
		return ToastUtil.getScreenSize();
	}

	public static int getStatusBarHeight() {
		return ToastUtil.getStatusBarHeight();
	}

	public static int getActionBarHeight() {
		return ToastUtil.getActionBarHeight();
	}

	public static int getDrawableId(String name) {
		return ToastUtil.getDrawableId(name);
	}
}
