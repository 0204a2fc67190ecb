/*
 * Extends IssueBase with the people and places tied to an issue, a free-text personnel field, its
 * handling log entries and an evaluation, all stored as references behind getters and setters.
 */
package com.aldelin.sgcp.bean.issue;

import java.util.List;

public class Issue extends IssueBase {
	private static final long serialVersionUID = 1L;

	private List<IssueRelateObject> involvedPersons;

	private List<IssueRelateObject> involvedPlaces;

	/**
	 * Inside this class the simple name IssueEvaluate resolves to the nested Issue.IssueEvaluate
	 * below, not the package-level IssueEvaluate. This field is also package-private, unlike the
	 * others.
	 */
	IssueEvaluate issueEvaluate;
	/**
	 * 涉及人员
	 */
	private String involvedPersonnel;

	private List<IssueLogNew> issueDealLogs;

	public String getInvolvedPersonnel() {
		return involvedPersonnel;
	}

	public List<IssueRelateObject> getInvolvedPersons() {
		return involvedPersons;
	}

	public List<IssueRelateObject> getInvolvedPlaces() {
		return involvedPlaces;
	}

	public List<IssueLogNew> getIssueDealLogs() {
		return issueDealLogs;
	}

	public IssueEvaluate getIssueEvaluate() {
		return issueEvaluate;
	}

	public void setInvolvedPersonnel(String involvedPersonnel) {
		this.involvedPersonnel = involvedPersonnel;
	}

	public void setInvolvedPersons(List<IssueRelateObject> involvedPersons) {
		this.involvedPersons = involvedPersons;
	}

	public void setInvolvedPlaces(List<IssueRelateObject> involvedPlaces) {
		this.involvedPlaces = involvedPlaces;
	}

	public void setIssueDealLogs(List<IssueLogNew> issueDealLogs) {
		this.issueDealLogs = issueDealLogs;
	}

	public void setIssueEvaluate(IssueEvaluate issueEvaluate) {
		this.issueEvaluate = issueEvaluate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Here the time is a String and the type is a long that defaults to 0, unlike the
	 * package-level IssueEvaluate, which uses Date and Integer.
	 */
	public static class IssueEvaluate {
		public String evaluateContent;// 评价内容
		public String evaluateTime;// 评价时间
		public long evaluateType;// 评价类型
	}
}
