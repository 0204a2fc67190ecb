package com.aldelin.voip;

import android.content.Context;

import com.aldelin.voip.widget.VideoCallStyleItemView;
import com.aldelin.voip.widget.VideoCallStyleItemView;

/**
 * A user's tile in the scrolling list of a call of three or more.
 */
public class UserRenderItem extends RenderItem {

    private final VideoCallStyleItemView view;

    public UserRenderItem(Context context) {
        this(new VideoCallStyleItemView(context));
    }

    private UserRenderItem(VideoCallStyleItemView view) {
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
