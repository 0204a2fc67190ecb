package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件涉及的人员或场所
 */
public class IssueRelateObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
