/*
 * Extends IssueBase with extra fields: action and method strings, a numeric deal code, a key id,
 * the log entries, an IssueNew and a list of MainParties. It adds only getters and setters, so the
 * inherited fields and these new ones are set and read independently.
 */
package com.aldelin.sgcp.bean.issue;

import java.util.List;

/**
 * 事件走向
 */
public class IssueCheck extends IssueBase {
	private static final long serialVersionUID = 1L;
	private String action;

	/**
	 * dealCode and keyId are primitive longs and read as 0 until set.
	 */
	private long dealCode;

	private List<IssueLogNew> issueLogs;
	private IssueNew issueNew;
	private long keyId;

	private List<MainParties> mainPartieList;
	private String method;

	public String getAction() {
		return action;
	}

	public long getDealCode() {
		return dealCode;
	}

	public List<IssueLogNew> getIssueLogs() {
		return issueLogs;
	}

	public IssueNew getIssueNew() {
		return issueNew;
	}

	public long getKeyId() {
		return keyId;
	}

	public List<MainParties> getMainPartieList() {
		return mainPartieList;
	}

	public String getMethod() {
		return method;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setDealCode(long dealCode) {
		this.dealCode = dealCode;
	}

	public void setIssueLogs(List<IssueLogNew> issueLogs) {
		this.issueLogs = issueLogs;
	}

	public void setIssueNew(IssueNew issueNew) {
		this.issueNew = issueNew;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public void setMainPartieList(List<MainParties> mainPartieList) {
		this.mainPartieList = mainPartieList;
	}

	public void setMethod(String method) {
		this.method = method;
	}

}
