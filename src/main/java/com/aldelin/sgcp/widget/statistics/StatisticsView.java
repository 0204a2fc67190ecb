/*
 * Shows a pie chart of statistic shares with month navigation above it, inside a ViewGroup that
 * hosts one inflated layout. The fragment constructor stores the data, wires the chart and the
 * buttons, then sets the current month with a back window of one year. Back and forward clicks
 * shift three 1-based month labels and report the new period through DateChangedListener. Classify
 * and composite views get the year and month; the other views get a start timestamp and an
 * exclusive end timestamp. Chart callbacks fill the info label when a slice is selected and toggle
 * day/month or classify/composite views, again notifying the listener. The chooser button opens
 * SelectDateActivity with the navigation bounds.
 */
package com.aldelin.sgcp.widget.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectDateActivity;
import com.aldelin.sgcp.bean.StatisticsType;
import com.aldelin.sgcp.bean.StatisticsViewState;

import java.util.Calendar;

public class StatisticsView extends ViewGroup implements View.OnClickListener {

    /**
     * Slice colors as hex strings, handed to the chart in initChart; the selected slice's color
     * string is later parsed with Color.parseColor to tint the info label.
     */
    private String[] itemColors = new String[]{"#bc3c46", "#fe992a", "#c03c9a", "#11b60d", "#fa376c"};
    private float rotateSpeed = 7f;
    /**
     * Initial chart state, applied only in initChart; after that the current state is read from
     * the chart itself.
     */
    private StatisticsViewState viewState;
    private float[] items;
    /**
     * Real record count; the chart itself is scaled to 100, so slice values read as percents and a
     * slice's count is total * percent / 100.
     */
    private int total;
    /**
     * Keys passed to StatisticsType.getType, indexed like the chart slices.
     */
    private String types[];
    /**
     * Supplies the context and inflater, hosts the toasts, and starts the chooser activity.
     */
    private Fragment fragment;

    private View rootView;
    private TextView infoText;
    private PieChartView pieChartView;
    private TextView lastButton;
    private TextView currentDateText;
    private TextView nextButton;
    private TextView chooseButton;
    /**
     * Viewed year and day, plus three 1-based months: lastMonth and nextMonth are the neighbours
     * of currentMonth shown on the back and forward buttons, wrapping between 12 and 1.
     */
    private int currentYear;
    private int lastMonth;
    private int currentMonth;
    private int nextMonth;
    private int currentDay;
    /**
     * Range shown in the middle label for states other than today and the month states; it is
     * changed only through the setters.
     */
    private String startDate;
    private String endDate;
    /**
     * Navigation bounds: forward stops at maxMonth of maxYear, and back stops at minMonth of
     * minYear, which is one year earlier.
     */
    private int maxMonth;
    private int maxYear;
    private int minMonth;
    private int minYear;

    private DateChangedListener dateChangedListener;

    /**
     * Needs a fragment attached to an activity, because that activity provides the context,
     * inflater and toast host; builds the chart, then sets the date to the current month.
     */
    public StatisticsView(Fragment fragment, float[] items, int total, String[] types,
                          StatisticsViewState viewState) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.items = items;
        this.total = total;
        this.types = types;
        this.viewState = viewState;
        initView();
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateChangedListener getDateChangedListener() {
        return dateChangedListener;
    }

    public String getEndDate() {
        return endDate;
    }

    public float[] getItems() {
        return items;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getTotal() {
        return total;
    }

    public String[] getType() {
        return types;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.last:
                // Month stepping runs only when a listener is set and the chart is in a day, month
                // or timestamp state; in any other case the click does nothing.
                if (dateChangedListener != null && (pieChartView.getViewState() == StatisticsViewState.today ||
                        pieChartView.getViewState() == StatisticsViewState.this_month || pieChartView.getViewState() == StatisticsViewState.classify_this_month || pieChartView.getViewState() == StatisticsViewState.composite_this_month || pieChartView.getViewState() == StatisticsViewState.timestamp)) {
                    // Back stays open while the viewed year is after minYear; within minYear it
                    // stops once the current month reaches minMonth. With minMonth 5, the
                    // earliest reachable month is 5 of minYear.
                    if (minYear < currentYear || currentMonth > minMonth) {
                        // Day and timestamp views switch to the whole-month view before stepping,
                        // so the label and the reported range below are monthly.
                        if (pieChartView.getViewState() == StatisticsViewState.today || pieChartView.getViewState() == StatisticsViewState.timestamp) {
                            pieChartView
                                    .setViewState(StatisticsViewState.this_month);
                        }
                        // shift the previous/current/next month labels back by one month
                        if (lastMonth == 1) {
                            lastMonth = 12;
                            currentMonth = currentMonth - 1;
                            nextMonth = nextMonth - 1;
                        } else if (lastMonth == 12) {
                            lastMonth = lastMonth - 1;
                            currentMonth = 12;
                            nextMonth = nextMonth - 1;
                            currentYear = currentYear - 1;
                        } else if (lastMonth == 11) {
                            lastMonth = lastMonth - 1;
                            currentMonth = currentMonth - 1;
                            nextMonth = 12;
                        } else {
                            lastMonth = lastMonth - 1;
                            currentMonth = currentMonth - 1;
                            nextMonth = nextMonth - 1;
                        }
                        updateDateLabels();
                        // These locals shadow the fields, so getStartDate and getEndDate keep
                        // their values; the range runs from the 1st at 00:00:00 to the next
                        // month's 1st, e.g. Y-2-1 to Y-3-1.
                        String startDate = currentYear + "-" + currentMonth + "-1 00:00:00";
                        String endDate = monthEndDate();
                        // The state is read after the possible switch above; classify and
                        // composite views get the year and month as bare numbers instead of a
                        // timestamp range.
                        if (pieChartView.getViewState() == StatisticsViewState.classify_this_month || pieChartView.getViewState() == StatisticsViewState.composite_this_month) {
                            dateChangedListener.onDateRangeChanged(currentYear + "", currentMonth + "");
                        } else {
                            dateChangedListener.onDateRangeChanged(startDate, endDate);
                        }
                    } else {
                        // Reached when already at minMonth of minYear; only a toast is shown and
                        // no field changes.
                        Toast.makeText(fragment.getActivity(), "只能查询一年内的数据哦!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.next:
                if (dateChangedListener != null && (pieChartView.getViewState() == StatisticsViewState.today ||
                        pieChartView.getViewState() == StatisticsViewState.this_month || pieChartView.getViewState() == StatisticsViewState.classify_this_month || pieChartView.getViewState() == StatisticsViewState.composite_this_month || pieChartView.getViewState() == StatisticsViewState.timestamp)) {
                    // Forward is blocked once the current month reaches maxMonth in maxYear, so
                    // right after initDate forward starts out blocked.
                    if (maxYear == currentYear && currentMonth >= maxMonth) {
                        Toast.makeText(fragment.getActivity(), "还没有这个月的数据哦!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (pieChartView.getViewState() == StatisticsViewState.today || pieChartView.getViewState() == StatisticsViewState.timestamp) {
                            pieChartView
                                    .setViewState(StatisticsViewState.this_month);
                        }
                        // shift the previous/current/next month labels forward by one month
                        if (nextMonth == 12) {
                            lastMonth = lastMonth + 1;
                            currentMonth = currentMonth + 1;
                            nextMonth = 1;
                        } else if (nextMonth == 1) {
                            lastMonth = lastMonth + 1;
                            currentMonth = 1;
                            nextMonth = nextMonth + 1;
                            currentYear = currentYear + 1;
                        } else if (nextMonth == 2) {
                            lastMonth = 1;
                            currentMonth = currentMonth + 1;
                            nextMonth = nextMonth + 1;
                        } else {
                            lastMonth = lastMonth + 1;
                            currentMonth = currentMonth + 1;
                            nextMonth = nextMonth + 1;
                        }
                        updateDateLabels();
                        String startDate = currentYear + "-" + currentMonth + "-1 00:00:00";
                        String endDate = monthEndDate();
                        if (pieChartView.getViewState() == StatisticsViewState.classify_this_month || pieChartView.getViewState() == StatisticsViewState.composite_this_month) {
                            dateChangedListener.onDateRangeChanged(currentYear + "", currentMonth + "");
                        } else
                            dateChangedListener.onDateRangeChanged(startDate, endDate);
                    }
                }
                break;
            case R.id.chose:
                // Passes the navigation bounds; the activity is started from the fragment with
                // request code 1, so its result goes to the fragment's onActivityResult, not to
                // this view.
                Intent intent = new Intent(fragment.getActivity(), SelectDateActivity.class);
                intent.putExtra("minYear", minYear);
                intent.putExtra("minMonth", minMonth);
                intent.putExtra("maxYear", maxYear);
                intent.putExtra("maxMonth", maxMonth);
                fragment.startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child, the inflated layout, is placed, filling this view; child positions
        // are relative to this view, hence r - l and b - t.
        View view = getChildAt(0);
        view.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so this view always measures to what the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A width matching none of the cases below, such as 0, leaves the spec at 0, which is
            // UNSPECIFIED with size 0; height works the same way.
            int childWidthMeasureSpec = 0;
            if (lp.width > 0) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                        MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.FILL_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.AT_MOST);
            }
            int childHeightMeasureSpec = 0;
            if (lp.height > 0) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.FILL_PARENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                        MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                        MeasureSpec.AT_MOST);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
    }

    /**
     * true shows the date chooser button; false uses GONE, so the button also gives up its layout
     * space.
     */
    public void setCustomState(boolean state) {
        if (state)
            chooseButton.setVisibility(View.VISIBLE);
        else
            chooseButton.setVisibility(View.GONE);

    }

    public void setDateChangedListener(DateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setItems(float[] items) {
        this.items = items;
        pieChartView.setItemsSizes(items);
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Changes only the chart's state; the viewState field and the date labels are untouched until
     * updateDateLabels runs.
     */
    public void setStatisticsViewState(StatisticsViewState viewState) {
        pieChartView.setViewState(viewState);
    }

    /**
     * Zero or negative hides the chart and info label and zeroes the chart total; otherwise it
     * shows both, with the chart scaled to 100 and the real count set as the actual total.
     */
    public void setTotal(int total) {
        this.total = total;
        if (total <= 0) {
            pieChartView.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            pieChartView.setTotal(0);
        } else {
            pieChartView.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            pieChartView.setTotal(100);
            pieChartView.setActualTotal(total);
        }
    }

    /**
     * Only stored; the new keys are used the next time a slice selection rebuilds the info text.
     */
    public void setType(String[] types) {
        this.types = types;
    }

    /**
     * Starts at today's month: both month bounds equal it and minYear is one year back, allowing
     * twelve steps back and none forward. Calendar.MONTH is 0-based, hence + 1; e.g. month 1 gives
     * lastMonth 12 and nextMonth 2.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        maxYear = currentYear = calendar.get(Calendar.YEAR);
        maxMonth = minMonth = currentMonth = calendar.get(Calendar.MONTH) + 1;
        lastMonth = currentMonth == 1 ? 12 : currentMonth - 1;
        nextMonth = currentMonth == 12 ? 1 : currentMonth + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        minYear = maxYear - 1;
        updateDateLabels();
    }

    /**
     * Order matters here. initChart needs rootView's children, and initDate runs last because
     * updateDateLabels reads the chart's state. Inflating with a null parent drops the root's XML
     * layout attributes, so addView gives it default params.
     */
    private void initView() {
        rootView = LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.statistics_layout, null);
        lastButton = (TextView) rootView.findViewById(R.id.last);
        currentDateText = (TextView) rootView.findViewById(R.id.curr);
        nextButton = (TextView) rootView.findViewById(R.id.next);
        chooseButton = (TextView) rootView.findViewById(R.id.chose);
        lastButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        initChart();
        addView(rootView);
        initDate();
    }

    private void initChart() {
        infoText = (TextView) rootView.findViewById(R.id.text_item_info);
        pieChartView = (PieChartView) rootView.findViewById(R.id.parbar_view);
        pieChartView.setAnimEnabled(true);
        pieChartView.setItemsColors(itemColors);
        pieChartView.setItemsSizes(items);
        pieChartView.setRotateSpeed(rotateSpeed);
        pieChartView.setTotal(100);
        pieChartView.setActualTotal(total);
        pieChartView.setViewState(viewState);
        // Radius is derived from the screen width, e.g. 1080 px gives (int) (1080 / 2.3) = 469.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pieChartView.setRaduis((int) (dm.widthPixels / 2.3));
        pieChartView.setOnItemSelectedListener(new ItemSelectedListener() {

            @Override
            public void onItemSelected(PieChartView view, int index,
                                       String name, float p, float d, boolean animFilished, float speed) {
                try {
                    infoText.setTextColor(Color.parseColor(pieChartView
                            .getShowItemColor()));
                    // The text is rebuilt only when the animation flag is false; otherwise only
                    // the color, visibility and fade are applied.
                    if (!animFilished) {
                        // Rounded to two decimals, e.g. p 12.3456 gives 12.35; the count line uses
                        // the unrounded p, so a total of 250 gives (int) 30.864 = 30.
                        float tempP = Math.round(p * 100) / 100F;
                        infoText.setText(Html.fromHtml(
                                StatisticsType.getType(types[index]) + " 所占比例 "
                                        + tempP + "%" + "<br>"
                                        + "<font color='black'>"
                                        + (int) (total * p / 100.0F) + "条"
                                        + "</font>"));
                    }
                    if (total > 0)
                        infoText.setVisibility(View.VISIBLE);
                    Animation mAnim = new AlphaAnimation(0.1F, 1.0F);
                    // Fade length scales with the speed argument, e.g. a speed of 7 gives 21 ms.
                    mAnim.setDuration((int) (speed * 3.0F));
                    infoText.startAnimation(mAnim);
                } catch (Exception e) {
                    // Any exception, such as an unparsable color or an index past the end of
                    // types, is printed and the label keeps its previous text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(StatisticsViewState viewState) {
                if (pieChartView.getViewState() == StatisticsViewState.today) {
                    String startDate = currentYear + "-" + currentMonth + "-1 00:00:00";
                    String endDate = monthEndDate();
                    dateChangedListener.onDateRangeChanged(startDate, endDate);
                    pieChartView.setViewState(StatisticsViewState.this_month);
                } else if (pieChartView.getViewState() == StatisticsViewState.this_month || pieChartView.getViewState() == StatisticsViewState.timestamp) {
                    // One-day range from currentDay at 00:00:00 to the next day. Calendar's
                    // 0-based month needs - 1 and + 1, and add rolls over, so the last day of
                    // month 12 ends at the 1st of month 1 of the next year.
                    String startDate = currentYear + "-" + currentMonth + "-" + currentDay + " 00:00:00";
                    Calendar next = Calendar.getInstance();
                    next.set(currentYear, currentMonth - 1, currentDay);
                    next.add(Calendar.DAY_OF_MONTH, 1);
                    String endDate = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-" + next.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
                    dateChangedListener.onDateRangeChanged(startDate, endDate);
                    pieChartView.setViewState(StatisticsViewState.today);
                } else if (pieChartView.getViewState() == StatisticsViewState.classify_this_month) {
                    dateChangedListener.onStateDateChanged(StatisticsViewState.composite_this_month, currentYear, currentMonth);
                    pieChartView.setViewState(StatisticsViewState.composite_this_month);
                } else if (pieChartView.getViewState() == StatisticsViewState.composite_this_month) {
                    dateChangedListener.onStateDateChanged(StatisticsViewState.classify_this_month, currentYear, currentMonth);
                    pieChartView.setViewState(StatisticsViewState.classify_this_month);
                }
                updateDateLabels();
            }
        });
        pieChartView.selectItem(0, true, true);
    }

    /**
     * Works like initDate but for a given year and 1-based month. The window is rebuilt around
     * that month, so forward is blocked and back reaches the same month a year earlier; currentDay
     * is left as it was.
     */
    public void setYearMonth(int year, int month) {
        currentYear = maxYear = year;
        maxMonth = minMonth = currentMonth = month;
        lastMonth = currentMonth == 1 ? 12 : currentMonth - 1;
        nextMonth = currentMonth == 12 ? 1 : currentMonth + 1;
        minYear = maxYear - 1;
        updateDateLabels();
    }

    /**
     * Exclusive end of the viewed month: the 1st of the next month at 00:00:00, e.g. month 4 gives
     * Y-5-1 and month 12 of year Y gives (Y+1)-1-1.
     */
    private String monthEndDate() {
        if (currentMonth == 12) {
            return (currentYear + 1) + "-1-1 00:00:00";
        }
        return currentYear + "-" + (currentMonth + 1) + "-1 00:00:00";
    }

    /**
     * Reselects slice 0 and asks both the chart and this view to redraw, e.g. after setItems or
     * setTotal.
     */
    public void redrawChart() {
        pieChartView.selectItem(0, true, true);
        pieChartView.invalidate();
        this.invalidate();
    }

    public void resetChart() {
        pieChartView.resetItem(0);
    }

    /**
     * The back and forward buttons show the neighbouring months. The middle text depends on the
     * chart state: the day, the month, or for any other state the startDate and endDate fields.
     */
    public void updateDateLabels() {
        lastButton.setText(lastMonth + "月");
        if (pieChartView.getViewState() == StatisticsViewState.today) {
            currentDateText.setText(currentYear + "年" + currentMonth + "月" + currentDay + "日");
        } else if (pieChartView.getViewState() == StatisticsViewState.this_month || pieChartView.getViewState() == StatisticsViewState.classify_this_month || pieChartView.getViewState() == StatisticsViewState.composite_this_month) {
            currentDateText.setText(currentYear + "年" + currentMonth + "月");
        } else {
            currentDateText.setText(startDate + " 至 " + endDate);
        }
        nextButton.setText(nextMonth + "月");
    }
}
