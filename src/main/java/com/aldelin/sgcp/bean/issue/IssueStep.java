package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

/**
 * 事件的办理步骤
 */
public class IssueStep extends BaseDomain {
	private static final long serialVersionUID = 1L;
}
