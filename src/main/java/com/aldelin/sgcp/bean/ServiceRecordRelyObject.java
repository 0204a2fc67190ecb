package com.aldelin.sgcp.bean;

/**
 * 服务记录的一个服务对象：对象的id、名称和类型（BaseInfoTables的子类型键）
 */
public class ServiceRecordRelyObject extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private Long objectId;
	private String objectName;
	private String objectType;

	public Long getObjectId() {
		return objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getObjectType() {
		return objectType;
	}
}
