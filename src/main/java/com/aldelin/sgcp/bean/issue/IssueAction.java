/*
 * Describes one issue action whose identity under equals is its mobileCode alone.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

public class IssueAction implements Serializable {
	/**
	 * Of these fields, only mobileCode has a setter.
	 */
	private int cent = 0;
	private int code = 0;
	private String desc = null;
	private boolean increase = false;
	private String mobileCode = null;

	public IssueAction() {
	}

	/**
	 * Matches the same instance, a String equal to mobileCode, or another action with the same
	 * non-null mobileCode. With code "A", action.equals("A") is true. When mobileCode is null,
	 * only the same instance matches.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof String && ((String) object).equals(mobileCode)) {
			return true;
		}
		if (object instanceof IssueAction
				&& ((IssueAction) object).getMobileCode() != null
				&& ((IssueAction) object).getMobileCode().equals(mobileCode)) {
			return true;
		} else {
			return false;
		}
	}

	public int getCent() {
		return cent;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public boolean isIncrease() {
		return increase;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

}
