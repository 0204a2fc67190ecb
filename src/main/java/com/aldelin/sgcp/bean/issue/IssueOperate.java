package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 可执行的办理操作：操作码与名称
 */
public class IssueOperate implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
