/*
 * Receives date navigation: a new range as two strings, or a state with year and month.
 */
package com.aldelin.sgcp.widget.statistics;

import com.aldelin.sgcp.bean.StatisticsViewState;

public interface DateChangedListener {
    void onDateRangeChanged(String start, String end);
    void onStateDateChanged(StatisticsViewState state, int currentYear, int month);
}
