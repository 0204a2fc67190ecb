package com.aldelin.sgcp.bean;

import androidx.fragment.app.Fragment;

/**
 * 功能模块：名称、图标、打开的界面（由模块 XML 读入）
 */
public class Moudle {
	private String name;
	private String path;
	private int iconRes;
	private Class<?> mClass;
	private Fragment moudle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public Class<?> getmClass() {
		return mClass;
	}

	public void setClass(Class<?> mClass) {
		this.mClass = mClass;
	}

	public Fragment getMoudle() {
		return moudle;
	}
}
