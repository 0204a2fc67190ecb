package com.aldelin.voip;

import android.content.Context;

import com.aldelin.voip.widget.VideoCallBigStyleItemView;

/**
 * The main window of the call screen.
 */
public class BigRenderItem extends RenderItem {

    public BigRenderItem(Context context) {
        this(new VideoCallBigStyleItemView(context));
    }

    private BigRenderItem(VideoCallBigStyleItemView view) {
        super(view, view::getVideoView, view::setData);
    }
}
