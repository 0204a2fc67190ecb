/*
 * Pairs one grading row's Android widgets, a type Button plus value and reason EditText fields,
 * with the log and organization ids the row belongs to. Only widget references are stored, so
 * reading the entered text or the chosen type goes through those widgets, and each reference is
 * null until its setter runs.
 */
package com.aldelin.sgcp.bean.issue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class GradeItemVO {
	private View contentView;
	private Button mGradeType;
	private EditText mGradeValue;
	private EditText mGradeReason;
	private String logId;
	private String orgId;

	public View getContentView() {
		return contentView;
	}

	public String getLogId() {
		return logId;
	}

	public String getOrgId() {
		return orgId;
	}

	public EditText getmGradeReason() {
		return mGradeReason;
	}

	public Button getmGradeType() {
		return mGradeType;
	}

	public EditText getmGradeValue() {
		return mGradeValue;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setmGradeReason(EditText mGradeReason) {
		this.mGradeReason = mGradeReason;
	}

	public void setmGradeType(Button mGradeType) {
		this.mGradeType = mGradeType;
	}

	public void setmGradeValue(EditText mGradeValue) {
		this.mGradeValue = mGradeValue;

	}
}
