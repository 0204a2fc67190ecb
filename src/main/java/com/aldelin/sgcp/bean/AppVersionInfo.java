package com.aldelin.sgcp.bean;

/**
 * app_version_get 返回的版本信息（VersionWrapp.repData）
 */
public class AppVersionInfo {

	private boolean showUpdate;
	private boolean mustUpdate;
	private String updateLog;
	private String downloadUrl;

	public boolean isShowUpdate() {
		return showUpdate;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
