package com.aldelin.sgcp.bean;

/**
 * 事件综合统计：新增、结案、协助处理、协助结案、月末遗留、被督办次数、被扣分
 */
public class IssueStatistic {
	private float issueadd;
	private float completed;
	private float assisthandle;
	private float assistclose;
	private float monthlegacy;
	private float supervise;
	private float score;

	public float getIssueadd() {
		return issueadd;
	}

	public float getCompleted() {
		return completed;
	}

	public float getAssisthandle() {
		return assisthandle;
	}

	public float getAssistclose() {
		return assistclose;
	}

	public float getMonthlegacy() {
		return monthlegacy;
	}

	public float getSupervise() {
		return supervise;
	}

	public float getScore() {
		return score;
	}
}
