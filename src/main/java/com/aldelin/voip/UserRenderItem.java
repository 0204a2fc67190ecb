package com.aldelin.voip;

import android.content.Context;
import android.view.View;

import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.voip.widget.VideoCallStyleItemView;

/**
 * A user's tile in the scrolling list of a call of three or more.
 */
public class UserRenderItem extends RenderItem {

    private final VideoCallStyleItemView view;

    public UserRenderItem(Context context) {
        view = new VideoCallStyleItemView(context);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public RtcVideoView getVideoView() {
        return view.getVideoView().rtcVideoView;
    }

    @Override
    protected void showInfo(VoipUserStatusInfo info) {
        view.setData(info);
    }

    /**
     * The tile's more button opens the host's action menu for the user shown.
     */
    public void setMoreListener(VideoCallStyleItemView.OnMoreButtonClickListener listener) {
        view.setMoreButtonClickListener(listener);
    }
}
