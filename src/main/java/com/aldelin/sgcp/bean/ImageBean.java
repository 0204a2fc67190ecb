package com.aldelin.sgcp.bean;

/**
 * 相册文件夹：名称与首张图片路径
 */
public class ImageBean {

	private String folderName;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
