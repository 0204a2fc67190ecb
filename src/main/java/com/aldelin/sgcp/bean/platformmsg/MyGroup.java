/*
 * Holds a user-owned contact group: its name, a remark, the owning User and a list of Contacter
 * members, exposed through plain accessors.
 */
package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.User;

import java.util.List;

public class MyGroup extends BaseDomain {

	private static final long serialVersionUID = -1016248851263488112L;

	private String myGroup_name;// 组名称

	private String myGroup_remark;// 备注

	private User owner;// 分组所属

	/**
	 * No access modifier, so classes in this package can read and replace the list directly,
	 * bypassing the setter. The getter returns this same list reference.
	 */
	List<Contacter> singleContacters;

	/**
	 * The underscored field names give the bean property names myGroup_name and myGroup_remark,
	 * which any code that maps properties by name must match.
	 */
	public String getMyGroup_name() {
		return myGroup_name;
	}

	public String getMyGroup_remark() {
		return myGroup_remark;
	}

	public User getOwner() {
		return owner;
	}

	public List<Contacter> getSingleContacters() {
		return singleContacters;
	}

	public void setMyGroup_name(String myGroupName) {
		this.myGroup_name = myGroupName;
	}

	public void setMyGroup_remark(String myGroupRemark) {
		this.myGroup_remark = myGroupRemark;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public void setSingleContacters(List<Contacter> singleContacters) {
		this.singleContacters = singleContacters;
	}

}
