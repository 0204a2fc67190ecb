/*
 * Wraps a VideoCallBaseItemView, inflated from a layout resource into this FrameLayout, and passes
 * data, the video view and button clicks through to it. Every constructor runs initView, which
 * inflates the layout, marks the video as a media overlay, sets the background and installs relay
 * lambdas on the base view's two buttons. Outside listeners can be set or replaced at any time
 * after construction, because the relays read the listener fields only when a click happens.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

public class VideoCallSmallStyleItemView extends FrameLayout {

    private VideoCallBaseItemView baseView;
    private VideoCallStyleItemView.OnMoreButtonClickListener moreButtonListener;
    private OnFullScreenButtonClickListener fullScreenButtonListener;


    public VideoCallSmallStyleItemView(Context context) {
        super(context);
        initView(context);
    }


    public VideoCallSmallStyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.voip_video_group_listitem_big_style_layout, this);
        baseView = findViewById(R.id.video_call_base_view);
        // setZOrderMediaOverlay lets this video draw above a video surface behind it. The call is
        // made during construction, before the view can be attached to a window.
        baseView.getVideoView().setZOrderMediaOverlay(true);
        baseView.setBackgroundResource(R.color.voip_call_item_background);

        // The listener field is read at click time, so a listener set later still receives clicks,
        // and a click with no listener is dropped.
        baseView.setMoreButtonClickListener(info -> {
            if (moreButtonListener != null) {
                moreButtonListener.onMoreClick(info);
            }
        });


        baseView.setFullScreenButtonClickListener(info -> {

            if (fullScreenButtonListener != null) {
                fullScreenButtonListener.onFullScreenClick(info);
            }
        });

    }

    public VideoCallSmallStyleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TQRtcVideoView getVideoView() {
        return baseView.getVideoView();
    }

    public void setData(VoipUserStatusInfo info) {
        baseView.setData(info);
    }

    public void setFullScreenButtonClickListener(OnFullScreenButtonClickListener fullScreenButtonListener) {
        this.fullScreenButtonListener = fullScreenButtonListener;
    }

    public void setMoreButtonClickListener(VideoCallStyleItemView.OnMoreButtonClickListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }
    /**
     * Takes a View visibility constant such as VISIBLE or GONE and passes it to the base view.
     */
    public void setMoreButtonVisibility(int visibility) {
        baseView.setMoreButtonVisibility(visibility);
    }

    public interface OnFullScreenButtonClickListener {
        void onFullScreenClick(VoipUserStatusInfo userStatusInfo);
    }

}
