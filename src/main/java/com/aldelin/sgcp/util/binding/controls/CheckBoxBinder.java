/*
 * Binds a form field to a CheckBox or a SettingCheckView. It reads the field's value from the
 * FormBinder, sets the initial checked state, records the value as a request parameter, and then
 * keeps that parameter in step with later toggles. A view tag of the form "a-b" replaces the plain
 * "true"/"false" strings with those two custom values: a for checked and b for unchecked. Both
 * branches call the binder's check-status listener once at bind time and again on every toggle.
 * Toggles are tracked only when the field key is not blank.
 */
package com.aldelin.sgcp.util.binding.controls;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.annotation.TypeList;
import com.aldelin.sgcp.util.form.ControlBinder;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.SettingCheckView.OnCheckListener;

@TypeList(type = "checkbox")
public class CheckBoxBinder implements ControlBinder {
	@Override
	public void bind(final AttrParser.FieldInfo field, View controlTarget, Object arg,
			final FormBinder binder) {

		final Object data = binder.getData(field, false);
		if (controlTarget instanceof CheckBox) {

			final CheckBox checkBox = (CheckBox) controlTarget;
			final String[] options = getTagOptions(checkBox);
			// tag 形如“选中值-未选中值”时，按这两个值取值
			if (options != null) {
				if (data == null) {
					checkBox.setChecked(false);
					// With custom options but no data, no parameter is recorded here; one is added
					// only after the user toggles the box.
					NullConsumer.consume("CheckBox has a custom boolean but no data source found, please set a default value");
				} else {
					// Example: with tag "Y-N", data "Y" checks the box, while "N" or any other
					// value such as "maybe" unchecks it, yet the raw data is still sent as the
					// parameter.
					if (data.toString().equals(options[0])) {
						checkBox.setChecked(true);
					} else if (data.toString().equals(options[1])) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(false);
					}
					addRequestParam(field.key, String.valueOf(data), binder);
				}

			} else if (data != null && (data.toString().equals("true") || data.toString().equals("false"))) {
				// Only the exact lowercase strings "true" and "false" reach this line.
				checkBox.setChecked(Boolean.valueOf(data.toString()));
				addRequestParam(field.key, String.valueOf(data), binder);
			} else if (data == null) {
				// With no data and no custom tag, the control's existing checked state becomes the
				// initial parameter; non-boolean data without a tag changes neither the state nor
				// the parameter.
				addRequestParam(field.key, String.valueOf(checkBox.isChecked()), binder);
			}
			AttrParser.applyAttributes(field, controlTarget, data);
			if (binder.getOnCheckStatusChangedListener() != null) {
				binder.getOnCheckStatusChangedListener().apply(checkBox, field.label);
			}
			// A blank key gets no change listener, so toggles reach neither the request parameters
			// nor the status listener.
			if (field.key.trim().length() != 0) {
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (options != null) {
							if (isChecked) {// 选中
								// Checked sends the first tag part and unchecked sends the second,
								// so with tag "Y-N" an uncheck sends "N".
								addRequestParam(field.key, options[0], binder);
							} else { // 取消选中
								addRequestParam(field.key, options[1], binder);
							}
						} else {
							addRequestParam(field.key, String.valueOf(isChecked), binder);
						}
						if (binder.getOnCheckStatusChangedListener() != null)
							binder.getOnCheckStatusChangedListener().apply(checkBox, field.label);
					}
				});
			}
		} else if (controlTarget instanceof SettingCheckView) {
			// Mirrors the CheckBox branch, but uses SettingCheckView's own setter and its
			// OnCheckListener, whose value arrives as a Boolean.
			final SettingCheckView settingView = (SettingCheckView) controlTarget;
			final String[] options = getTagOptions(settingView);
			if (options != null) {
				if (data == null) {
					settingView.setChecked(false);
					NullConsumer.consume("CheckBox has a custom boolean but no data source found, please set a default value");
				} else {
					if (data.toString().equals(options[0])) {
						settingView.setChecked(true);
					} else if (data.toString().equals(options[1])) {
						settingView.setChecked(false);
					} else {
						settingView.setChecked(false);
					}
					addRequestParam(field.key, String.valueOf(data), binder);
				}

			} else if (data != null && (data.toString().equals("true") || data.toString().equals("false"))) {
				settingView.setChecked(Boolean.valueOf(data.toString()));
				addRequestParam(field.key, String.valueOf(data), binder);
			} else if (data == null) {
				addRequestParam(field.key, String.valueOf(settingView.isChecked()), binder);
			}
			AttrParser.applyAttributes(field, controlTarget, data);
			if (binder.getOnCheckStatusChangedListener() != null) {
				binder.getOnCheckStatusChangedListener().apply(settingView, field.label);
			}
			if (field.key.trim().length() != 0) {
				settingView.setOnCheckEvent(new OnCheckListener() {

					@Override
					public void onCheckChanged(View view, Boolean val) {
						if (options != null) {
							if (val) {// 选中
								addRequestParam(field.key, options[0], binder);
							} else { // 取消选中
								addRequestParam(field.key, options[1], binder);
							}
						} else {
							addRequestParam(field.key, String.valueOf(val), binder);
						}
						if (binder.getOnCheckStatusChangedListener() != null)
							binder.getOnCheckStatusChangedListener().apply(settingView, field.label);
					}
				});
			}

		}
	}

	/**
	 * The pair is dropped when either the key or the value is empty; with tag "-N", for example,
	 * checking produces an empty value that is not sent.
	 */
	public void addRequestParam(String key, String value, FormBinder binder) {
		if (ToastUtil.isNotEmpty(key) && ToastUtil.isNotEmpty(value)) {
			binder.addRequestParameter(key, value);
		}
	}

	/**
	 * Splits the tag on '-' and accepts it only when there are exactly two parts: "Y-N" gives
	 * {"Y","N"}, while "on", "a-b-c" or "Y-" (whose trailing empty part split drops) give null and
	 * plain boolean mode.
	 */
	private String[] getTagOptions(View view) {
		if (view.getTag() != null) {
			String[] options = view.getTag().toString().split("-");
			if (options.length == 2) {
				return options;
			}
		}
		return null;
	}

	public static interface ValueCallback {
		public <T> void apply(T newValue, String viewPosition);
	}
}
