package com.aldelin.voip;

import android.view.View;

import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.voip.widget.TQRtcVideoView;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One place on the call screen that shows a user: its tile view and the video view inside it.
 * info is the user shown there; CallRenderController shares one info object between the user's
 * tile and the big or small window, so a state change made through one item is seen by all.
 */
public class RenderItem {

    public VoipUserStatusInfo info;
    private final View view;
    private final Supplier<TQRtcVideoView> videoView;
    /** Shows the user's name, join state and media icons in the tile. */
    private final Consumer<VoipUserStatusInfo> showInfo;

    protected RenderItem(View view, Supplier<TQRtcVideoView> videoView, Consumer<VoipUserStatusInfo> showInfo) {
        this.view = view;
        this.videoView = videoView;
        this.showInfo = showInfo;
    }

    public View getView() {
        return view;
    }

    public RtcVideoView getVideoView() {
        return videoView.get().rtcVideoView;
    }

    public void setInfo(VoipUserStatusInfo info) {
        this.info = info;
        refresh();
    }

    public void refresh() {
        if (info != null) {
            showInfo.accept(info);
        }
    }

    public void setVideoState(boolean enabled) {
        if (info != null) {
            info.enableVideo = enabled;
            refresh();
        }
    }

    public void setAudioState(boolean enabled) {
        if (info != null) {
            info.enableMicphone = enabled;
            refresh();
        }
    }

    public void setUiState(int uiState) {
        if (info != null) {
            info.uiState = uiState;
            refresh();
        }
    }

    /**
     * Clears the last frame, before the video view shows another stream.
     */
    public void clear() {
        getVideoView().clearImage();
    }

    /**
     * The place no longer shows a user.
     */
    public void unbind() {
        info = null;
    }

    /**
     * Frees the video view's renderer; a later add to a stream initializes it again.
     */
    public void release() {
        getVideoView().release();
        getVideoView().initialized = false;
    }
}
