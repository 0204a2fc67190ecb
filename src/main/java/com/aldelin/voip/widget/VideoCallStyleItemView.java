/*
 * Builds the list-row form of a call tile: a VideoCallBaseItemView inflated into this FrameLayout
 * and sized from the screen width. Every constructor runs initView, which inflates the layout,
 * puts the video in media-overlay order, applies margins and size, and installs relays on the base
 * view's more and full-screen buttons. The relays read the listener fields when a click happens,
 * so callers may set listeners after construction. Data and visibility setters pass straight
 * through to the base view.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.voip.prefs.DensityUtils;
import com.aldelin.voip.prefs.ScreenUtils;

public class VideoCallStyleItemView extends FrameLayout {

    private VideoCallBaseItemView baseView;
    private OnMoreButtonClickListener moreButtonListener;
    private OnFullScreenButtonClickListener fullScreenButtonListener;


    public VideoCallStyleItemView(Context context) {
        super(context);
        initView(context);
    }


    public VideoCallStyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.voip_video_group_listitem_style_layout, this);
        baseView = findViewById(R.id.video_call_base_view);
        baseView.getVideoView().setZOrderMediaOverlay(true);
        baseView.setBackgroundResource(R.color.voip_call_item_background);
        // The cast expects the base view's parent to give it margin layout params; any other
        // params type throws ClassCastException here.
        MarginLayoutParams params = (MarginLayoutParams) baseView.getLayoutParams();
        params.leftMargin = DensityUtils.dpToPx(5.0F);
        params.rightMargin = DensityUtils.dpToPx(5.0F);
        // The width is two sevenths of the screen width and the height is five fourteenths, giving
        // a 4:5 tile. Multiplying before dividing keeps integer precision: on a 1080 px screen,
        // the width is 2160/7 = 308 and the height is 5400/14 = 385.
        params.width = ScreenUtils.getScreenWidth(context) * 2 / 7;
        params.height = ScreenUtils.getScreenWidth(context) * 5 / 14;
        baseView.setLayoutParams(params);

        // Relays look up the listener field at click time, so a listener set or changed later is
        // used, and a null listener ignores the click.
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

    public VideoCallStyleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    public void setMoreButtonClickListener(OnMoreButtonClickListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }
    public void setMoreButtonVisibility(int visibility) {
        baseView.setMoreButtonVisibility(visibility);
    }

    /**
     * Also used by VideoCallSmallStyleItemView for its more button.
     */
    public interface OnMoreButtonClickListener {
        void onMoreClick(VoipUserStatusInfo userStatusInfo);
    }

    public interface OnFullScreenButtonClickListener {
        void onFullScreenClick(VoipUserStatusInfo userStatusInfo);
    }

}
