/*
 * ListView that measures its height as if nearly unbounded, so it lays out every row at once and
 * can sit inside a scrolling parent; the constructors only forward to ListView.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {

    public ListViewInScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full height so every item shows inside a scrolling parent
        int measureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; Integer.MAX_VALUE >> 2 keeps the size within
        // the bits a MeasureSpec reserves for size.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

}
