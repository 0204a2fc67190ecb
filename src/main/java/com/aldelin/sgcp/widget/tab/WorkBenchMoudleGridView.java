/*
 * A GridView whose height, when set to wrap_content, is measured to hold all its rows instead of a
 * scrolling viewport.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

public class WorkBenchMoudleGridView extends GridView {
    public WorkBenchMoudleGridView(Context context) {
        super(context);
    }

    public WorkBenchMoudleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkBenchMoudleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets the grid size to its full content; the shift keeps the
        // size within the 30 bits a MeasureSpec holds.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST); // 限制GridView最大高度
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == LinearLayout.LayoutParams.WRAP_CONTENT) { // 高度设定为包裹内容时
            super.onMeasure(widthMeasureSpec, expandSpec); // 设定GridView的正式高度
        } else {
            // Fixed or match_parent heights are measured normally.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
