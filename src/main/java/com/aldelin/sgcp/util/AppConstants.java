package com.aldelin.sgcp.util;

/**
 * 应用常量
 */
public class AppConstants {
	/** 通讯录头像的存放目录 */
	public static final String CONTACTS_TAG = StoragePaths.IMAGE_CACHE_DIR + "contacts/";
}
