/*
 * Summarizes one issue: serial number, subject, organizations, source, state values, dates and a
 * supervision action. Unlike IssueBase, occurDate is a Date, issueStepId is an int and
 * supervisionState is a primitive long. Values moved between the two types therefore need
 * converting, and a missing supervision state reads as 0. Every member stores or returns values as
 * given.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;

import java.util.Date;

public class IssueListItem extends BaseDomain {

	private static final long serialVersionUID = 1L;
	private String currentOrgDisplayName;
	private long dealState;
	/**
	 * dealTime and occurDate are Date objects kept by reference, so changing a passed-in Date
	 * later also changes this item.
	 */
	private Date dealTime;
	/**
	 * Typed as the inner IssueListItem.IssueEvaluate below, which carries only an id, not the
	 * package-level evaluation class.
	 */
	private IssueEvaluate issueEvaluate;
	private long issueId;
	/**
	 * issueId and issueLogId are distinct primitive ids, and both are 0 until set.
	 */
	private long issueLogId;
	private int issueStepId;
	private String lastOrgDisplayName;
	private Date occurDate;
	private Organization occurOrg;
	/**
	 * An IssueAction, so calling equals on it with a mobile code String matches when the codes are
	 * equal.
	 */
	private IssueAction operateForSupervision;
	private String serialNumber;
	private String sourceMobile;
	private String sourcePerson;
	/**
	 * A bare int like IssueBase's status, defaulting to 0.
	 */
	private int status;
	private String subject;
	private long supervisionState;
	private long urgent;

	public String getCurrentOrgDisplayName() {
		return currentOrgDisplayName;
	}

	public long getDealState() {
		return dealState;
	}

	public Date getDealTime() {
		return dealTime;
	}

	public IssueEvaluate getIssueEvaluate() {
		return issueEvaluate;
	}

	public long getIssueId() {
		return issueId;
	}

	public long getIssueLogId() {
		return issueLogId;
	}

	public int getIssueStepId() {
		return issueStepId;
	}

	public String getLastOrgDisplayName() {
		return lastOrgDisplayName;
	}

	public Date getOccurDate() {
		return occurDate;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public IssueAction getOperateForSupervision() {
		return operateForSupervision;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSourceMobile() {
		return sourceMobile;
	}

	public String getSourcePerson() {
		return sourcePerson;
	}

	public int getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public long getSupervisionState() {
		return supervisionState;
	}

	public long getUrgent() {
		return urgent;
	}

	public void setCurrentOrgDisplayName(String currentOrgDisplayName) {
		this.currentOrgDisplayName = currentOrgDisplayName;
	}

	public void setDealState(long dealState) {
		this.dealState = dealState;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

	public void setIssueEvaluate(IssueEvaluate issueEvaluate) {
		this.issueEvaluate = issueEvaluate;
	}

	public void setIssueId(long issueId) {
		this.issueId = issueId;
	}

	public void setIssueLogId(long issueLogId) {
		this.issueLogId = issueLogId;
	}

	public void setIssueStepId(int issueStepId) {
		this.issueStepId = issueStepId;
	}

	public void setLastOrgDisplayName(String lastOrgDisplayName) {
		this.lastOrgDisplayName = lastOrgDisplayName;
	}

	public void setOccurDate(Date occurDate) {
		this.occurDate = occurDate;
	}

	public void setOccurOrg(Organization occurOrg) {
		this.occurOrg = occurOrg;
	}

	public void setOperateForSupervision(IssueAction operateForSupervision) {
		this.operateForSupervision = operateForSupervision;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSourceMobile(String sourceMobile) {
		this.sourceMobile = sourceMobile;
	}

	public void setSourcePerson(String sourcePerson) {
		this.sourcePerson = sourcePerson;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSupervisionState(long supervisionState) {
		this.supervisionState = supervisionState;
	}

	public void setUrgent(long urgent) {
		this.urgent = urgent;
	}

	/**
	 * Returns this class's own serialVersionUID, which is 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing item, as item.new
	 * IssueEvaluate(). It holds only an int id, which defaults to 0.
	 */
	public class IssueEvaluate {
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}
}
