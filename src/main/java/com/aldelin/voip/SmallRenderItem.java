package com.aldelin.voip;

import android.content.Context;

import com.aldelin.voip.widget.VideoCallSmallStyleItemView;
import com.aldelin.voip.widget.VideoCallStyleItemView;

/**
 * The floating window that shows the other user of a two-person call.
 */
public class SmallRenderItem extends RenderItem {

    private final VideoCallSmallStyleItemView view;

    public SmallRenderItem(Context context) {
        this(new VideoCallSmallStyleItemView(context));
    }

    private SmallRenderItem(VideoCallSmallStyleItemView view) {
        super(view, view::getVideoView, view::setData);
        this.view = view;
    }

    /**
     * The tile's more button opens the host's action menu for the user shown.
     */
    public void setMoreListener(VideoCallStyleItemView.OnMoreButtonClickListener listener) {
        view.setMoreButtonClickListener(listener);
    }
}
