package com.aldelin.sgcp.bean;

public class Organization extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private String orgName;
	private String orgInternalCode;
	private String initial;
	private PropertyDict orgLevel;

	public Organization() {
	}

	public Organization(Long id) {
		setId(id);
	}

	public void setId(long id) {
		setId(Long.valueOf(id));
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgInternalCode() {
		return orgInternalCode;
	}

	public void setOrgInternalCode(String orgInternalCode) {
		this.orgInternalCode = orgInternalCode;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public PropertyDict getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(PropertyDict orgLevel) {
		this.orgLevel = orgLevel;
	}
}
