package com.aldelin.sgcp.util.form.controls.checkbox;

/**
 * 复选框（CheckBox或SettingCheckView）状态变化时回调，label为字段的标签
 */
public interface OnCheckStatusChangedListener {
	<T> void apply(T view, String label);
}
