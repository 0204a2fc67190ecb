/*
 * Lets the user pick a start date and an end date on six number pickers (year, month and day for
 * each) and returns both as "y-m-d" strings. onCreate reads today's date and the minYear, minMonth
 * and maxYear bounds from the launching Intent, then calls init, which depends on those fields
 * being set. onValueChanged keeps the dependent ranges in step: a year change resets that side's
 * month range, a month change resets its day maximum, and a day wrap moves the month. onClick
 * checks that the end is not before the start and finishes with RESULT_OK.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 选择截至时间页
 */
public class SelectDateActivity extends AppCompatActivity implements View.OnClickListener, NumberPicker.OnValueChangedListener {
    /**
     * Inflated in onCreate; init finds all six pickers inside it.
     */
    private View rootView;
    private NumberPicker sty;
    private NumberPicker stm;
    private NumberPicker std;
    private NumberPicker edy;
    private NumberPicker edm;
    private NumberPicker edd;

    /**
     * Today's date, filled in onCreate; the month is 1-based (1 to 12) and caps the end pickers
     * and current-year ranges.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Months are kept as strings because each check builds a string from the int month ("" +
     * month) and tests it with List.contains; months in neither array fall to the February branch.
     */
    private String[] longMonths = new String[]{"1", "3", "5", "7", "8", "10", "12"};
    private String[] shortMonths = new String[]{"4", "6", "9", "11",};

    /**
     * Fixed-size list views over the arrays above, used only for contains checks.
     */
    final List<String> longMonthsList = Arrays.asList(longMonths);
    final List<String> shortMonthsList = Arrays.asList(shortMonths);

    /**
     * Bounds from the launching Intent; each is -1 when its extra is absent.
     */
    private int minYear;
    private int minMonth;
    private int maxYear;

    /**
     * Must run after onCreate has set rootView, today's date and the bounds. The start year spans
     * minYear to maxYear and the start month spans minMonth to 12. The end pickers start at today
     * with their month and day capped at today's values.
     */
    private void init() {
        sty = (NumberPicker) rootView.findViewById(R.id.start_year);
        stm = (NumberPicker) rootView.findViewById(R.id.start_month);
        std = (NumberPicker) rootView.findViewById(R.id.start_day);
        edy = (NumberPicker) rootView.findViewById(R.id.end_year);
        edm = (NumberPicker) rootView.findViewById(R.id.end_month);
        edd = (NumberPicker) rootView.findViewById(R.id.end_day);

        sty.setLabel("年");
        sty.setMinValue(minYear);
        sty.setMaxValue(maxYear);
        sty.setFocusable(true);
        sty.setFocusableInTouchMode(true);
        sty.setOnValueChangedListener(this);

        stm.setLabel("月");
        stm.setMinValue(minMonth);
        stm.setMaxValue(12);
        stm.setFocusable(true);
        stm.setFocusableInTouchMode(true);
        stm.setValue(currentMonth);
        stm.setOnValueChangedListener(this);

        std.setLabel("日");
        std.setMinValue(1);
        // The day maximum follows the month: 31 for long months, 30 for short ones, otherwise
        // February.
        if (longMonthsList.contains("" + currentMonth)) {
            std.setMaxValue(31);
        } else if (shortMonthsList.contains("" + currentMonth)) {
            std.setMaxValue(30);
        } else {
            // Gregorian leap rule applied to minYear: 2024 and 2000 give 29 days, while 1900 and
            // 2023 give 28.
            if ((minYear % 4 == 0 && minYear % 100 != 0) || minYear % 400 == 0) {
                std.setMaxValue(29);
            } else {
                std.setMaxValue(28);
            }
        }
        std.setFocusable(true);
        std.setFocusableInTouchMode(true);
        std.setValue(currentDay);
        std.setOnValueChangedListener(this);

        edy.setMinValue(minYear);
        edy.setMaxValue(maxYear);
        edy.setLabel("年");
        edy.setFocusable(true);
        edy.setFocusableInTouchMode(true);
        edy.setValue(currentYear);
        edy.setOnValueChangedListener(this);

        edm.setMinValue(1);
        // The end month starts capped at the current month, so the first end date offered cannot
        // pass today.
        edm.setMaxValue(currentMonth);
        edm.setLabel("月");
        edm.setFocusable(true);
        edm.setFocusableInTouchMode(true);
        edm.setValue(currentMonth);
        edm.setOnValueChangedListener(this);

        edd.setLabel("日");
        edd.setMinValue(1);
        edd.setMaxValue(currentDay);
        edd.setFocusable(true);
        edd.setFocusableInTouchMode(true);
        edd.setValue(currentDay);
        edd.setOnValueChangedListener(this);
    }

    /**
     * Dispatches on the picker's view id. The day cases call this method again for the month
     * picker, so the day maximum is recomputed for the month they move to.
     */
    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal, EditText picker_input) {
        switch (picker.getId()) {
            case R.id.start_year:
                // In the current year the month range ends at the current month. Other years allow
                // up to 12, starting at minMonth only in minYear.
                if (newVal == currentYear) {
                    stm.setMinValue(1);
                    stm.setMaxValue(currentMonth);
                } else {
                    stm.setMinValue(newVal == minYear ? minMonth : 1);
                    stm.setMaxValue(12);
                }
                break;
            case R.id.start_month:
                // Caps the current month of the current year at today. For example, if today is
                // 2024-5-17, choosing May 2024 limits the day to 1..17.
                if (sty.getValue() == currentYear && newVal == currentMonth) {
                    std.setMaxValue(currentDay);
                } else if (longMonthsList.contains("" + newVal)) {
                    std.setMaxValue(31);
                } else if (shortMonthsList.contains("" + newVal)) {
                    std.setMaxValue(30);
                } else {
                    // February's length uses the start year now selected. For example, 2024 gives
                    // 29 days.
                    if ((sty.getValue() % 4 == 0 && sty.getValue() % 100 != 0) || sty.getValue() % 400 == 0) {
                        std.setMaxValue(29);
                    } else {
                        std.setMaxValue(28);
                    }
                }
                break;
            case R.id.start_day:
                // rolling the day over wraps into the next or previous month
                if (newVal == 1 && oldVal == std.getMaxValue()) {
                    // Wrapping from the last day to 1 advances the month. The recursive call
                    // passes the month's old and new values so the start_month case sets the day
                    // maximum for the new month.
                    stm.setValue(stm.getValue() + 1);
                    onValueChanged(stm, stm.getValue() - 1, stm.getValue(), null);
                } else if (oldVal == 1 && newVal == std.getMaxValue()) {
                    stm.setValue(stm.getValue() - 1);
                    onValueChanged(stm, stm.getValue() + 1, stm.getValue(), null);
                }
                break;
            case R.id.end_year:
                // Same rule as start_year, applied to the end month picker.
                if (newVal == currentYear) {
                    edm.setMinValue(1);
                    edm.setMaxValue(currentMonth);
                } else {
                    edm.setMinValue(newVal == minYear ? minMonth : 1);
                    edm.setMaxValue(12);
                }
                break;
            case R.id.end_month:
                // Mirrors start_month for the end pickers, using the end year for the
                // current-month cap and for February.
                if (edy.getValue() == currentYear && newVal == currentMonth) {
                    edd.setMaxValue(currentDay);
                } else if (longMonthsList.contains("" + newVal)) {
                    edd.setMaxValue(31);
                } else if (shortMonthsList.contains("" + newVal)) {
                    edd.setMaxValue(30);
                } else {
                    if ((edy.getValue() % 4 == 0 && edy.getValue() % 100 != 0) || edy.getValue() % 400 == 0) {
                        edd.setMaxValue(29);
                    } else {
                        edd.setMaxValue(28);
                    }
                }
                break;
            case R.id.end_day:
                // Mirrors the start_day wrap for the end month.
                if (newVal == 1 && oldVal == edd.getMaxValue()) {
                    edm.setValue(edm.getValue() + 1);
                    onValueChanged(edm, edm.getValue() - 1, edm.getValue(), null);
                } else if (oldVal == 1 && newVal == edd.getMaxValue()) {
                    edm.setValue(edm.getValue() - 1);
                    onValueChanged(edm, edm.getValue() + 1, edm.getValue(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checks compare year first, then month when the years match, then day when the year and
     * month match. The first failure shows a toast and returns with no result set. For example, a
     * start of 2024-3-10 and an end of 2024-3-9 fail only the third check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_datetime_sure) {
            if (sty.getValue() > edy.getValue()) {
                ToastUtil.showToast("截止时间不能小于起始时间", false);
                return;
            }

            if (sty.getValue() == edy.getValue() && stm.getValue() > edm.getValue()) {
                ToastUtil.showToast("截止时间不能小于起始时间", false);
                return;
            }
            if (sty.getValue() == edy.getValue() && stm.getValue() == edm.getValue() && std.getValue() > edd.getValue()) {
                ToastUtil.showToast("截止时间不能小于起始时间", false);
                return;
            }
            // Values are not zero-padded, so March 5th 2024 becomes "2024-3-5".
            String startDate = sty.getValue() + "-" + stm.getValue() + "-" + std.getValue();
            String endDate = edy.getValue() + "-" + edm.getValue() + "-" + edd.getValue();
            Intent backData = new Intent();
            backData.putExtra("startDate", startDate);
            backData.putExtra("endDate", endDate);
            // The caller reads the dates from the "startDate" and "endDate" extras.
            setResult(RESULT_OK, backData);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent so init can search rootView; it is attached later
        // through setContentView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_select_time_layout, null);
        ((Button) rootView.findViewById(R.id.btn_datetime_sure)).setOnClickListener(this);

        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1..12 picker values.
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentDay = now.get(Calendar.DAY_OF_MONTH);

        Intent shitTimeIntent = getIntent();
        minYear = shitTimeIntent.getIntExtra("minYear", -1);
        minMonth = shitTimeIntent.getIntExtra("minMonth", -1);
        maxYear = shitTimeIntent.getIntExtra("maxYear", -1);
        shitTimeIntent.getIntExtra("maxMonth", -1);

        setContentView(rootView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("自定义");
        // Called last because it needs rootView, today's date and the Intent bounds.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the app's home id and the platform's up button close the screen without a result.
        // Every item returns true, so this method consumes all menu selections.
        if (item.getItemId() == R.id.home || item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
