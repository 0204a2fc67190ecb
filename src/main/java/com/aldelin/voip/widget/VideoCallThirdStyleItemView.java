/*
 * Builds a call tile sized so that three fit across the screen, inflating a VideoCallBaseItemView
 * into this FrameLayout. Every constructor runs initView, which sets the tile size and relays only
 * the full-screen button; no more-button listener is installed here. The full-screen listener
 * field is read at click time, so it can be set after construction. setData and getVideoView pass
 * straight through to the base view.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.voip.prefs.DensityUtils;
import com.aldelin.voip.prefs.ScreenUtils;

public class VideoCallThirdStyleItemView extends FrameLayout {

    private VideoCallBaseItemView baseView;
    private OnFullScreenButtonClickListener fullScreenButtonListener;
    public VideoCallThirdStyleItemView(Context context) {
        super(context);
        initView(context);
    }


    public VideoCallThirdStyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.voip_video_group_listitem_third_style_layout, this);
        baseView = findViewById(R.id.video_call_base_view);
        ViewGroup.LayoutParams params = baseView.getLayoutParams();
        // The screen width less a 2dp allowance is split three ways, and the height is four thirds
        // of the width. For example, with a 1080 px screen and 2dp taken as 6 px, the width is
        // 1074/3 = 358 and the height is 1432/3 = 477.
        params.width = (ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(2.0F)) / 3;
        params.height = params.width * 4 /3;
        baseView.setLayoutParams(params);


        // The listener field is read when the click happens; a null listener ignores it.
        baseView.setFullScreenButtonClickListener(info -> {

            if (fullScreenButtonListener != null) {
                fullScreenButtonListener.onFullScreenClick(info);
            }
        });

    }

    public VideoCallThirdStyleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    public interface OnFullScreenButtonClickListener {
        void onFullScreenClick(VoipUserStatusInfo userStatusInfo);
    }

}
