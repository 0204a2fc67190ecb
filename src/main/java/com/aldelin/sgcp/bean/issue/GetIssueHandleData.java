/*
 * Carries what is needed to act on an issue: the allowed IssueOperate entries in canDoList, a key
 * id, one IssueLogNew operation, and, grouped in the inner IssueHandleKind, the organizations that
 * can be targeted. Every member is a plain getter or setter over a stored reference, so lists stay
 * shared with whoever set them and every field is null until set.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.Organization;

import java.io.Serializable;
import java.util.List;

public class GetIssueHandleData implements Serializable {

	private IssueHandleKind targetOrgs;
	private List<IssueOperate> canDoList;
	private Long keyId;
	private IssueLogNew operation;

	public List<IssueOperate> getCanDoList() {
		return canDoList;
	}

	public Long getKeyId() {
		return keyId;
	}

	public IssueLogNew getOperation() {
		return operation;
	}

	public IssueHandleKind getTargetOrgs() {
		return targetOrgs;
	}

	public void setCanDoList(List<IssueOperate> canDoList) {
		this.canDoList = canDoList;
	}

	public void setKeyId(Long keyId) {
		this.keyId = keyId;
	}

	public void setOperation(IssueLogNew operation) {
		this.operation = operation;
	}

	public void setTargetOrgs(IssueHandleKind targetOrgs) {
		this.targetOrgs = targetOrgs;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing
	 * GetIssueHandleData and is created as outer.new IssueHandleKind(). Its four organization
	 * lists are set independently, and any of them may be null.
	 */
	public class IssueHandleKind implements Serializable {
		private List<Organization> assignAdmin;
		private List<Organization> assignFun;

		private List<Organization> submitAdmin;
		private List<Organization> submitFun;

		public List<Organization> getAssignAdmin() {
			return assignAdmin;
		}

		public List<Organization> getAssignFun() {
			return assignFun;
		}

		public List<Organization> getSubmitAdmin() {
			return submitAdmin;
		}

		public List<Organization> getSubmitFun() {
			return submitFun;
		}

		public void setAssignAdmin(List<Organization> assignAdmin) {
			this.assignAdmin = assignAdmin;
		}

		public void setAssignFun(List<Organization> assignFun) {
			this.assignFun = assignFun;
		}

		public void setSubmitAdmin(List<Organization> submitAdmin) {
			this.submitAdmin = submitAdmin;
		}

		public void setSubmitFun(List<Organization> submitFun) {
			this.submitFun = submitFun;
		}

	}
}
