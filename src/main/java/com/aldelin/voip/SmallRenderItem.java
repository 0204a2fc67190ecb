package com.aldelin.voip;

import android.content.Context;
import android.view.View;

import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.voip.widget.VideoCallSmallStyleItemView;
import com.aldelin.voip.widget.VideoCallStyleItemView;

/**
 * The floating window that shows the other user of a two-person call.
 */
public class SmallRenderItem extends RenderItem {

    private final VideoCallSmallStyleItemView view;

    public SmallRenderItem(Context context) {
        view = new VideoCallSmallStyleItemView(context);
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
