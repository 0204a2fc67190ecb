package com.aldelin.sgcp.bean;

/**
 * 事件分类统计：矛盾纠纷、治安隐患、民生服务各自的待办数与协助处理数
 */
public class NewIssueStatistic {
	private int contractTodo;
	private int contractDone;
	private int securityTodo;
	private int securityDone;
	private int peopleliveTodo;
	private int peopleliveDone;

	public int getContractTodo() {
		return contractTodo;
	}

	public int getContractDone() {
		return contractDone;
	}

	public int getSecurityTodo() {
		return securityTodo;
	}

	public int getSecurityDone() {
		return securityDone;
	}

	public int getPeopleliveTodo() {
		return peopleliveTodo;
	}

	public int getPeopleliveDone() {
		return peopleliveDone;
	}
}
