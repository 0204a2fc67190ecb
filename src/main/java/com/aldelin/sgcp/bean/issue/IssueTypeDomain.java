package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件类型所属的大类（1 矛盾纠纷，2 治安隐患，3 民生服务，5 双联户）
 */
public class IssueTypeDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
