/*
 * Holds one phone-book contact of a user as plain strings: the name and its initials, the contact
 * id, the avatar path and image name, the login status and the mobile number.
 */
package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.BaseDomain;

//获取用户电话薄联系人信息bean
public class ContactMobileManage extends BaseDomain{

	/**
	 * Fixed serialization version id; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	//联系人姓名 首字母缩写
	private String firstZm;
	//联系人ID
	private String fromUserId;
	//联系人头像路径
	private String headerUrl;
	//联系人头像
	private String imgName;
	//联系人登录状态
	private String loginStatus;
	//联系人手机
	private String mobileNumber;
	//联系人姓名
	private String name;
	public String getFirstZm() {
		return firstZm;
	}
	public String getFromUserId() {
		return fromUserId;
	}
	public String getHeaderUrl() {
		return headerUrl;
	}
	public String getImgName() {
		return imgName;
	}
	/**
	 * Stored as free text; no set of allowed login status values is checked here.
	 */
	public String getLoginStatus() {
		return loginStatus;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public String getName() {
		return name;
	}
	public void setFirstZm(String firstZm) {
		this.firstZm = firstZm;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
