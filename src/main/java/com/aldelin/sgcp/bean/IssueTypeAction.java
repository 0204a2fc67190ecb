package com.aldelin.sgcp.bean;

/**
 * 事件列表的种类：我的待办、已办、已完成，辖区待办、已完成
 */
public enum IssueTypeAction {
	my_needdo_issue, my_done_issue, my_completed_issue, jur_needdo_issue, jur_completed_issue
}
