/*
 * Configures Android date or time picker dialogs through chained setters, shows them, and writes
 * the chosen value back into a caller view. A picked date is formatted and checked against at most
 * one today-relative rule and then against an optional start and end bound. Any failed check
 * empties the text and shows a toast. The result goes first to the onDatePicked hook and then to
 * the caller. mCal carries the default and the last pick between dialogs, and
 * mAllowListenerOnDismiss decides whether a dismiss counts as a cancel.
 */
package com.aldelin.sgcp.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 使用setPickerCaller(EditText)指定一个日期选择器的调用者. 如果这个调用者是TextView或Inputview, <br>
 * 则在选择完成后会直接调用它的setText方法, 如果含有setText(String)方法, 也会通过反射进行调用
 * 
 */
public class DateTimePickerBuilder {

	/**
	 * Seeds each dialog's initial values and receives every pick, so a later dialog opens on the
	 * previously chosen date and time.
	 */
	private Calendar mCal = Calendar.getInstance();
	private Context mContext = null;
	private String mTimeForamt = "yyyy-MM-dd";
	private String mHoursForamt = "HH:mm";
	private View mCaller = null;
	/**
	 * Only one of these today rules is checked per pick, in the order before, after,
	 * today-and-after, today-and-before, only-today, and the first flag that is set wins.
	 */
	private boolean mNotAllowAfterToday = false;
	private boolean mNotAllowBeforeToday = false;
	private boolean mAllowListenerOnDismiss = true;
	private Date mMaxDate;
	private Date mMinDate;
	private boolean mNotAllowTodayAndAfterToday = false;
	private boolean mNotAllowTodayAndBeforeToday = false;
	private boolean mAllowOnlyToday = false;
	/**
	 * Captured once with the current time of day, so the before and after today checks compare
	 * full timestamps rather than days.
	 */
	private Date mToday = new Date(System.currentTimeMillis());
	private Date mStartDate = null;
	private Date mEndDate = null;
	/**
	 * Built once from the default patterns, so a later setTimeFormat does not change how
	 * setMaxDate and setMinDate parse.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat(mTimeForamt + "-"
			+ mHoursForamt);

	public DateTimePickerBuilder(Context context) {
		this.mContext = context;
	}

	/**
	 * TextView and InputView are set directly, and any other view is tried through reflection.
	 */
	private void execSetTextMethod(View pickerCaller, String date) {
		if (pickerCaller == null)
			return;
		if (pickerCaller instanceof TextView) {
			((TextView) pickerCaller).setText(date);
		} else if (pickerCaller instanceof InputView) {
			((InputView) pickerCaller).setText(date);
		} else {
			try {
				// getDeclaredMethod looks only at methods declared on the view's own class, not
				// inherited ones, and a missing or failing method is ignored.
				Method method = pickerCaller.getClass().getDeclaredMethod(
						"setText", String.class);
				method.invoke(pickerCaller, date);
			} catch (Exception err) {
				/*
				 * 当传入的View本身并非TextView或InputView, 也没有提供相关方法时, 就不做任何执行
				 */
				NullConsumer.consume(err);
			}
		}

	}

	/**
	 * 可以选择任意日期
	 */
	public final DateTimePickerBuilder noDateLimit() {
		// Clears only the before and after flags; the today-and-before, today-and-after and
		// only-today flags keep their values.
		this.mNotAllowBeforeToday = false;
		this.mNotAllowAfterToday = false;
		return this;
	}

	/**
	 * 不可以选择今日以后的日期 mNotAllowBeforeToday与mNotAllowAfterToday不可共存
	 */
	public final DateTimePickerBuilder notAllowAfterToday() {
		this.mNotAllowAfterToday = true;
		this.mNotAllowBeforeToday = false;
		return this;
	}

	/**
	 * 仅可以选择今日的日期
	 */
	public final DateTimePickerBuilder notAllowBeforeAndAfterToday() {
		this.mAllowOnlyToday = true;
		return this;
	}

	/**
	 * 不可以选择今日以前的日期 mNotAllowBeforeToday与mNotAllowAfterToday不可共存
	 */
	public final DateTimePickerBuilder notAllowBeforeToday() {
		this.mNotAllowBeforeToday = true;
		this.mNotAllowAfterToday = false;
		return this;
	}

	/**
	 * 不可以选择今日和今日以后的日期 mNotAllowTodayAndBeforeToday与mNotAllowTodayAndAfterToday不可共存
	 * 会覆盖notAllowBeforeToday方法
	 */
	public final DateTimePickerBuilder notAllowTodayAndAfterToday() {
		// Leaves mNotAllowAfterToday as it is, and that flag is checked earlier in the pick
		// handler, so it takes precedence if it was set.
		this.mNotAllowTodayAndAfterToday = true;
		this.mNotAllowBeforeToday = false;
		return this;
	}

	/**
	 * 不可以选择今日和今日以前的日期 mNotAllowTodayAndBeforeToday与mNotAllowTodayAndAfterToday不可共存
	 * 会覆盖notAllowAfterToday方法
	 */
	public final DateTimePickerBuilder notAllowTodayAndBeforeToday() {
		this.mNotAllowTodayAndBeforeToday = true;
		this.mNotAllowAfterToday = false;
		return this;
	}

	/**
	 * Runs when a dialog closes without a pick; only TextView and InputView callers are emptied,
	 * and reflective callers are left as they are.
	 */
	public void onCanceled(View caller) {
		if (caller instanceof TextView)
			((TextView) caller).setText("");
		else if (caller instanceof InputView)
			((InputView) caller).setText("");
	}

	/**
	 * Empty hook for subclasses, called before the caller's text is set and given an empty string
	 * when the pick was rejected.
	 */
	public void onDatePicked(String date, View pickerCaller) {
	}

	/**
	 * @param startDate
	 *            允许的开始时间
	 * @param endDate
	 *            允许的结束时间
	 */
	public final DateTimePickerBuilder setAllowDate(Date startDate, Date endDate) {
		this.mStartDate = startDate;
		this.mEndDate = endDate;
		return this;
	}

	public final DateTimePickerBuilder setDefaultDate(int year, int month,
			int day) {
		// Month is Calendar's zero-based month, so 0 is January, and the time of day in mCal is
		// left as is.
		mCal.set(year, month, day);
		return this;
	}

	public final DateTimePickerBuilder setDefaultDateAndTime(int year,
			int month, int day, int hour, int minute) {
		setDefaultDate(year, month, day);
		return setDefaultTime(hour, minute);
	}

	public final DateTimePickerBuilder setDefaultTime(int hour, int minute) {
		mCal.set(Calendar.HOUR_OF_DAY, hour);
		mCal.set(Calendar.MINUTE, minute);
		return this;
	}

	/**
	 * A string with date and time in the yyyy-MM-dd-HH:mm pattern parses directly, while a date
	 * alone fails and is retried with -00:00 appended, meaning midnight; if both attempts fail,
	 * the previous bound stays.
	 */
	public DateTimePickerBuilder setMaxDate(String maxDate) {
		if (maxDate != null && !maxDate.equals("")) {
			try {
				this.mMaxDate = mFormat.parse(maxDate);
				// Moves the bound 100 seconds past the parsed instant.
				mMaxDate.setTime(mMaxDate.getTime() + (1000 * 100));
			} catch (ParseException e) {
				try {
					maxDate = maxDate + "-00:00";
					this.mMaxDate = mFormat.parse(maxDate);
					mMaxDate.setTime(mMaxDate.getTime() + (1000 * 100));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		return this;
	}

	/**
	 * Same two-step parse as setMaxDate, but without the extra 100 seconds.
	 */
	public DateTimePickerBuilder setMinDate(String minDate) {
		if (minDate != null && !minDate.equals("")) {
			try {
				this.mMinDate = mFormat.parse(minDate);
			} catch (ParseException e) {
				try {
					minDate = minDate + "-00:00";
					this.mMinDate = mFormat.parse(minDate);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		return this;
	}

	public final DateTimePickerBuilder setPickerCaller(View caller) {
		mCaller = caller;
		return this;
	}

	/**
	 * Affects only the text produced by the date dialog and its range messages; the time dialog
	 * always uses HH:mm.
	 */
	public final DateTimePickerBuilder setTimeFormat(String timeFormat) {
		this.mTimeForamt = timeFormat;
		return this;
	}

	public final void showDatePicker() {
		// Reset on each show and cleared only when a value is set, so a dismiss after a pick does
		// not also call onCanceled.
		mAllowListenerOnDismiss = true;
		
		DatePickerDialog datePicker = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						mAllowListenerOnDismiss = false;
						// Year, month and day replace those in mCal while its hour and minute
						// stay, so the checks below compare a full timestamp.
						mCal.set(year, month, day);
						SimpleDateFormat format = new SimpleDateFormat(
								mTimeForamt);
						String date = format.format(mCal.getTime());
						// Example: with notAllowBeforeToday, picking yesterday puts mToday after
						// the picked time, so date becomes empty and the error toast shows.
						if (mNotAllowBeforeToday) {
							if (mToday.after(mCal.getTime())) {
								date = "";
								ToastUtil.showResToast(R.string.day_before_error,false);
							}
						} else if (mNotAllowAfterToday) {
							if (mToday.before(mCal.getTime())) {
								date = "";
								ToastUtil.showResToast(R.string.day_after_error,false);
							}
						} else if (mNotAllowTodayAndAfterToday) {
							if (!mToday.after(mCal.getTime())) {
								date = "";
								ToastUtil.showResToast(R.string.before_today,false);
							}
						} else if (mNotAllowTodayAndBeforeToday) {
							if (!mToday.before(mCal.getTime())) {
								date = "";
								ToastUtil.showResToast(R.string.after_today,false);
							}
						} else if (mAllowOnlyToday) {
							// Compares year and day of year only, so any time of day on today's
							// date passes.
							Calendar today = Calendar.getInstance();
							today.setTime(mToday);
							if (today.get(Calendar.YEAR) != mCal.get(Calendar.YEAR)
									|| today.get(Calendar.DAY_OF_YEAR) != mCal.get(Calendar.DAY_OF_YEAR)) {
								date = "";
								ToastUtil.showResToast(R.string.only_today,false);
							}
						}

						// The bound checks run after the today rule and apart from it, so a pick
						// can fail both a today rule and a bound and show two toasts, and text
						// already emptied stays empty.
						if (mStartDate != null) {
							if (mStartDate.after(mCal.getTime())) {
								date = "";
								ToastUtil
										.showTextToast(
												mContext
														.getResources()
														.getString(
																R.string.date_error)
														+ format
																.format(mStartDate)
														+ mContext
																.getResources()
																.getString(
																		R.string.before_error),
												false);
							}

						}
						if (mEndDate != null) {
							if (mEndDate.before(mCal.getTime())) {
								date = "";
								ToastUtil
										.showTextToast(
												mContext
														.getResources()
														.getString(
																R.string.date_error)
														+ format.format(mEndDate)
														+ mContext
																.getResources()
																.getString(
																		R.string.after_error),
												false);
							}
						}
						onDatePicked(date, mCaller);
						execSetTextMethod(mCaller, date);
					}
				}, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal
						.get(Calendar.DAY_OF_MONTH));
		datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 如果用户并未选择任何值, 且设置了取消动作, 则调用取消动作
				if (mAllowListenerOnDismiss)
					onCanceled(mCaller);
			}
		});
		if (mMaxDate != null)
			datePicker.getDatePicker().setMaxDate(mMaxDate.getTime());
		if (mMinDate != null)
			datePicker.getDatePicker().setMinDate(mMinDate.getTime());
		datePicker.show();
		
	}

	public final void showTimePicker() {
		mAllowListenerOnDismiss = true;
		// Opens in 24-hour mode on mCal's hour and minute, and no today or range rules apply to
		// times.
		TimePickerDialog datePicker = new TimePickerDialog(mContext,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hours,
							int minutes) {
						mAllowListenerOnDismiss = false;
						// Only hour and minute change, so the date kept in mCal remains for the
						// next date dialog; for example, 9 hours and 5 minutes is shown as 09:05.
						mCal.set(Calendar.MINUTE, minutes);
						mCal.set(Calendar.HOUR_OF_DAY, hours);
						SimpleDateFormat format = new SimpleDateFormat(
								mHoursForamt);
						String dateTime = format.format(mCal.getTime());
						onDatePicked(dateTime, mCaller);
						execSetTextMethod(mCaller, dateTime);
					}
				}, mCal.get(Calendar.HOUR_OF_DAY), mCal.get(Calendar.MINUTE), true);
		datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 如果用户并未选择任何值, 且设置了取消动作, 则调用取消动作
				if (mAllowListenerOnDismiss)
					onCanceled(mCaller);
			}
		});
		datePicker.show();
	}
}
