/*
 * Holds a user's profile details, admin flag, grid organization, joint permission code and access
 * token on top of BaseDomain. Each value is read and written through plain accessors with no
 * validation, so a new caller that needs checks must add them itself.
 */
package com.aldelin.sgcp.bean;

public class User extends BaseDomain{

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false, so a user is not an admin unless setAdmin(true) is called.
	 */
	private boolean isAdmin=false;
	private String mobile;
	private String name;
	private String userName;
	private String homePhone;
	private String workPhone;
	private String workCompany;
	// 联合权限标识码
	private String jointCode;
	// 网格组织机构对象信息
	private Organization organization;
	/**返回请求头*/
	private String accessToken = "";
	private String headerUrl;




	/**
	 * 获取用户头像url
	 * @return
     */
	public String getHeaderUrl() {
		return headerUrl;
	}

	/**
	 * 设置用户头像url
	 * @param headerUrl
     */
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	/**
	 * Starts as the empty string rather than null, so callers can put it into a request header
	 * without a null check until someone passes null to setAccessToken.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public String getJointCode() {
		return jointCode;
	}

	/**
	 * Returns the Organization reference as stored, so changes made through it affect this user.
	 */
	public Organization getOrganization() {
		return organization;
	}

	public boolean isAdmin() {
		return isAdmin;
	}
	public String getMobile() {
		return mobile;
	}
	public String getName() {
		return name;
	}
	public String getUserName() {
		return userName;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public String getWorkPhone() {
		return workPhone;
	}
	public String getWorkCompany() {
		return workCompany;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setJointCode(String jointCode) {
		this.jointCode = jointCode;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * The parameter is named admin while the field is isAdmin, and the pair isAdmin/setAdmin forms
	 * the JavaBeans property admin.
	 */
	public void setAdmin(boolean admin) {
		this.isAdmin = admin;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}
	public void setWorkCompany(String workCompany) {
		this.workCompany = workCompany;
	}

}
