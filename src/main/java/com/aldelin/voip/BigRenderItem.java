package com.aldelin.voip;

import android.content.Context;
import android.view.View;

import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.voip.widget.VideoCallBigStyleItemView;

/**
 * The main window of the call screen.
 */
public class BigRenderItem extends RenderItem {

    private final VideoCallBigStyleItemView view;

    public BigRenderItem(Context context) {
        view = new VideoCallBigStyleItemView(context);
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
}
