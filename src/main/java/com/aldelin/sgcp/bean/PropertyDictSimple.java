package com.aldelin.sgcp.bean;

/**
 * 字典项的简单形式：id、显示名、内部id与类型id
 */
public class PropertyDictSimple extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private int internalId;
	private int typeId;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int internalId) {
		this.internalId = internalId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * 同一id即同一字典项（多选框据此去重）
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PropertyDictSimple && getId() != null && getId().equals(((PropertyDictSimple) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
