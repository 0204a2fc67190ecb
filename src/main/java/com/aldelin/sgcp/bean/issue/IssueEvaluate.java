/*
 * An evaluation record tied to one Issue, holding a type, content text and time. Issue and
 * IssueListItem each declare their own nested IssueEvaluate, and inside those classes the name
 * resolves to the nested class, not this one.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

import java.util.Date;

/**
 * 事件评价
 */
public class IssueEvaluate extends BaseDomain {

	private Issue issue;
	// 事件评价
	private Integer evaluateType;
	// 评价内容
	private String evaluateContent;
	// 评价时间
	private Date evaluateTime;

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public Date getEvaluateTime() {
		return evaluateTime;
	}

	public Integer getEvaluateType() {
		return evaluateType;
	}

	public Issue getIssue() {
		return issue;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public void setEvaluateTime(Date evaluateTime) {
		this.evaluateTime = evaluateTime;
	}

	public void setEvaluateType(Integer evaluateType) {
		this.evaluateType = evaluateType;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

}
