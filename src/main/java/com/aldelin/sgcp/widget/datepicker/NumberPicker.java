package com.aldelin.sgcp.widget.datepicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字选择器：上下按钮在 [min, max] 间循环加减，中间的输入框可直接输入，后面跟一个单位标签（年、月、日）。
 * 值被用户改变时回调 OnValueChangedListener，并带上输入框。
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangedListener {
		void onValueChanged(NumberPicker picker, int oldVal, int newVal, EditText input);
	}

	private final EditText input;
	private final TextView label;
	private int minValue = 0;
	private int maxValue = 0;
	private int value = 0;
	private String[] displayedValues;
	private OnValueChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		Button up = new Button(context);
		up.setText("+");
		addView(up);
		LinearLayout middle = new LinearLayout(context);
		middle.setGravity(Gravity.CENTER_VERTICAL);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setGravity(Gravity.CENTER);
		middle.addView(input);
		label = new TextView(context);
		middle.addView(label);
		addView(middle);
		Button down = new Button(context);
		down.setText("-");
		addView(down);
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(value >= maxValue ? minValue : value + 1);
			}
		});
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(value <= minValue ? maxValue : value - 1);
			}
		});
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				try {
					changeValue(Math.max(minValue, Math.min(maxValue, Integer.parseInt(v.getText().toString()))));
				} catch (NumberFormatException e) {
					showValue();
				}
				return false;
			}
		});
	}

	private void changeValue(int newVal) {
		int oldVal = value;
		setValue(newVal);
		if (oldVal != value && listener != null) {
			listener.onValueChanged(this, oldVal, value, input);
		}
	}

	private void showValue() {
		input.setText(displayedValues != null && value - minValue < displayedValues.length
				? displayedValues[value - minValue] : String.valueOf(value));
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		input.setInputType(displayedValues == null ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NULL);
		showValue();
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (maxValue < minValue) {
			maxValue = minValue;
		}
		setValue(value);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (minValue > maxValue) {
			minValue = maxValue;
		}
		setValue(value);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getValue() {
		return value;
	}

	/**
	 * 设置当前值（超出范围时取边界），不回调监听
	 */
	public void setValue(int value) {
		this.value = Math.max(minValue, Math.min(maxValue, value));
		showValue();
	}
}
