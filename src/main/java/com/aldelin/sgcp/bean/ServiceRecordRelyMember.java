package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 服务记录的一名服务成员（服务团队的成员）
 */
public class ServiceRecordRelyMember implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long memberId;
	private String memberName;
	private Long teamId;

	public Long getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public Long getTeamId() {
		return teamId;
	}
}
