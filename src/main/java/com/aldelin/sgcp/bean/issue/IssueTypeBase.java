package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件所属的类型
 */
public class IssueTypeBase implements Serializable {
	private static final long serialVersionUID = 1L;
}
