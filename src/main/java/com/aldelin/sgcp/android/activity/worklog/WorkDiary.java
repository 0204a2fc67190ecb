package com.aldelin.sgcp.android.activity.worklog;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.PropertyDictSimple;

/**
 * 工作日志：日志种类（字典"日志种类"）、工作时间、地点、内容与工作人员
 */
public class WorkDiary extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private PropertyDictSimple diaryType;
	private String workTime;
	private String workPlace;
	private String workContent;
	private String workUserName;

	public PropertyDictSimple getDiaryType() {
		return diaryType;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public String getWorkContent() {
		return workContent;
	}

	public String getWorkUserName() {
		return workUserName;
	}
}
