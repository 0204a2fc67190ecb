package com.aldelin.sgcp.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 界面上的附件：本地文件（filePath）或服务器上的附件（id、fileActualUrl）
 */
public class AttachFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fileName;
	private String filePath;
	private String fileActualUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileActualUrl() {
		return fileActualUrl;
	}

	public void setFileActualUrl(String fileActualUrl) {
		this.fileActualUrl = fileActualUrl;
	}

	/**
	 * 以本地文件填充：文件名与路径
	 */
	public void setAttachFileByFile(File file) {
		fileName = file.getName();
		filePath = file.getPath();
	}

	public File convertToFile() {
		return new File(filePath);
	}
}
