/*
 * Callbacks set on a PieChartView through setOnItemSelectedListener: one for each selected slice,
 * with its index, name, percent and animation details, and one for view-state changes.
 */
package com.aldelin.sgcp.widget.statistics;

import com.aldelin.sgcp.bean.StatisticsViewState;

public abstract interface ItemSelectedListener {
    public abstract void onItemSelected(PieChartView parbarView, int index,
                                        String itemName, float percent, float degree, boolean anim, float speed);

    public abstract void onStateChanged(StatisticsViewState viewState);
}
