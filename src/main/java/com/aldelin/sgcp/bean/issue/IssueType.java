package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

/**
 * 事件类型（字典项）
 */
public class IssueType extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String issueTypeName;
	private int indexId;
	private IssueTypeDomain issueTypeDomain;

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public IssueTypeDomain getIssueTypeDomain() {
		return issueTypeDomain;
	}

	public void setIssueTypeDomain(IssueTypeDomain issueTypeDomain) {
		this.issueTypeDomain = issueTypeDomain;
	}
}
