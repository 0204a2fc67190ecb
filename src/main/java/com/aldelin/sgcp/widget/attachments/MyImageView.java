/*
 * ImageView that reports its measured width and height to an optional listener after each measure
 * pass.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private OnMeasureListener measureListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called after the superclass measure so the getters return this pass's values; it fires
        // on each onMeasure call, which can happen more than once per layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(measureListener != null){
        	measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }
    
    /**
     * Passing null stops the callbacks.
     */
    public void setOnMeasureListener(OnMeasureListener listener) {
    	this.measureListener = listener;
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
}
