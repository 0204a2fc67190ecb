/*
 * Holds one file attached to a people log: its display name, file type, stored URL and the owning
 * log's id, read and written through plain accessors.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.BaseDomain;

public class PeopleLogAttachFiles extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private String fileActualUrl;
	private String fileName;
	private String fileType;
	/**
	 * The owning log is referenced by id alone, not by a PeopleLog object.
	 */
	private Long peopleLogId;

	public String getFileActualUrl() {
		return fileActualUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public Long getPeopleLogId() {
		return peopleLogId;
	}

	public void setFileActualUrl(String fileActualUrl) {
		this.fileActualUrl = fileActualUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setPeopleLogId(Long peopleLogId) {
		this.peopleLogId = peopleLogId;
	}
}
