/*
 * An attachment record with a file name and an actual URL, whose equality rests on the id
 * inherited from BaseDomain.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

public class IssueAttachFile extends BaseDomain {

	private String fileName;

	private String fileActualUrl;

	/**
	 * Two files are equal only when both ids are non-null and equal, so files with id 5 match
	 * whatever their names or URLs. A file whose id is null equals nothing but itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (null == obj) {
			return false;
		} else if (!(obj instanceof IssueAttachFile)) {
			return false;
		} else {
			if (!IssueAttachFile.class.isAssignableFrom(obj.getClass())
					&& !obj.getClass().isAssignableFrom(IssueAttachFile.class)) {
				return false;
			} else {
				IssueAttachFile inst = (IssueAttachFile) obj;
				if (null != getId() && null != inst.getId()) {
					return getId().equals(inst.getId());
				} else {
					return false;
				}
			}
		}
	}

	public String getFileActualUrl() {
		return fileActualUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileActualUrl(String fileActualUrl) {
		this.fileActualUrl = fileActualUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
