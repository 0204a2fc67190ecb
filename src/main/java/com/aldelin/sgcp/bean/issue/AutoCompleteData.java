package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 自动完成/可选项：显示名 label、取值 value，以及服务团队 id 与说明
 */
public class AutoCompleteData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private String value;
	private String teamId;
	private String desc;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
