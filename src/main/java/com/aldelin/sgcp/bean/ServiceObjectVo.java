package com.aldelin.sgcp.bean;

/**
 * 服务对象：人员（name、idCardNo）、房屋（houseAddress）或场所（locationName），objectType 是 BaseInfoTables 的子类型键
 */
public class ServiceObjectVo extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private Long objectId;
	private String objectType;
	private String name;
	private String idCardNo;
	private String houseAddress;
	private String locationName;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public String getLocationName() {
		return locationName;
	}
}
